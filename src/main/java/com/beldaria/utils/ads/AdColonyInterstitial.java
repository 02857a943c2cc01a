package com.beldaria.utils.ads;

import android.app.Activity;
import android.util.Log;

public class AdColonyInterstitial extends AdProvider {
    /**
     * Short log tag.
     */
    private static final String TAG2 = "a";
    private com.adcolony.sdk.g interstitialAd;
    private String placementId;
    /**
     * Only a filled request stores the ad; closing it does not trigger a reload here.
     */
    private com.adcolony.sdk.h listener = new com.adcolony.sdk.h() {
        @Override
        public void a(com.adcolony.sdk.g ad) {
            Log.d(TAG2, "onRequestFilled: ");
            interstitialAd = ad;
        }

        @Override
        public void c(com.adcolony.sdk.g ad) {
            Log.d(TAG2, "onClosed: ");
        }

        @Override
        public void e(com.adcolony.sdk.g ad) {
            Log.d(TAG2, "onLeftApplication: ");
        }
    };

    public AdColonyInterstitial(Activity activity, String appId, boolean initialize, String... placementIds) {
        // Only the first placement is loaded; all of them are passed to the SDK call when
        // initialize is true.
        placementId = placementIds[0];

        if(initialize) {
            com.adcolony.sdk.a.a(activity, appId, placementIds);
        }
    }

    @Override
    public boolean isLoaded() {
        // Loaded means an ad has been delivered and the e() check on it returns false.
        boolean isAdLoaded = interstitialAd != null && !interstitialAd.e();
        Log.d(TAG2, "isInterstitialLoaded: " + isAdLoaded);
        return isAdLoaded;
    }

    @Override
    public void show() {
        Log.d(TAG2, "showInterstitial: ");
        // Throws if no ad has filled yet; call isLoaded first.
        interstitialAd.a();
    }

    @Override
    public void load() {
        Log.d(TAG2, "loadInterstitial: " + placementId);
        com.adcolony.sdk.a.a(placementId, listener);
    }
}
