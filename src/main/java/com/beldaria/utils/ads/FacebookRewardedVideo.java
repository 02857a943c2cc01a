/*
 * Rewarded video from the Audience Network exposed as an AdNetwork. It listens to its own ad and
 * loads it when built; completion reports a reward and closing reports onClosed, while other
 * callbacks and pause and resume only log. destroy releases the ad and nulls it, so the wrapper
 * must not be used afterwards.
 */
package com.beldaria.utils.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookRewardedVideo extends AdNetwork implements RewardedVideoAdListener {
    private static final String TAG = "FacebookRewardedVideo";
    private RewardedVideoAd rewardedAd;

    public FacebookRewardedVideo(Context context, String placementId, AdEventListener listener) {
        super(listener);

        rewardedAd = new RewardedVideoAd(context, placementId);
        rewardedAd.setAdListener(this);
        // Loading starts at construction, so the host can check isLoaded before the first show.
        rewardedAd.loadAd();
    }

    @Override
    public boolean isLoaded() {
        return rewardedAd.isAdLoaded();
    }

    @Override
    public void show() {
        Log.d(TAG, "startVideo: ");
        rewardedAd.show();
    }

    @Override
    public void load() {
        Log.d(TAG, "loadVideo: ");
        rewardedAd.loadAd();
    }

    @Override
    public void resume(Context context) {
        Log.d(TAG, "resume: ");
    }

    @Override
    public void pause(Context context) {
        Log.d(TAG, "pause: ");
    }

    @Override
    public void destroy(Context context) {
        Log.d(TAG, "destroy: ");
        rewardedAd.destroy();
        rewardedAd = null;
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(TAG, "onRewardedVideoCompleted: ");
        // The reward comes from completion, not close, so a video closed early reports only
        // onClosed.
        listener.onRewarded();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Errors are only logged; no new load is started.
        Log.d(TAG, "onError: " + adError);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(TAG, "onAdLoaded: ");
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d(TAG, "onAdClicked: ");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d(TAG, "onLoggingImpression: ");
    }

    @Override
    public void onRewardedVideoClosed() {
        Log.d(TAG, "onRewardedVideoClosed: ");
        listener.onClosed();
    }
}
