/*
 * Base for rewarded ad wrappers: subclasses call the shared AdEventListener from their SDK
 * callbacks, and the host drives loading, showing and the lifecycle hooks.
 */
package com.beldaria.utils.ads;

import android.content.Context;

public abstract class AdNetwork {
    /**
     * Public and not null-checked; subclasses call it directly.
     */
    public AdEventListener listener;

    public AdNetwork(AdEventListener listener) {
        this.listener = listener;
    }

    public abstract boolean isLoaded();

    public abstract void show();

    public abstract void load();

    public abstract void resume(Context context);

    public abstract void pause(Context context);

    public abstract void destroy(Context context);

    /**
     * Each subclass decides which SDK events map to these calls.
     */
    public interface AdEventListener {
        void onClosed();

        void onRewarded();

        void onLeftApplication();
    }
}
