// Stand-in for AdColony's entry point: not the real SDK; configure(activity, appId, zones) configures,
// requestInterstitial(zone, listener) requests an ad, which fills at once (on the main looper).
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class AdColony {
    private static final String TAG = "AdColony";

    public static void configure(Activity activity, String appId, String... zoneIds) {
        Log.d(TAG, "configure: " + appId + " " + Arrays.toString(zoneIds));
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
    }
}
