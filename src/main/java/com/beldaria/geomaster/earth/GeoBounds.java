/*
 * An axis-aligned box built in latitude-then-longitude order but stored as y and x, with a strict
 * containment test and a size check.
 */
package com.beldaria.geomaster.earth;

public class GeoBounds {
    float minY;
    float maxY;
    float minX;
    float maxX;

    public GeoBounds(float minLatitude, float maxLatitude, float minLongitude, float maxLongitude) {
        this.minY = minLatitude;
        this.maxY = maxLatitude;
        this.minX = minLongitude;
        this.maxX = maxLongitude;
    }

    public boolean contains(float longX, float latY) {
        // Strict comparisons leave points lying exactly on an edge outside.
        return longX > minX && longX < maxX && latY > minY && latY < maxY;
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
