package com.beldaria.geomaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The rules a double-tap on the globe rests on (EarthModel.onDoubleTap with the real assets): boxes
 * that wrap across ±180, small boxes preferred when zoomed in and large ones when zoomed out, and
 * the polygon test inside the boxes.
 */
@RunWith(RobolectricTestRunner.class)
public class PickingTest {
    private Player p;

    @Before
    public void explore() {
        p = Player.startOnMenu();
        p.tap(R.id.menu_explorer);
        Host.until(() -> p.shown(R.id.country_name), 400);
    }

    private String nameAt(double longitude, double latitude) {
        float[] point = Player.point(longitude, latitude);
        p.face(point);
        p.doubleTap(p.onScreen(point));
        return p.shown(R.id.country_name) ? p.text(R.id.country_name) : null;
    }

    @Test
    public void aBoxAcrossTheDateLineMatchesBothSides() {
        p.zoomTo(3);
        assertEquals("Russia", nameAt(177, 66));
        assertEquals("Russia", nameAt(-175, 66));
    }

    @Test
    public void zoomedInPrefersSmallCountriesAndZoomedOutLargeOnes() {
        p.zoomTo(20);
        assertEquals("San Marino", nameAt(12.45, 43.94));
        p.zoomTo(3);
        assertEquals("Italy", nameAt(12.45, 43.94));
    }

    @Test
    public void onlyAPointInsideTheCountrysOutlineCounts() {
        p.zoomTo(3);
        // the Adriatic lies in the boxes of Italy and Croatia, but in neither outline
        assertEquals(null, nameAt(15.0, 43.2));
        assertEquals("Croatia", nameAt(15.5, 45.3));
    }
}
