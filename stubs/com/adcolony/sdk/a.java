// Stand-in for AdColony's entry point under its shrunk name: not the real SDK; a(activity, appId,
// zones) configures, a(zone, listener) requests an ad, which fills at once (on the main looper).
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class a {
    private static final String TAG = "AdColony";

    public static void a(Activity activity, String appId, String... zoneIds) {
        Log.d(TAG, "configure: " + appId + " " + Arrays.toString(zoneIds));
    }

    public static void a(final String zoneId, final h listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new g(zoneId, listener));
            }
        });
    }
}
