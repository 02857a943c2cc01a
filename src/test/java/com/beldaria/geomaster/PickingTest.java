package com.beldaria.geomaster;

import com.beldaria.geomaster.earth.EarthModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

    /**
     * TARGET's double-tap looks for a place only: the country picked before in the explorer stays
     * unpicked, and a tap far from every place leaves none to measure the answer from.
     */
    @Test
    public void aTargetTapPicksOnlyAPlace() {
        p.zoomTo(3);
        assertEquals("Russia", nameAt(177, 66));
        p.activity.onBackPressed();
        Host.until(() -> p.shown(R.id.menu), 400);
        p.choose(R.id.menu_target, R.drawable.ic_liberty, R.string.mode_normal, false);
        p.untilQuestion();
        EarthModel globe = EarthModel.getInstance();
        Object hover = ReflectionHelpers.getField(globe, "hoverMesh");
        nameAt(177, 66);
        assertTrue(p.counting());
        assertSame(hover, ReflectionHelpers.getField(globe, "hoverMesh"));
        assertTrue(globe.distanceTo((short) 0) > 0.005f);
    }

    @Test
    public void onlyAPointInsideTheCountrysOutlineCounts() {
        p.zoomTo(3);
        // the Adriatic lies in the boxes of Italy and Croatia, but in neither outline
        assertEquals(null, nameAt(15.0, 43.2));
        assertEquals("Croatia", nameAt(15.5, 45.3));
    }
}
