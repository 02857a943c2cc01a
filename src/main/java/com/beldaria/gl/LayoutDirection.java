package com.beldaria.gl;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Device and locale traits the drawing code adapts to.
 */
public class LayoutDirection {
    /**
     * A heap under 64 MiB cannot hold the land and border meshes.
     */
    public static boolean isLiteMode() {
        return Runtime.getRuntime().maxMemory() < 64L * 1024 * 1024;
    }

    /**
     * Devices that can hold the full meshes also get the 8888 colour config.
     */
    public static boolean supportsRgba8888() {
        return !isLiteMode();
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
