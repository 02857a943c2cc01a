/*
 * Rewarded video on the AdColony SDK, exposed as an AdNetwork. It requests an ad when built; the
 * listener stores the filled ad, and when that ad closes reports a reward and then the close to
 * the AdEventListener. pause and resume do nothing, and destroy releases the stored ad.
 */
package com.beldaria.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AdColonyRewardedVideo extends AdNetwork {
    private static final String TAG = "AdColonyRewardedVideo";
    private com.adcolony.sdk.AdColonyInterstitial rewardedAd;
    private String placementId;
    private com.adcolony.sdk.AdColonyInterstitialListener adColonyListener = new com.adcolony.sdk.AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
            Log.d(TAG, "onRequestFilled: ");
            rewardedAd = ad;
        }

        @Override
        public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
            Log.d(TAG, "onClosed: ");
            // A reward is reported on every close, before onClosed.
            listener.onRewarded();
            listener.onClosed();
        }

        @Override
        public void onLeftApplication(com.adcolony.sdk.AdColonyInterstitial ad) {
            Log.d(TAG, "onLeftApplication: ");
        }
    };

    public AdColonyRewardedVideo(Activity activity, AdEventListener listener, String appId, boolean initialize, String... placementIds) {
        super(listener);

        // Placement ids after the first are only passed to configure.
        placementId = placementIds[0];

        if(initialize) {
            com.adcolony.sdk.AdColony.configure(activity, appId, placementIds);
        }

        // Requested at once so an ad can be ready by the first isLoaded.
        load();
    }

    @Override
    public boolean isLoaded() {
        boolean isAdLoaded = rewardedAd != null && !rewardedAd.isExpired();
        Log.d(TAG, "isLoaded: " + isAdLoaded);
        return isAdLoaded;
    }

    @Override
    public void show() {
        Log.d(TAG, "showInterstitial: ");
        // Requires a filled ad; rewardedAd is null before the first fill and after destroy.
        rewardedAd.show();
    }

    @Override
    public void load() {
        Log.d(TAG, "loadInterstitial: " + placementId);
        com.adcolony.sdk.AdColony.requestInterstitial(placementId, adColonyListener);
    }

    @Override
    public void resume(Context context) {

    }

    @Override
    public void pause(Context context) {

    }

    @Override
    public void destroy(Context context) {
        // Null-safe; afterwards isLoaded is false until another load fills.
        if(rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }


}
