// Stand-in for the app-rater library's store-link base: not the real library; getMarketURI(context)
// gives the link, getPackageName(context) the package name the link ends with.
package org.codechimp.apprater;

import android.content.Context;
import android.net.Uri;

public abstract class Market {
    protected abstract Uri getMarketURI(Context context);

    protected static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
