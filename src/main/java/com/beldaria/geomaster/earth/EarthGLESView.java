/*
 * Wires the shared EarthModel singleton into the inherited GlesView as its listener and as the
 * handler for both inherited gesture detectors (taps, scrolls and pinches), then installs an
 * EarthRenderer to draw it.
 */
package com.beldaria.geomaster.earth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import com.beldaria.a.gles.GlesView;

public class EarthGLESView extends GlesView {
    public EarthGLESView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, so previews never touch the singleton or start GL
        // rendering.
        if (!isInEditMode()) {
            EarthModel.getInstance().setListener(this);
            EarthModel.getInstance().setContext(context);
            gestureDetector = new GestureDetector(getContext(), EarthModel.getInstance());
            scaleDetector = new ScaleGestureDetector(getContext(), EarthModel.getInstance());
            // renderer
            setGlesRenderer(new EarthRenderer());
        }
    }
}
