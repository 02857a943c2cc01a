// Stand-in for the Facebook SDK's share dialog: not the real SDK; shows nothing, keeps the last
// content shared (getLastShared) and logs it.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static ShareLinkContent lastShared;

    public static synchronized void show(Activity activity, ShareLinkContent content) {
        lastShared = content;
        Log.d("ShareDialog", "shared: " + content.getContentUrl() + " " + content.getQuote());
    }

    public static synchronized ShareLinkContent getLastShared() {
        return lastShared;
    }
}
