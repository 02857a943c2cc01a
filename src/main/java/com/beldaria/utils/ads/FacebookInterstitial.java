/*
 * Step-counted interstitial backed by the Audience Network InterstitialAd, created for one
 * placement. load, show and isLoaded go straight to that ad, so it must have loaded before show.
 */
package com.beldaria.utils.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitial extends AdProvider implements InterstitialAdListener {
    private InterstitialAd interstitialAd;

    public FacebookInterstitial(Context context, String placementId) {
        // One ad object serves every load and show of this wrapper.
        interstitialAd = new InterstitialAd(context, placementId);
    }

    @Override
    public void load() {
        interstitialAd.loadAd();
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd.isAdLoaded();
    }

    /**
     * All six listener callbacks have empty bodies.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
