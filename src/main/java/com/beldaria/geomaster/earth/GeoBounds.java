/*
 * An axis-aligned box built in longitude-then-latitude order and stored as y and x, with a strict
 * containment test and a size check.
 */
package com.beldaria.geomaster.earth;

public class GeoBounds {
    float minY;
    float maxY;
    float minX;
    float maxX;

    public GeoBounds(float minLongitude, float maxLongitude, float minLatitude, float maxLatitude) {
        this.minY = minLongitude;
        this.maxY = maxLongitude;
        this.minX = minLatitude;
        this.maxX = maxLatitude;
    }

    public boolean contains(float latX, float longY) {
        // Strict comparisons leave points lying exactly on an edge outside.
        return latX > minX && latX < maxX && longY > minY && longY < maxY;
    }

    public boolean isSmall() {
        // Sums width and height. A 1 by 1 box gives 2 and is small, while a 2 by 0.2 box gives 2.2
        // and is not.
        return Math.abs(maxX - minX) + Math.abs(maxY - minY) < 2.1;
    }

    @Override
    public String toString() {
        return minX + " " + maxX + " " + minY + " " + maxY;
    }
}
