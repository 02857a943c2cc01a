// Stand-in for the app-rater library's store-link base: not the real library; a(context) gives the
// link, b(context) the package name the link ends with.
package org.a.a;

import android.content.Context;
import android.net.Uri;

public abstract class d {
    protected abstract Uri a(Context context);

    protected String b(Context context) {
        return context.getPackageName();
    }
}
