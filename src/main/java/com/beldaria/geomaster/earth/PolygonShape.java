/*
 * Holds one polygon as parallel x and y vertex arrays plus their bounding box. It answers two
 * questions about a point: its distance to the box's center and whether it lies inside. contains
 * first rejects points outside the box, then runs an even-odd crossing test over every edge,
 * including the closing edge from the last vertex back to the first.
 */
package com.beldaria.geomaster.earth;

import java.util.Arrays;

public class PolygonShape {
    public int count;
    public float[] xs;
    public float[] ys;
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;

    /**
     * xs and ys are expected to be the same length. Both are copied, so later changes to the
     * caller's arrays don't move the shape.
     */
    public PolygonShape(float[] xs, float[] ys) {
        count = xs.length;
        this.xs = Arrays.copyOf(xs, count);
        this.ys = Arrays.copyOf(ys, count);
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            float x = xs[i];
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            float y = ys[i];
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
    }

    /**
     * Measures from the bounding-box center, not from any vertex. A box spanning x 0..4 and y 0..2
     * has center (2, 1), so the point (5, 5) is sqrt(9 + 16) = 5 away.
     */
    public double distanceTo(final float x, final float y) {
        final float cx = minX + (maxX - minX) / 2;
        final float cy = minY + (maxY - minY) / 2;
        return Math.sqrt(Math.pow(cx - x, 2) + Math.pow(cy - y, 2));
    }

    public boolean contains(float x, float y) {
        // Also covers an empty shape: with no vertices, min stays Float.MAX_VALUE and max stays
        // -Float.MAX_VALUE. Every finite point therefore returns false here, before xs[count - 1]
        // is read.
        if (x < minX || x > maxX || y < minY || y > maxY) {
            return false;
        }
        // even-odd rule: toggles for every edge crossed by a ray cast from the point towards +x;
        // (ax, ay) is always the previous vertex, also for skipped edges
        boolean res = false;
        float ax = xs[count - 1];
        float ay = ys[count - 1];
        for (int i = 0; i < count; ax = xs[i], ay = ys[i], i++) {
            float bx = xs[i];
            float by = ys[i];
            // Horizontal edges can't cross a horizontal ray, and skipping them also avoids
            // dividing by ay - by = 0 below.
            if (by == ay) {
                continue;
            }
            // tx is the edge's smaller x. A point at or beyond the larger x lies to the right of
            // the edge and can't cross it.
            float tx;
            if (bx < ax) {
                if (x >= ax) {
                    continue;
                }
                tx = bx;
            } else {
                if (x >= bx) {
                    continue;
                }
                tx = ax;
            }
            if (by < ay) {
                // Half-open y ranges count a vertex shared by two edges only once.
                if (y >= by && y < ay) {
                    if (x < tx) {
                        res = !res;
                    } else {
                        double dx = x - bx;
                        double dy = y - by;
                        if (dx < dy / (ay - by) * (ax - bx)) {
                            res = !res;
                        }
                    }
                }
            } else {
                if (y >= ay && y < by) {
                    if (x < tx) {
                        res = !res;
                    } else {
                        double dx = x - ax;
                        double dy = y - ay;
                        // Compares x with the edge's x at height y. For a = (0, 0), b = (2, 4) and
                        // the point (0.5, 2): dx = 0.5 and 2 / (0 - 4) * (0 - 2) = 1, so the point
                        // is left of the edge and toggles.
                        if (dx < dy / (ay - by) * (ax - bx)) {
                            res = !res;
                        }
                    }
                }
            }
        }
        return res;
    }
}
