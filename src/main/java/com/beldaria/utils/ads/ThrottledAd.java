package com.beldaria.utils.ads;

/**
 * Reloads an ad at most once every 30 seconds.
 */
public abstract class ThrottledAd {
    protected AdVisibilityGate listener;
    private long lastShownTime;

    public ThrottledAd(AdVisibilityGate listener) {
        this.listener = listener;
    }

    public void refreshIfDue() {
        long currentTime = System.currentTimeMillis();
        // lastShownTime starts at 0, so the first call always loads.
        if (currentTime - lastShownTime > 30000) {
            lastShownTime = currentTime;
            load();
        }
    }

    public abstract void hide();

    protected abstract void load();

    public interface AdVisibilityGate {
        boolean shouldShowAds();
    }
}
