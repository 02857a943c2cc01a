/*
 * Step-counted interstitial backed by the Google Mobile Ads InterstitialAd. The constructor
 * initializes the SDK with the app id and binds the ad unit; load fetches an ad, after which
 * isLoaded can report true and show can display it.
 */
package com.beldaria.utils.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdMobInterstitial extends AdProvider {
    private InterstitialAd interstitialAd;

    public AdMobInterstitial(Context context, String appId, String adUnitId) {
        MobileAds.initialize(context, appId);

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
    }

    @Override
    public void load() {
        // Each load sends a fresh default request.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }
}
