package com.beldaria.geomaster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldaria.a.gles.GlesModel;
import com.beldaria.geomaster.earth.EarthGLESView;
import com.beldaria.geomaster.earth.EarthModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, as a device plays it: the GL thread (which never gets a
 * surface here) draws a frame whenever the globe asks for one, and time passes in 16 ms frames.
 */
final class Host {
    private static boolean renderRequested;
    private static GLSurfaceView.Renderer renderer;

    /**
     * A fresh start, as a new process would have it: no game or globe left from an earlier test.
     */
    static ActivityController<GeoActivity> start() {
        GameModel.instance = null;
        ReflectionHelpers.setStaticField(EarthModel.class, "instance", null);
        ActivityController<GeoActivity> controller = Robolectric.buildActivity(GeoActivity.class).setup();
        attachGl(controller.get());
        return controller;
    }

    /**
     * Plays the GL thread for the activity's globe view: surface created and sized, then a frame
     * drawn on every render request the globe makes.
     */
    static void attachGl(GeoActivity activity) {
        EarthGLESView view = activity.findViewById(R.id.earth);
        renderer = (GLSurfaceView.Renderer) view.getRenderer();
        EarthModel.getInstance().setListener(new GlesModel.RedrawListener() {
            @Override
            public void redraw() {
                renderRequested = true;
            }
        });
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        renderRequested = true;
    }

    /**
     * One frame: the main looper runs what is due (a bounded number of tasks, as one frame's
     * worth), the clock moves on 16 ms, and the GL thread draws if asked.
     */
    static void frame() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        if (renderRequested) {
            renderRequested = false;
            renderer.onDrawFrame(null);
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /**
     * Plays frames until the condition holds; fails after maxFrames.
     */
    static void until(BooleanSupplier condition, int maxFrames) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == maxFrames) {
                throw new AssertionError("not reached in " + maxFrames + " frames");
            }
            frame();
        }
    }

    static boolean shown(View view) {
        return view.isShown();
    }

    /**
     * The texts on screen, top to bottom as the layout holds them.
     */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void screenshot(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // The GL surface lies below the window; without a GL context here it shows its clear colour.
        canvas.drawColor(Color.rgb(0, 59, 0), PorterDuff.Mode.DST_OVER);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
