/*
 * Rewarded video from Google Mobile Ads, exposed as an AdNetwork. It registers itself as the
 * listener of the SDK's rewarded-video instance, builds one request reused for every load, and
 * starts loading at once. Host lifecycle calls go straight to the SDK; the close, reward and
 * left-application callbacks go to the AdEventListener, and the rest, including load failure, do
 * nothing.
 */
package com.beldaria.utils.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewardedVideo extends AdNetwork implements RewardedVideoAdListener {
    private String adUnitId;
    private AdRequest adRequest;
    private RewardedVideoAd rewardedAd;

    public AdMobRewardedVideo(Context context, String adUnitId, AdEventListener listener) {
        super(listener);

        this.adUnitId = adUnitId;
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        // Taken from the SDK rather than constructed; setting the listener routes its callbacks to
        // this object.
        rewardedAd.setRewardedVideoAdListener(this);

        // Built once; every load reuses it.
        adRequest = new AdRequest.Builder().build();

        load();
    }

    @Override
    public boolean isLoaded() {
        return rewardedAd.isLoaded();
    }

    @Override
    public void show() {
        rewardedAd.show();
    }

    @Override
    public void load() {
        rewardedAd.loadAd(adUnitId, adRequest);
    }

    @Override
    public void resume(Context context) {
        rewardedAd.resume(context);
    }

    @Override
    public void pause(Context context) {
        rewardedAd.pause(context);
    }

    @Override
    public void destroy(Context context) {
        rewardedAd.destroy(context);
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * The SDK calls onRewarded separately, so close and reward reach the listener as two events.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        listener.onClosed();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        listener.onRewarded();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        listener.onLeftApplication();
    }

    /**
     * A failed load is not retried here; isLoaded stays false until load runs again.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
