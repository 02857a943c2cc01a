/*
 * Renders a rotatable, zoomable globe with OpenGL ES and turns touch gestures into camera moves
 * and region picks. One shared instance holds the camera state as degrees: rotationX is the
 * azimuth and rotationY the polar angle. It also holds zoom. Gesture callbacks post small
 * Runnables to the base class's handler; each changes that state and posts redrawTask, which
 * rebuilds the matrices and asks for a frame. While animating, draw reposts animationTask, which
 * eases the camera toward the targets set by startAnimation. setContext and then loadResources
 * must run before the first draw, because they build the meshes, programs, textures and lookup
 * data that drawing and picking read.
 */
package com.beldaria.geomaster.earth;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.beldaria.geomaster.R;
import com.beldaria.gl.AssetLoader;
import com.beldaria.gl.LayoutDirection;
import com.beldaria.gl.TextureLoader;
import com.beldaria.a.mesh.TexturedMesh;
import com.beldaria.a.mesh.VertexMesh;
import com.beldaria.a.gles.GlesModel;
import com.beldaria.a.program.ColorProgram;
import com.beldaria.a.program.PointProgram;
import com.beldaria.a.program.TextureProgram;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EarthModel extends GlesModel {

    private static final String TAG = EarthModel.class.getCanonicalName();

    // constants
    public static final float[] shadowColor = new float[]{0.0f, 0.0f, 0.0f, 0.3f}; // color to the 3d models
    /**
     * The two literals differ, so the comparison is false and the value is 1.01. At
     * animationTask's step of 0.01, that is about 101 eased frames.
     */
    public static final float defaultAnimDuration = "google".equals("promo") ? 2.01f : 1.01f;
    private static float defaultScale = 14.3f; // default zoom value
    private static float minScale = 0.2f; // smallest zoom value

    private static float maxScale = 50f; // largest zoom value

    /**
     * 0.2 * 0.01 gives 0.002, so the globe starts almost invisibly small before the opening
     * animation grows it.
     */
    private static float initialScale = minScale * 0.01f; // initial zoom value

    /**
     * shader for flat coloured meshes
     */
    private static ColorProgram colorProgram;

    /**
     * shader for textured sprites
     */
    private static TextureProgram textureProgram;

    /**
     * shader for point meshes
     */
    private static PointProgram pointProgram;

    // textures
    private static int atmosphereTexture;
    private static int blueSphereTexture;
    private static int virgoTexture;
    private static int targetTexture;

    // geo data
    private static float[] vertexFloats;

    /**
     * Begins with a table of floats in which entry i is the byte offset where region i's triangles
     * start and entry i + 1 is where they end. selectCountry and showBorders change its position
     * and limit.
     */
    private static ByteBuffer polygonData;

    // instance objects
    private static EarthModel instance;

    // attributes
    private final Object lock = new Object();
    /**
     * The accelerate-decelerate curve eases the rotation and the accelerate-only curve eases the
     * zoom, so zooming speeds up toward the end of a flight.
     */
    private AccelerateDecelerateInterpolator accelDecelInterpolator = new AccelerateDecelerateInterpolator();
    private AccelerateInterpolator accelInterpolator = new AccelerateInterpolator();
    private float startRotationY = 1.0f;
    private float startRotationX = 1.0f;

    private float startZoom = initialScale;

    /**
     * Scratch values of animationTask: the two interpolated fractions and the elapsed progress,
     * which runs up to animDuration.
     */
    private float easedRotation, easedZoom, animProgress;

    private float rotationY = 1.0f;
    private float rotationX = 1.0f;
    private float zoom = initialScale;
    private float pointSize = zoom * 2;
    private float markerPointSize = 10f + pointSize * 2;
    private boolean showMarker, showPivot, showLabel;
    private boolean hasSelection;
    private ByteBuffer latLngData;
    private float[] earthColor = new float[]{0.69f, 0.53f, 0.39f, 1f};
    private float[] defaultColor = new float[]{0.4f, 0.4f, 0.4f, 1f};
    private float[] landColor = defaultColor;
    private float flingVelX, flingVelY, flingDamping;
    private float[] atmosphereColor = new float[]{0.9f, 0.9f, 1.0f, 1f};
    private float[] overlayColor = new float[]{1f, 1f, 1f, 1f};
    private float[] dimColor = new float[]{0f, 0f, 0f, 0.7f};
    private float[] selectedColor = new float[]{1f, 0.3f, 0.3f, 1f};
    /**
     * The starting alpha is zoom / 2 = 0.001; setScale replaces it with zoom / 3 from the first
     * animation frame onward.
     */
    private float[] borderColor = new float[]{0f, 0f, 0f, zoom / 2};
    /**
     * A Java short field starts at 0, not -1, so vertex 0 counts as selected until selectVertexAt
     * runs.
     */
    private short selectedIndex;
    private float[] pivotPoint = new float[]{0f, 1f, 0f};
    private float nextRotationY;
    /**
     * Laid out for a triangle fan: the centre (0, 0), then four corners, with the first corner
     * repeated to close the fan. quadTexCoords maps the centre to 0.5, 0.5.
     */
    private float[] largeQuadVertices = {0.0f, 0.0f, 1.0625f, 1.0625f, -1.0625f, 1.0625f, -1.0625f, -1.0625f, 1.0625f, -1.0625f, 1.0625f, 1.0625f};
    private float[] mediumQuadVertices = {0.0f, 0.0f, 1f, 1f, -1f, 1f, -1f, -1f, 1f, -1f, 1f, 1f};
    private float[] smallQuadVertices = {0.0f, 0.0f, 0.04f, 0.04f, -0.04f, 0.04f, -0.04f, -0.04f, 0.04f, -0.04f, 0.04f, 0.04f};
    private float[] quadTexCoords = {0.5f, 0.5f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    private TexturedMesh largeSprite = new TexturedMesh(largeQuadVertices, quadTexCoords, GLES20.GL_TRIANGLE_FAN);
    private TexturedMesh mediumSprite = new TexturedMesh(mediumQuadVertices, quadTexCoords, GLES20.GL_TRIANGLE_FAN);
    private TexturedMesh smallSprite = new TexturedMesh(smallQuadVertices, quadTexCoords, GLES20.GL_TRIANGLE_FAN);
    /**
     * Three vertices all at the origin make a zero-area triangle, so this mesh draws nothing
     * visible; selectCountry uses it when no region is chosen.
     */
    private VertexMesh emptyMesh = new VertexMesh(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}, GLES20.GL_TRIANGLES, null);
    private VertexMesh hoverMesh = emptyMesh, selectedMesh, borderMesh, labelMesh;
    private VertexMesh surfaceMesh, hoverPoint, pivotHighlight;
    /**
     * These defaults drive the first animation, which starts on the first draw because animating
     * begins as true. It goes from rotation (1, 1) to rotationY 71 and rotationX 146, and from
     * zoom 0.002 to 0.4.
     */
    private float deltaRotationY = 70;
    private float deltaRotationX = 145;
    private float deltaZoom = 0.4f - initialScale;
    private float stepRotationX = 0.01f, stepRotationY = 0.01f;
    private VertexMesh landMesh;
    private short targetVertex = -1;
    private float animDuration = defaultAnimDuration;
    private boolean lastAnimFlag = false;
    private boolean animating = true;
    private EarthListener listener;
    private boolean touchEnabled;
    private ScrollHandler scrollHandler = new ScrollHandler();
    private ScaleHandler scaleHandler = new ScaleHandler();
    private boolean targetMode;
    private boolean selectAfterAnimate;
    private short focusIndex;
    private Context context;

    private FloatBuffer vertexPositions;
    private Pivot[] pivots;
    private Point3[] anchors;
    /**
     * Advances the camera by one eased step per run. draw reposts this task each frame while
     * animating is true, so the flight's speed follows the frame rate.
     */
    private Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            if (animProgress < animDuration) {

                easedRotation = accelDecelInterpolator.getInterpolation(animProgress / animDuration);
                easedZoom = accelInterpolator.getInterpolation(animProgress / animDuration);

                // With duration 1.01 the progress passes 1.01 after 102 runs, and the else branch
                // then finishes the flight.
                animProgress += 0.01f;

                rotationY = startRotationY + easedRotation * deltaRotationY;
                rotationX = startRotationX + easedRotation * deltaRotationX;
                setScale(startZoom + easedZoom * deltaZoom);

            } else {
                // Snaps to the exact end values, because the eased steps stop short of fraction 1.
                animProgress = animDuration;
                animating = false;
                rotationY = startRotationY + deltaRotationY;
                rotationX = startRotationX + deltaRotationX;
                setScale(startZoom + deltaZoom);
                // Only flights started by flyTo with selectAfter set end in a selection; every
                // other flight reports onAnimationFinished.
                if (selectAfterAnimate) {
                    selectCountry(targetVertex);
                    hasSelection = true;
                    listener.onVertexSelected(targetVertex);
                } else {
                    listener.onAnimationFinished();
                }
            }
            // Posting the redraw here rebuilds the matrices from the values just set.
            handler.post(redrawTask);
        }
    };
    /**
     * Box i belongs to region i. The same index reads the offset table in latLngData and, through
     * selectCountry, the ranges in polygonData.
     */
    private List<GeoBounds> roundingBoxes = new ArrayList<GeoBounds>();
    /**
     * Reused on each double tap and cleared before use, so no result carries over from one tap to
     * the next.
     */
    private Set<Integer> candidates = new HashSet<Integer>();
    private Set<Integer> filtered = new HashSet<Integer>();
    private float pickRadius = 0.02f;
    private float[] hoverColor = new float[]{0, 0, 0, 0.7f};
    private float[] pivotColor = new float[]{0.0f, 0.00f, 1.0f, 0.6f};
    private float pickAzimuth;
    private float pickPolar;

    {
        // Instance initializers run in textual order after the field initializers above, so these
        // values replace the declared selectedColor and dimColor. overlayColor then shares the
        // dimColor array.
        selectedColor = new float[]{1f, 0.0f, 0f, 0.3f};
        dimColor = new float[]{0f, 0f, 0f, 0.6f};
        overlayColor = dimColor;

    }

    /**
     * Private, so getInstance is the only way to get the model.
     */
    private EarthModel() {
        // rebuilds the camera matrices and applies the remaining fling momentum
        redrawTask = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // 0.017453292 is pi / 180, which turns the degree angles into radians.
                    float sinY = (float) Math.sin(rotationY * 0.017453292f);
                    float cosY = (float) Math.cos(rotationY * 0.017453292f);
                    float sinX = (float) Math.sin(rotationX * 0.017453292f);
                    float cosX = (float) Math.cos(rotationX * 0.017453292f);
                    Matrix.setIdentityM(modelMatrix, 0);
                    Matrix.scaleM(modelMatrix, 0, zoom, zoom, zoom);
                    // The eye sits on the unit sphere at polar angle rotationY and azimuth
                    // rotationX, looks at the origin and keeps +y as up. The zoom lives in
                    // modelMatrix, not in the eye distance.
                    Matrix.setLookAtM(viewMatrix, 0, sinY * cosX, cosY, sinY * -sinX, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
                    Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
                    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
                    // This product leaves out the view matrix, so sprites drawn with it stay
                    // facing the screen whatever the rotation.
                    Matrix.multiplyMM(projectionModelMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
                    EarthModel.super.listener.redraw();
                    // Fling momentum lasts for several redraws: each redraw scales both velocities
                    // by 0.9995 and reposts itself until both are at 1e-6 or below. onDown stops
                    // it by zeroing them.
                    if (Math.abs(flingVelX) > 1e-06f || Math.abs(flingVelY) > 1e-06f) {
                        flingVelX = flingVelX * 0.9995f;
                        flingVelY = flingVelY * 0.9995f;
                        nextRotationY = rotationY - flingDamping * flingVelY;
                        // The polar angle has to stay strictly between 0 and 180. At either end
                        // the eye would sit on the y axis, parallel to the up vector given to
                        // setLookAtM.
                        if (nextRotationY < 180.0f && nextRotationY > 0.0f) {
                            rotationY = nextRotationY;
                        }
                        rotationX = rotationX - flingDamping * flingVelX;
                        handler.post(this);
                    }
                }
            }
        };
    }

    public boolean isPortraitMode() {
        Log.d(TAG, "isPortraitMode: " + (viewport[2] < viewport[3]));
        return viewport[2] < viewport[3];
    }

    /**
     * Created lazily on the first call, and then the same instance is returned every time.
     */
    public static EarthModel getInstance() {
        return instance == null ? instance = new EarthModel() : instance;
    }

    public void clearTarget() {
        pivotHighlight = null;
        hoverPoint = null;
        showPivot = false;
        super.listener.redraw();
    }

    public void setTargetMode(boolean targetMode) {
        this.targetMode = targetMode;
    }

    @Override
    public void updateProjection(int w, int h) {
        super.updateProjection(w, h);
        // Replaced on every surface change. isPortraitMode and computePickRay read this width and
        // height.
        viewport = new int[]{0, 0, w, h};
        Log.d(TAG, "onSurfaceChanged: " + w + " " + h);
    }

    @Override
    public void draw() {
        synchronized (lock) {
            // The textured quads and the land mesh are drawn first; the pick overlays, labels,
            // atmosphere, borders and target sprite are drawn after them in this method's order.
            mediumSprite.draw(textureProgram, rotationMatrix, virgoTexture);
            mediumSprite.draw(textureProgram, projectionModelMatrix, blueSphereTexture);

            landMesh.draw(colorProgram, mvpMatrix, landColor);

            // Target mode draws point meshes for pivots and hover; otherwise the polygon overlay
            // is drawn for a selection.
            if (targetMode) {

                if (pivotHighlight != null) {
                    pivotHighlight.draw(pointProgram, mvpMatrix, selectedColor, markerPointSize);
                }

                if (hoverPoint != null) {
                    hoverPoint.draw(pointProgram, mvpMatrix, hoverColor, markerPointSize);
                }
                // Target mode shows every vertex of surfaceMesh as a shadow-coloured point, with
                // the highlighted and hovered vertices drawn larger.
                surfaceMesh.draw(pointProgram, mvpMatrix, shadowColor, pointSize);
            } else {
                if (hasSelection) {
                    hoverMesh.draw(colorProgram, mvpMatrix, overlayColor);
                    if (showMarker) {
                        selectedMesh.draw(colorProgram, mvpMatrix, hoverColor);
                    }
                }
            }

            if (showLabel) {
                // Label point size grows with zoom: at 14.3 it is 57.2.
                labelMesh.draw(pointProgram, mvpMatrix, shadowColor, 4 * zoom);
            }
            // The atmosphere quad spans 1.0625 against the blue sphere's 1, so its edge shows
            // around the globe.
            largeSprite.draw(textureProgram, projectionModelMatrix, atmosphereTexture);
            borderMesh.draw(colorProgram, mvpMatrix, borderColor);
            if (showPivot) {
                smallSprite.draw(textureProgram, projectionModelMatrix, targetTexture);
            }
            if (animating) {
                // Draw and animationTask alternate: each frame posts one more animation step until
                // the task clears animating.
                handler.post(animationTask);
            }
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public float[] intersectUnitSphere(float cX, float cY, float cZ, float fX, float fY, float fZ) {
        // Solves |c + t(f - c)|^2 = 1 as p1 t^2 + p2 t + p3 = 0, with p1 the squared ray length,
        // p2 the cross term and p3 the squared distance from c minus the radius 1.
        double p1 = Math.pow(fX - cX, 2) + Math.pow(fY - cY, 2) + Math.pow(fZ - cZ, 2);
        double p2 = 2 * (cX * (fX - cX) + cY * (fY - cY) + cZ * (fZ - cZ));
        double p3 = Math.pow(cX, 2) + Math.pow(cY, 2) + Math.pow(cZ, 2) - Math.pow(1, 2);
        // Takes the smaller root, which is the surface point nearer to c. If the ray misses, the
        // discriminant is negative, Math.sqrt returns NaN and every returned coordinate is NaN.
        double t = (-p2 - Math.sqrt(Math.pow(p2, 2) - 4 * p1 * p3)) / (2 * p1);
        return new float[]{(float) (cX + t * (fX - cX)), (float) (cY + t * (fY - cY)), (float) (cZ + t * (fZ - cZ)),};
    }


    float[] nearPoint = new float[4];
    float[] farPoint = new float[4];
    int[] viewport;

    private void computePickRay(float x, float y) {
        // Window y grows downward while GL's grows upward, hence viewport[3] - y. Depths 0 and 1
        // give the points on the near and far planes. Because modelViewMatrix includes the zoom
        // scale, the points come back in the mesh's own space, where picking treats the globe as
        // radius 1.
        GLU.gluUnProject(x, viewport[3] - y, 0.0f, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, nearPoint, 0);
        GLU.gluUnProject(x, viewport[3] - y, 1.0f, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, farPoint, 0);
        float[] hit = intersectUnitSphere(nearPoint[0], nearPoint[1], nearPoint[2], farPoint[0], farPoint[1], farPoint[2]);
        // Uses the same angle convention as the eye in redrawTask. A hit at (0, 0, -1) gives
        // -atan2(-1, 0) = 90, and a hit at (0, 0, 1) gives -90, which becomes 270. Azimuths end up
        // in (0, 360].
        float value = (float) (-Math.atan2(hit[2], hit[0]) * 180 / Math.PI);
        pickAzimuth = value > 0 ? value : value + 360;
        // The polar angle is measured from +y: y = 1 gives 0 and y = 0 gives 90.
        pickPolar = (float) (Math.acos(hit[1]) * 180 / Math.PI);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // While selection is off, a double tap still returns true but changes nothing.
        if (touchEnabled) {
            computePickRay(e.getX(), e.getY());
            // Shifts the picked angles into the ranges the bounding boxes use. longitude runs over
            // -180..180 and latitude over -90..90 (for example, a polar angle of 30 gives 60).
            float longitude = pickAzimuth - 180;
            float latitude = 90 - pickPolar;
            if (targetMode) {
                // Target mode picks the nearest point vertex and returns without any region
                // search.
                selectVertexAt(pickAzimuth, pickPolar);
                super.listener.redraw();
                return true;
            } else {
                candidates.clear();

                for (GeoBounds box : roundingBoxes) {
                    short index = (short) roundingBoxes.indexOf(box);
                    // minY above 0 with maxY below 0 marks a box that crosses the 180 meridian.
                    // For minY 170 and maxY -170, longitudes 175 and -175 match but 0 does not.
                    if (box.minY > 0 && box.maxY < 0) {
                        if (longitude > -180 && longitude < box.maxY || longitude > box.minY && longitude < 180) {
                            candidates.add((int) index);
                        }
                    } else if (box.contains(latitude, longitude)) {
                        candidates.add((int) index);
                    }
                }
            }

            // when zoomed in prefer small regions, otherwise large ones
            filtered.clear();
            // At zoom 10 or more only boxes flagged small are kept; below that only large ones are
            // kept.
            if (zoom >= 10) {
                for (int candidate : candidates) {
                    if (roundingBoxes.get(candidate).isSmall()) {
                        filtered.add(candidate);
                    }
                }
            } else {
                for (int candidate : candidates) {
                    if (!roundingBoxes.get(candidate).isSmall()) {
                        filtered.add(candidate);
                    }
                }
            }

            // If the size filter removes every candidate, the unfiltered set is searched instead,
            // and filtered stays empty. That empty set later means "take the first containing
            // ring".
            if (filtered.size() > 0) {
                candidates.clear();
                candidates.addAll(filtered);
            }

            double min = Double.MAX_VALUE;
            int winner = -1;
            search:
            for (int candidate : candidates) {
                // latLngData layout: an int offset per region at 4 * index. At that offset comes
                // the ring count, then for each ring a point count followed by longitude, latitude
                // float pairs.
                int position = latLngData.getInt(4 * candidate);
                int ringCount = latLngData.getInt(position);
                // The ring reads below are relative, so they start from this position and advance
                // it.
                latLngData.position(position + 4);

                while (ringCount > 0) {
                    int N_POINTS = latLngData.getInt();
                    float[] longitudes = new float[N_POINTS];
                    float[] latitudes = new float[N_POINTS];
                    for (int i = 0; i < N_POINTS; i++) {
                        longitudes[i] = latLngData.getFloat();
                        latitudes[i] = latLngData.getFloat();
                    }

                    PolygonShape shape = new PolygonShape(longitudes, latitudes);
                    if (shape.contains(longitude, latitude)) {
                        // On the fallback path the first containing ring wins and the whole search
                        // stops. On the filtered path every containing ring is compared, and the
                        // lowest distanceTo wins.
                        if (filtered.size() == 0) {
                            winner = candidate;
                            break search;
                        } else {
                            double cost = shape.distanceTo(longitude, latitude);
                            if (cost < min) {
                                min = cost;
                                winner = candidate;
                            }
                        }
                    }
                    ringCount--;
                }
            }
            // When nothing matched, winner stays -1. selectCountry then falls back to emptyMesh
            // and hasSelection becomes false.
            short index = (short) winner;
            selectCountry(index);
            hasSelection = winner != -1;
            listener.onVertexSelected(index);
            super.listener.redraw();
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        Log.d(TAG, "onDown: ");
        // Zeroing both velocities makes the fling test in redrawTask fail, so a touch stops any
        // spinning.
        flingVelX = 0;
        flingVelY = 0;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        System.out.println("EarthModel.onShowPress");
    }

    public void setBordersVisible(boolean hasSelection) {
        this.hasSelection = hasSelection;
    }

    public void setListener(EarthListener listener) {
        this.listener = listener;
    }

    public void setSelectable(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setRotating(boolean animating) {
        // Posts animationTask only when animating turns from false to true, so repeated calls
        // cannot start a second chain.
        if (this.animating != animating) {
            this.animating = animating;
            if (this.animating) {
                handler.post(animationTask);
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.d(TAG, "onScroll: ");
        if (touchEnabled) {
            // The scroll is applied on the handler's thread by ScrollHandler.run.
            scrollHandler.setScrollDistance(distanceX, distanceY);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
        if (touchEnabled) {
            Log.d(TAG, "onFling: " + velX + " " + velY);
            flingVelX = velX;
            flingVelY = velY;
            // Dividing by zoom slows rotation when zoomed in. At zoom 14.3 the factor is about
            // 3.5e-7, so a velocity of 1000 turns the camera about 0.00035 degrees on the first
            // redraw.
            flingDamping = 0.000005f / zoom;
            handler.post(redrawTask);
        }
        return touchEnabled;
    }

    /**
     * Sets focusIndex as a side effect; flyOut later reads it. The result is the straight-line
     * distance through the globe between the two vertex positions.
     */
    public float distanceTo(short id) {
        focusIndex = id;
        if (selectedIndex == id) {
            return 0;
        }
        // No vertex is selected after a double tap that missed them all.
        if (selectedIndex == -1) {
            return Float.MAX_VALUE;
        }

        return (float) Math.sqrt(
                Math.pow(vertexPositions.get(selectedIndex * 3) - vertexPositions.get(id * 3), 2)
                        + Math.pow(vertexPositions.get(selectedIndex * 3 + 1) - vertexPositions.get(id * 3 + 1), 2)
                        + Math.pow(vertexPositions.get(selectedIndex * 3 + 2) - vertexPositions.get(id * 3 + 2), 2)
        );
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    private void selectVertexAt(float azimuth, float polar) {
        // On success the vertex's position is copied into pivotPoint, which becomes the highlight
        // mesh, and listeners hear onVertexHovered. A miss clears the highlight and sets
        // selectedIndex to -1.
        short closest = findNearestVertex(azimuth, polar);
        if (closest != -1) {
            pivotPoint[0] = vertexPositions.get(closest * 3);
            pivotPoint[1] = vertexPositions.get(closest * 3 + 1);
            pivotPoint[2] = vertexPositions.get(closest * 3 + 2);
            pivotHighlight = new VertexMesh(pivotPoint, GLES20.GL_POINTS, null);
            selectedIndex = closest;
            listener.onVertexHovered(closest);
        } else {
            pivotHighlight = null;
            selectedIndex = -1;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        System.out.println("EarthModel.onScale");
        if (touchEnabled) {
            // The factor is applied by ScaleHandler.run on the handler, which enforces the zoom
            // bounds.
            scaleHandler.setScaleFactor(detector.getScaleFactor());
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.d(TAG, "onScaleEnd: ");
        super.onScaleEnd(detector);
    }

    private void setScale(float zoom) {
        this.zoom = zoom;
        // Labels show only at zoom 10 or more, and never in target mode.
        showLabel = targetMode ? false : zoom >= 10;
        // Point sizes scale with zoom: at 14.3 pointSize is 28.6 and markerPointSize is 10 + 57.2
        // = 67.2.
        pointSize = zoom * 2;
        markerPointSize = 10f + pointSize * 2;
        // Border alpha follows zoom / 3, so at the default scale of 14.3 it is above 1.
        borderColor[3] = zoom / 3;
    }

    /**
     * Index -1 only clears selectAfterAnimate and starts no flight.
     */
    public void flyTo(short vertexIndex, boolean selectAfter, boolean hasSelection) {
        if (vertexIndex != -1) {
            selectAfterAnimate = selectAfter;
            this.hasSelection = hasSelection;
            targetVertex = vertexIndex;
            // An anchor's three floats are used as the end azimuth, the end polar angle and the
            // end zoom of the flight.
            Point3 anchor = anchors[vertexIndex];
            startAnimation(anchor.x, anchor.y, anchor.z, defaultAnimDuration);
        } else {
            selectAfterAnimate = false;
        }
    }

    public void setZoomed(boolean selectAfter) {
        lastAnimFlag = selectAfter;
        hasSelection = false;
        selectAfterAnimate = false;
        overlayColor = dimColor;
        // Ends at azimuth 145, polar 70 and zoom 0.4; flyToStart uses the same angles with zoom
        // 0.8.
        startAnimation(145, 70, 0.4f, defaultAnimDuration);
    }

    public void flyToStart(boolean selectAfter) {
        lastAnimFlag = selectAfter;
        hasSelection = false;
        selectAfterAnimate = false;
        overlayColor = dimColor;
        startAnimation(145, 70, 0.8f, defaultAnimDuration);
    }

    public void flyOut(boolean selectAfter) {
        // focusIndex starts at 0, and only a -1 passed to distanceTo, markTarget or
        // highlightCountry sends this to flyToStart.
        if (focusIndex != -1) {
            lastAnimFlag = selectAfter;
            hasSelection = false;
            selectAfterAnimate = false;
            overlayColor = dimColor;
            float x = vertexPositions.get(focusIndex * 3);
            float y = vertexPositions.get(focusIndex * 3 + 1);
            float z = vertexPositions.get(focusIndex * 3 + 2);
            // Turns the focused vertex back into angles: acos(y) gives the polar angle, and acos
            // of x over the horizontal radius gives an azimuth in 0..180.
            float polar = (float) (Math.acos(y) * 180 / Math.PI);
            float azimuth = (float) (Math.acos(x / Math.sqrt(x * x + z * z)) * 180 / Math.PI);

            // For z above zero the azimuth is mirrored: azimuth 30 becomes 330. This keeps the same
            // sign convention that computePickRay uses.
            z = z <= 0 ? azimuth : 180 - azimuth + 180;
            startAnimation(z, polar, 2.0f, defaultAnimDuration);
        } else {
            flyToStart(selectAfter);
        }
    }

    /**
     * default to the overview
     */
    public void setLabelsVisible(boolean selectAfter) {
        lastAnimFlag = selectAfter;
        hasSelection = false;
        selectAfterAnimate = false;
        // Ends at azimuth 130, polar 102 and the default zoom of 14.3.
        startAnimation(130, 102, defaultScale, defaultAnimDuration);
    }

    /**
     * The first argument drives rotationX (azimuth) and the second drives rotationY (polar).
     * (145, 70) ends at rotationX 145 and rotationY 70.
     */
    private void startAnimation(float endRotationX, float endRotationY, float endZoom, float animDuration) {
        // Each flight starts from wherever the camera is now, so calling this during a flight
        // restarts the easing from the current point.
        this.animDuration = animDuration;
        this.startRotationY = this.rotationY;
        this.startRotationX = this.rotationX;
        this.startZoom = zoom;

        // Deltas are plain differences with no wrap-around. From azimuth 350 to 10 the camera
        // turns back 340 degrees rather than forward 20.
        this.deltaRotationY = endRotationY - this.rotationY;
        this.deltaRotationX = endRotationX - this.rotationX;
        this.deltaZoom = endZoom - zoom;

        stepRotationY = deltaRotationY > 0 ? 0.01f : -0.01f;
        stepRotationX = deltaRotationX > 0 ? 0.01f : -0.01f;

        this.animProgress = 0.0f;

        // Posts only when no animation is running. draw keeps reposting while animating, so a
        // second chain would double the speed.
        if (!this.animating) {
            this.animating = true;
            handler.post(animationTask);
        }

    }

    public void setHighlightBlinking(boolean showMarker) {
        this.showMarker = showMarker;
        super.listener.redraw();
    }

    public void showTargetMarker(boolean showPivot) {
        this.showPivot = showPivot;
        super.listener.redraw();
    }

    public void showBorders(short index) {
        // Reads the same offset table as selectCountry. The resulting mesh is drawn only while
        // hasSelection and showMarker are set and target mode is off, and this call turns
        // showMarker off.
        float startOffset = polygonData.getFloat(index * 4);
        float endOffset = polygonData.getFloat((index + 1) * 4);
        polygonData.limit((int) endOffset);
        polygonData.position((int) startOffset);
        selectedMesh = new VertexMesh(polygonData, GLES20.GL_TRIANGLES, null);
        showMarker = false;
        super.listener.redraw();
    }

    public void selectCountry(short index) {
        hasSelection = false;
        if (index != -1) {
            // The offsets are stored as floats and cast to byte positions. Region i's triangles
            // lie between entry i and entry i + 1.
            float startOffset = polygonData.getFloat(index * 4);
            float endOffset = polygonData.getFloat((index + 1) * 4);
            // The limit is set before the position. Buffer.position rejects a value past the
            // current limit, and setting the limit first accepts any start that lies at or before
            // the end.
            polygonData.limit((int) endOffset);
            polygonData.position((int) startOffset);
            hoverMesh = new VertexMesh(polygonData, GLES20.GL_TRIANGLES, null);
        } else {
            hoverMesh = emptyMesh;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void loadResources() {
      /* polygons */
        if (LayoutDirection.isLiteMode()) {
            // Lite mode gives the land and border meshes no vertices, so only the sprites and
            // overlays are visible.
            borderMesh = new VertexMesh(new float[]{}, GLES20.GL_LINES, null);
            landMesh = new VertexMesh(new float[]{}, GLES20.GL_TRIANGLES, null);
        } else {
            borderMesh = new VertexMesh(AssetLoader.load(context, "000.dat"), GLES20.GL_LINES, null);
            landMesh = new VertexMesh(AssetLoader.load(context, "001.dat"), GLES20.GL_TRIANGLES, null);
        }
        colorProgram = new ColorProgram();
        polygonData = AssetLoader.load(context, "002.dat");
        // Copies every float of the buffer into vertexFloats without moving polygonData's own
        // position.
        vertexFloats = new float[polygonData.remaining() / 4];
        polygonData.asFloatBuffer().get(vertexFloats);

        labelMesh = new VertexMesh(AssetLoader.load(context, "008.dat"), GLES20.GL_POINTS, null);
        ByteBuffer buffer = AssetLoader.load(context, "005.dat");
        // vertexPositions is a float view of the same buffer that feeds surfaceMesh. Vertex i sits
        // at floats 3i, 3i + 1 and 3i + 2.
        vertexPositions = buffer.asFloatBuffer();
        surfaceMesh = new VertexMesh(buffer, GLES20.GL_POINTS, null);

        ByteBuffer pivotData = AssetLoader.load(context, "003.dat");
        // Each pivot record is 11 bytes: two floats, a short index and a one-byte flag, where any
        // non-zero flag means true.
        pivots = new Pivot[pivotData.remaining() / (4 + 4 + 2 + 1)];
        for (int i = 0; i < pivots.length; i++) {
            pivots[i] = new Pivot(pivotData.getFloat(), pivotData.getFloat(), pivotData.getShort(), pivotData.get() != 0);
        }
        ByteBuffer anchorData = AssetLoader.load(context, "004.dat");
        // Each anchor is three floats, 12 bytes.
        anchors = new Point3[anchorData.remaining() / (4 * 3)];
        for (int i = 0; i < anchors.length; i++) {
            anchors[i] = new Point3(anchorData.getFloat(), anchorData.getFloat(), anchorData.getFloat());
        }

        textureProgram = new TextureProgram(context);
        pointProgram = new PointProgram();

    /* textures */
        atmosphereTexture = TextureLoader.load(context, R.drawable.atmosphere);
        blueSphereTexture = TextureLoader.load(context, R.drawable.blue_sphere);
        virgoTexture = TextureLoader.load(context, R.drawable.virgo_small);
        targetTexture = TextureLoader.load(context, R.drawable.target);

    /* coordinates */
        FloatBuffer boxData = AssetLoader.load(context, "roundingBox.dat").asFloatBuffer();
        // Boxes are added only while the list is empty, so calling loadResources again does not
        // duplicate them.
        if (roundingBoxes.size() == 0) while (boxData.hasRemaining()) {
            roundingBoxes.add(new GeoBounds(boxData.get(), boxData.get(), boxData.get(), boxData.get()));
        }

        latLngData = AssetLoader.load(context, "latLng.dat");
    }

    /**
     * azimuthDegrees is an azimuth and polarDegrees a polar angle, both in degrees. The point's y
     * coordinate is cos(polar), which is used directly as cosPolar.
     */
    public short findNearestVertex(float azimuthDegrees, float polarDegrees) {
        // turn both angles (in degrees) into a point on the unit sphere
        double polar = polarDegrees * 0.017453292f;
        float sinPolar = (float) Math.sin(polar);
        float cosPolar = (float) Math.cos(polar);
        double azimuth = 0.017453292f * azimuthDegrees;
        float sinAzimuth = (float) Math.sin(azimuth);
        // Inverse of the angles in computePickRay: azimuth 90 and polar 90 give the point (0, 0,
        // -1).
        float pointX = (float) Math.cos(azimuth) * sinPolar;
        float pointZ = sinPolar * -sinAzimuth;

        short vertexIndex = -1;
        // A linear scan over every vertex, keeping the closest by straight-line distance.
        int N_POINTS = vertexPositions.capacity() / 3;
        float distance, minDistance = Float.MAX_VALUE;
        for (short i = 0; i < N_POINTS; i++) {
            distance = (float) Math.sqrt(
                    Math.pow(pointX - vertexPositions.get(i * 3), 2)
                            + Math.pow(cosPolar - vertexPositions.get(i * 3 + 1), 2)
                            + Math.pow(pointZ - vertexPositions.get(i * 3 + 2), 2)
            );
            if (distance < minDistance) {
                minDistance = distance;
                vertexIndex = i;
            }
        }
        // A vertex counts only if it lies within 0.05 of the point; otherwise the result is -1.
        return minDistance < 0.05f ? vertexIndex : -1;
    }

    /**
     * Only clears target mode; it changes no mesh and does not redraw, and the same holds for
     * redraw below.
     */
    public void clearHighlights() {
        targetMode = false;
    }

    public void redraw() {
        targetMode = false;
    }

    public void markTarget(short vertexIndex) {
        this.focusIndex = vertexIndex;
        if (vertexIndex >= 0) {
            // The point mesh holds one vertex copied from vertexPositions. It is drawn in the
            // hover colour while target mode is on.
            hoverPoint = new VertexMesh(new float[]{
                    vertexPositions.get(vertexIndex * 3),
                    vertexPositions.get(vertexIndex * 3 + 1),
                    vertexPositions.get(vertexIndex * 3 + 2)
            }, GLES20.GL_POINTS, null);
        } else {
            hoverPoint = null;
        }
    }

    public void highlightCountry(short vertexIndex) {
        // Only records the focus used by flyOut; nothing is redrawn.
        this.focusIndex = vertexIndex;
    }

    public void setSelectionCorrect(boolean correct) {
        // A correct answer shows hoverColor (black at alpha 0.7); a wrong one shows selectedColor
        // (red at alpha 0.3, as set in the initializer).
        overlayColor = correct ? hoverColor : selectedColor;
        super.listener.redraw();
    }

    public void resetView() {
        // Writes zoom directly instead of through setScale, so point sizes, labels and border
        // alpha keep their old values until the next setScale.
        zoom = initialScale;
        rotationY = 1.0f;
        rotationX = 1.0f;
    }

    private class ScaleHandler implements Runnable {
        public float scaleFactor;

        public void setScaleFactor(float scaleFactor) {
            Log.d(TAG, "scaleFactor: " + scaleFactor);
            this.scaleFactor = scaleFactor;
            handler.post(this);
        }

        @Override
        public void run() {
            // A scale step that would leave the range (0.2, 50) is dropped rather than clamped. At
            // zoom 40 a factor of 1.5 would give 60, so zoom stays 40.
            float scaled = zoom * scaleFactor;
            if (scaled > minScale && scaled < maxScale) {
                setScale(scaled);
                handler.post(redrawTask);
            }
        }
    }

    private class ScrollHandler implements Runnable {
        private float distanceY, distanceX;

        public void setScrollDistance(float distanceX, float distanceY) {
            this.distanceX = distanceX;
            this.distanceY = distanceY;
            handler.post(this);
        }

        @Override
        public void run() {
            // Rotation per pixel shrinks as zoom grows: 100 pixels at zoom 1 turn 15 degrees, and
            // at zoom 10 they turn 1.5.
            float nextY = 0.15f * distanceY / zoom;
            // A vertical step that would leave the open range (0, 180) is skipped, the same pole
            // rule that redrawTask applies to flings.
            if ((nextY < 0 && rotationY + nextY > 0) || (nextY > 0 && rotationY + nextY < 180)) {
                rotationY += nextY;
                stepRotationY = nextY >= 0 ? 0.01f : -0.01f;
            }
            rotationX += 0.15f * distanceX / zoom;
            stepRotationX = (0.15f * distanceX / zoom >= 0) ? 0.01f : -0.01f;

            // A single add or subtract of 360 brings the azimuth back into 0..360 after ordinary
            // scroll steps.
            if (rotationX < 0) {
                rotationX += 360;
            } else if (rotationX > 360) {
                rotationX -= 360;
            }

            handler.post(redrawTask);
        }

    }

    private class Point3 {
        public float x, y, z;

        public Point3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Read from 003.dat in the field order of this constructor: centerLat, centerLng, index and
     * flipped.
     */
    private class Pivot {
        public short index;
        public boolean flipped;
        private float centerLat;
        private float centerLng;

        public Pivot(float centerLat, float centerLng, short index, boolean flipped) {
            this.index = index;
            this.flipped = flipped;
            this.centerLat = centerLat;
            this.centerLng = centerLng;
        }

        @Override
        public String toString() {
            return "Pivot " + index + " " + flipped;
        }

    }

    /**
     * onVertexSelected follows a region double tap or a flyTo flight with selectAfter set.
     * onAnimationFinished follows any other finished flight. onVertexHovered follows a target-mode
     * pick that found a vertex.
     */
    public interface EarthListener {
        void onVertexSelected(short vertexIndex);

        void onAnimationFinished();

        void onVertexHovered(short vertexIndex);
    }
}
