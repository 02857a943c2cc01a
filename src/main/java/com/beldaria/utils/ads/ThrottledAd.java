/*
 * Rate-limits ad loads: refreshIfDue loads only when more than 30,000 ms have passed since the
 * last load it started. Subclasses supply load and hide and read visibilityGate to decide whether
 * a loaded ad may be shown.
 */
package com.beldaria.utils.ads;

public abstract class ThrottledAd {
    protected AdVisibilityGate visibilityGate;
    private long lastLoadTime;

    public ThrottledAd(AdVisibilityGate visibilityGate) {
        this.visibilityGate = visibilityGate;
    }

    public void refreshIfDue() {
        long currentTime = System.currentTimeMillis();
        // lastLoadTime starts at 0, so the first call always loads.
        if (currentTime - lastLoadTime > 30000) {
            // The time is recorded before loading, so a failed load still waits the full interval;
            // e.g. a load at t skips calls at t+20000 and t+30000 and runs again at t+30001.
            lastLoadTime = currentTime;
            load();
        }
    }

    public abstract void hide();

    protected abstract void load();

    /**
     * Host-supplied switch asked when an ad is ready to show.
     */
    public interface AdVisibilityGate {
        boolean shouldShowAds();
    }
}
