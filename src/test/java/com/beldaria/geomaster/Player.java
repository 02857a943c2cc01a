package com.beldaria.geomaster;

import android.app.Dialog;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldaria.a.gles.GlesModel;
import com.beldaria.geomaster.earth.EarthModel;
import com.beldaria.gl.AssetLoader;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.FloatBuffer;

/**
 * What a player does on GeoActivity's screen: tap menu buttons, pick a mode in the dialog, answer.
 */
final class Player {
    final GeoActivity activity;

    Player(GeoActivity activity) {
        this.activity = activity;
    }

    static Player startOnMenu() {
        Player player = new Player(Host.start().get());
        Host.until(() -> player.shown(R.id.menu), 400);
        return player;
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    boolean shown(int id) {
        return view(id).isShown();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void tap(int id) {
        view(id).performClick();
    }

    /**
     * Opens the mode dialog from a menu button, picks the difficulty (and the bonus), then the icon.
     */
    void choose(int menuButton, int icon, int difficulty, boolean bonus) {
        tap(menuButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        String label = activity.getString(difficulty);
        for (View radio : root.getTouchables()) {
            if (radio instanceof RadioButton && label.contentEquals(((RadioButton) radio).getText())) {
                radio.performClick();
            }
            if (bonus && radio instanceof CheckBox && !(radio instanceof RadioButton)) {
                radio.performClick();
            }
        }
        root.findViewWithTag(icon).performClick();
    }

    /**
     * The index of the country the strings name so.
     */
    int country(String name) {
        for (int i = 0; ; i++) {
            if (activity.getString(activity.getResources().getIdentifier("n_" + i, "string", activity.getPackageName())).equals(name)) {
                return i;
            }
        }
    }

    /**
     * A point the globe's data gives: a country's label point (008.dat), a place (005.dat).
     */
    float[] dataPoint(String asset, int index) {
        float[] point = new float[3];
        FloatBuffer points = AssetLoader.load(activity, asset).asFloatBuffer();
        points.position(index * 3);
        points.get(point);
        return point;
    }

    /**
     * A point on the unit sphere (the globe's convention: longitude = azimuth - 180).
     */
    static float[] point(double longitude, double latitude) {
        double azimuth = Math.toRadians(longitude + 180), polar = Math.toRadians(90 - latitude);
        return new float[]{(float) (Math.sin(polar) * Math.cos(azimuth)), (float) Math.cos(polar),
                (float) (-Math.sin(polar) * Math.sin(azimuth))};
    }

    /**
     * Where the globe draws a point of the unit sphere now, in the globe view's pixels.
     */
    float[] onScreen(float[] point) {
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, GlesModel.mvpMatrix, 0, new float[]{point[0], point[1], point[2], 1}, 0);
        View earth = view(R.id.earth);
        return new float[]{(clip[0] + 1) / 2 * earth.getWidth(), (1 - clip[1]) / 2 * earth.getHeight()};
    }

    private long touchTime = SystemClock.uptimeMillis();

    private void touch(int action, long downTime, float[]... pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][0];
            coords[i].y = pointers[i][1];
        }
        touchTime += 50;
        view(R.id.earth).dispatchTouchEvent(MotionEvent.obtain(downTime, touchTime, action, pointers.length,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void doubleTap(float[] at) {
        long down = touchTime + 1000;
        touchTime = down - 50;
        touch(MotionEvent.ACTION_DOWN, down, at);
        touch(MotionEvent.ACTION_UP, down, at);
        touch(MotionEvent.ACTION_DOWN, touchTime + 50, at);
        touch(MotionEvent.ACTION_UP, down, at);
        Host.frames(10);
    }

    /**
     * One finger from one point to another, slowly (no fling).
     */
    void drag(float[] from, float[] to) {
        long down = touchTime + 1000;
        touchTime = down - 50;
        touch(MotionEvent.ACTION_DOWN, down, from);
        for (int step = 1; step <= 4; step++) {
            touchTime += 400;
            touch(MotionEvent.ACTION_MOVE, down, new float[]{from[0] + (to[0] - from[0]) * step / 4, from[1] + (to[1] - from[1]) * step / 4});
            Host.frame();
        }
        touchTime += 400;
        touch(MotionEvent.ACTION_MOVE, down, to);
        touch(MotionEvent.ACTION_UP, down, to);
        Host.frames(10);
    }

    /**
     * Drags the globe so that the point faces the viewer (the globe turns 0.15 degrees per pixel
     * at zoom 1).
     */
    void face(float[] point) {
        EarthModel globe = EarthModel.getInstance();
        float zoom = ReflectionHelpers.getField(globe, "zoom");
        float azimuth = ReflectionHelpers.getField(globe, "rotationX");
        float polar = ReflectionHelpers.getField(globe, "rotationY");
        double turn = ((Math.toDegrees(Math.atan2(-point[2], point[0])) - azimuth) % 360 + 540) % 360 - 180;
        float dx = (float) (turn * zoom / 0.15), dy = (float) ((Math.toDegrees(Math.acos(point[1])) - polar) * zoom / 0.15);
        View earth = view(R.id.earth);
        float cx = earth.getWidth() / 2f, cy = earth.getHeight() / 2f;
        drag(new float[]{cx + dx / 2, cy + dy / 2}, new float[]{cx - dx / 2, cy - dy / 2});
    }

    /**
     * Two fingers about the view's centre, from one distance apart to another.
     */
    void pinch(float fromSpan, float toSpan) {
        View earth = view(R.id.earth);
        float cx = earth.getWidth() / 2f, cy = earth.getHeight() / 2f;
        long down = touchTime + 1000;
        touchTime = down - 50;
        touch(MotionEvent.ACTION_DOWN, down, new float[]{cx - fromSpan / 2, cy});
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down,
                new float[]{cx - fromSpan / 2, cy}, new float[]{cx + fromSpan / 2, cy});
        float span = fromSpan;
        for (int step = 1; step <= 5; step++) {
            span = fromSpan + (toSpan - fromSpan) * step / 5;
            touch(MotionEvent.ACTION_MOVE, down, new float[]{cx - span / 2, cy}, new float[]{cx + span / 2, cy});
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down,
                new float[]{cx - span / 2, cy}, new float[]{cx + span / 2, cy});
        touch(MotionEvent.ACTION_UP, down, new float[]{cx - span / 2, cy});
        Host.frames(10);
    }

    /**
     * Pinches until the globe's zoom is about the given one.
     */
    void zoomTo(float zoom) {
        for (int i = 0; i < 5; i++) {
            float ratio = zoom / ReflectionHelpers.<Float>getField(EarthModel.getInstance(), "zoom");
            if (Math.abs(Math.log(ratio)) < 0.1) {
                return;
            }
            // spans above the detector's minimum, a factor of 4 at the most per pinch
            float from = ratio < 1 ? 1200 : 300;
            pinch(from, from * Math.max(0.25f, Math.min(4, ratio)));
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void tapInDialog(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * The answer buttons (or flag buttons) as the screen shows them.
     */
    View choice(int position) {
        ViewGroup buttons = (ViewGroup) view(shown(R.id.flag_choices) ? R.id.flag_choices : R.id.choices);
        return buttons.getChildAt(position);
    }

    /**
     * A question is up and its countdown runs (normal and expert games).
     */
    boolean counting() {
        return ReflectionHelpers.getField(view(R.id.top_panel), "countdownActive");
    }

    void untilQuestion() {
        Host.until(() -> counting() && GameModel.instance.isAwaitingAnswer(), 800);
    }

    int targetPosition() {
        return GameModel.instance.getTargetIndex();
    }

    boolean hasBackground(View view, int drawable) {
        return view.getBackground().getConstantState() == activity.getDrawable(drawable).getConstantState();
    }
}
