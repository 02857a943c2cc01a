/*
 * A single Robolectric test of EXPLORER mode. It enters the mode from the menu and checks that a
 * pinch lowers the first element of GlesModel's static model matrix. It then turns the globe to
 * points given as longitude and latitude and double-taps them, reading the country name label each
 * time.
 */
package com.beldaria.geomaster;

import android.view.View;

import com.beldaria.a.gles.GlesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * EXPLORER flies to a country and names it; pinch zooms, drag turns, a double-tap on a
 * country names it, one on open ocean names none.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
    @Test
    public void turnZoomAndNameTheCountryDoubleTapped() {
        Player p = Player.startOnMenu();
        p.tap(R.id.menu_explorer);
        Host.until(() -> p.shown(R.id.country_name), 400);
        assertFalse(p.text(R.id.country_name).isEmpty());

        // The first element of the model matrix is taken as the zoom measure, and the pinch has to
        // make it smaller.
        float zoom = GlesModel.modelMatrix[0];
        p.pinch(400, 100);
        assertTrue(GlesModel.modelMatrix[0] < zoom);
        // Player.point takes longitude first: France is at 2.5 east, 46.5 north.
        float[] france = Player.point(2.5, 46.5);
        p.face(france);
        float[] at = p.onScreen(france);
        View earth = p.view(R.id.earth);
        // After face, the point must fall within 20 pixels of the earth view's centre on each
        // axis.
        assertEquals(earth.getWidth() / 2f, at[0], 20);
        assertEquals(earth.getHeight() / 2f, at[1], 20);
        p.doubleTap(at);
        assertEquals("France", p.text(R.id.country_name));

        float[] brazil = Player.point(-50, -10);
        p.face(brazil);
        p.doubleTap(p.onScreen(brazil));
        assertEquals("Brazil", p.text(R.id.country_name));

        float[] ocean = Player.point(-30, 0);
        p.face(ocean);
        p.doubleTap(p.onScreen(ocean));
        // A double-tap on open ocean hides the label instead of showing an empty name.
        assertFalse(p.shown(R.id.country_name));
    }
}
