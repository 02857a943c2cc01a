package com.beldaria.geomaster;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start (README): GeoActivity under Robolectric with the host's GL part played, a PNG of the
 * window in target/geoactivity.png and the texts on screen printed. The menu shows once the intro
 * flight has ended.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void opensOnTheMenuAfterTheIntroFlight() throws Exception {
        GeoActivity activity = Host.start().get();
        View menu = activity.findViewById(R.id.menu);
        assertFalse(menu.isShown());
        Host.until(() -> menu.isShown(), 400);
        View root = activity.getWindow().getDecorView();
        Host.screenshot(root, new File("target/geoactivity.png"));
        List<String> texts = Host.texts(root);
        System.out.println("On screen: " + texts);
        assertTrue(texts.contains(activity.getString(R.string.menu_capital)));
    }
}
