/*
 * Step-counted interstitial built on the AdColony SDK. load asks the SDK for an ad on the first
 * placement id, the listener keeps whatever ad fills the request, and isLoaded and show then act
 * on that stored ad. The constructor can also configure the SDK with every given placement id.
 */
package com.beldaria.utils.ads;

import android.app.Activity;
import android.util.Log;

public class AdColonyInterstitial extends AdProvider {
    /**
     * Log tag.
     */
    private static final String TAG = "AdColonyInterstitial";
    private com.adcolony.sdk.AdColonyInterstitial interstitialAd;
    private String placementId;
    /**
     * Only onRequestFilled changes state; a later fill replaces the stored ad.
     */
    private com.adcolony.sdk.AdColonyInterstitialListener adColonyListener = new com.adcolony.sdk.AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
            Log.d(TAG, "onRequestFilled: ");
            interstitialAd = ad;
        }

        @Override
        public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
            Log.d(TAG, "onClosed: ");
        }

        @Override
        public void onLeftApplication(com.adcolony.sdk.AdColonyInterstitial ad) {
            Log.d(TAG, "onLeftApplication: ");
        }
    };

    public AdColonyInterstitial(Activity activity, String appId, boolean initialize, String... placementIds) {
        // At least one placement id is required; only the first is ever requested.
        placementId = placementIds[0];

        // With initialize false the SDK is not configured here.
        if(initialize) {
            com.adcolony.sdk.AdColony.configure(activity, appId, placementIds);
        }
    }

    @Override
    public boolean isLoaded() {
        // Loaded means an ad has been delivered and isExpired() on it returns false.
        boolean isAdLoaded = interstitialAd != null && !interstitialAd.isExpired();
        Log.d(TAG, "isInterstitialLoaded: " + isAdLoaded);
        return isAdLoaded;
    }

    @Override
    public void show() {
        Log.d(TAG, "showInterstitial: ");
        // Needs a filled ad: before the first fill interstitialAd is null.
        interstitialAd.show();
    }

    @Override
    public void load() {
        Log.d(TAG, "loadInterstitial: " + placementId);
        com.adcolony.sdk.AdColony.requestInterstitial(placementId, adColonyListener);
    }
}
