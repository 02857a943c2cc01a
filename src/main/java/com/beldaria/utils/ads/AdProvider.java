package com.beldaria.utils.ads;

import android.util.Log;

public abstract class AdProvider {
    private final static String TAG = "AdProvider";
    private int intervalSteps;
    /**
     * The first ad can show on the seventh step; after that, the gap is set by setInterval.
     */
    private int stepsRemaining = 6;

    public void setInterval(long steps) {
        intervalSteps = (int)steps;
    }

    public abstract boolean isLoaded();

    /**
     * counts down at every step and shows the ad at the specified interval
     */
    public boolean onStep() {
        Log.d(TAG, "stepInterstitial: " + stepsRemaining);
        stepsRemaining--;
        // If no ad is ready, the counter keeps falling below zero and each later step loads again.
        if(stepsRemaining < 0 && isLoaded()) {
            stepsRemaining = intervalSteps;
            show();
            return true;
        } else if(stepsRemaining <= 0) {
            load();
        }

        return false;
    }

    public abstract void show();
    public abstract void load();
}
