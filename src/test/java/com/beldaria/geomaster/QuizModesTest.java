/*
 * Drives each quiz mode from the menu through Player and Host, always at normal difficulty and
 * without the bonus. play starts a game, gives one right answer, waits for the score and the next
 * question, then gives one wrong answer, declines the video offer and checks that a life was lost.
 * An Answer decides how a mode is answered. BUTTON taps a choice button, while the double-tap
 * answers turn the globe toward a data point and double-tap it. Each test then checks what its
 * mode shows after the wrong answer.
 */
package com.beldaria.geomaster;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.beldaria.geomaster.earth.EarthModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each quiz mode from the menu, one right answer (count-up, next question) and one wrong answer
 * (a life lost, the right answer shown).
 */
@RunWith(RobolectricTestRunner.class)
public class QuizModesTest {
    private interface Answer {
        void give(Player p, boolean right);
    }

    /**
     * A wrong answer takes the next of four positions, wrapping: target 3 gives position 0, so it
     * never equals the target.
     */
    private static final Answer BUTTON = (p, right) ->
            p.choice(right ? p.targetPosition() : (p.targetPosition() + 1) % 4).performClick();

    private Player play(int menuButton, int icon, Answer answer) {
        Player p = Player.startOnMenu();
        p.choose(menuButton, icon, R.string.mode_normal, false);
        p.untilQuestion();
        answer.give(p, true);
        // The score text leaving "0" is the sign that the right answer counted; more than 100
        // frames fails the test.
        Host.until(() -> !p.text(R.id.score_text).equals("0"), 100);
        p.untilQuestion();
        View quads = p.view(R.id.quads);
        assertTrue(quads.isShown());
        // After one right answer, the first quad is activated and still enabled, and no life has
        // gone yet.
        assertTrue(((ViewGroup) quads).getChildAt(0).isActivated() && ((ViewGroup) quads).getChildAt(0).isEnabled());
        assertEquals(p.activity.getString(R.string.lives, 5), p.text(R.id.lives_text));

        answer.give(p, false);
        // the first wrong answer of a game offers a video; declining costs the life
        Dialog offer = Player.latestDialog();
        assertTrue(offer instanceof RewardDialog);
        // Declining only queues work on the main looper, so one frame runs it before the lives
        // text is read.
        Player.tapInDialog(offer, R.id.reward_cancel);
        Host.frame();
        assertEquals(p.activity.getString(R.string.lives, 4), p.text(R.id.lives_text));
        View second = ((ViewGroup) quads).getChildAt(1);
        // The second quad, for the wrong answer, is activated but disabled.
        assertTrue(second.isActivated() && !second.isEnabled());
        return p;
    }

    private void rightAnswerShown(Player p) {
        int target = p.targetPosition();
        // The wrong answer took target + 1 mod 4, so that button must carry the wrong background
        // and the target the correct one.
        assertTrue(p.hasBackground(p.choice(target), R.drawable.glass_transparent_rounded_correct));
        assertTrue(p.hasBackground(p.choice((target + 1) % 4), R.drawable.glass_transparent_rounded_wrong));
        p.untilQuestion();
    }

    /**
     * BORDER: double-tap the country named (its label point), or another big one.
     */
    private static final Answer DOUBLE_TAP_COUNTRY = (p, right) -> {
        int named = p.country(p.text(R.id.country_name));
        // The wrong country is Brazil unless Brazil is the one named, then Russia, so a wrong tap
        // never lands on the named country.
        int other = p.country(named == p.country("Brazil") ? "Russia" : "Brazil");
        // 008.dat holds three floats per country, indexed like the n_i strings, so named picks
        // that country's label point.
        float[] point = p.dataPoint("008.dat", right ? named : other);
        p.face(point);
        p.doubleTap(p.onScreen(point));
    };

    /**
     * TARGET: double-tap the place named (its point), or the next place.
     */
    private static final Answer DOUBLE_TAP_PLACE = (p, right) -> {
        int named = -1;
        // Scans target_0, target_1 and so on with no upper bound, until one string equals the name
        // on screen.
        for (int i = 0; named < 0; i++) {
            if (p.activity.getString(p.activity.getResources().getIdentifier("target_" + i, "string",
                    p.activity.getPackageName())).equals(p.text(R.id.country_name))) {
                named = i;
            }
        }
        // The next place wraps: index 159 gives 0.
        float[] point = p.dataPoint("005.dat", right ? named : (named + 1) % 160);
        p.face(point);
        p.doubleTap(p.onScreen(point));
    };

    @Test
    public void capital() {
        Player p = play(R.id.menu_capital, R.drawable.ic_capital4, BUTTON);
        rightAnswerShown(p);
    }

    @Test
    public void flag() {
        Player p = play(R.id.menu_flag, R.drawable.ic_flag1, BUTTON);
        assertTrue(p.shown(R.id.question_flag));
        rightAnswerShown(p);
    }

    @Test
    public void flag4() {
        Player p = play(R.id.menu_flag, R.drawable.ic_flag4, BUTTON);
        assertTrue(p.shown(R.id.flag_choices));
        rightAnswerShown(p);
    }

    @Test
    public void border() {
        Player p = play(R.id.menu_border, R.drawable.ic_globe, DOUBLE_TAP_COUNTRY);
        // the right country blinks and the globe flies there before the next stage
        assertTrue(ReflectionHelpers.<Boolean>getField(EarthModel.getInstance(), "showMarker"));
        assertTrue(EarthModel.getInstance().isAnimating());
        p.untilQuestion();
    }

    @Test
    public void target() {
        Player p = play(R.id.menu_target, R.drawable.ic_liberty, DOUBLE_TAP_PLACE);
        // the globe flies out to the place and marks it
        Host.until(() -> !EarthModel.getInstance().isAnimating(), 300);
        // showPivot is read once the flight has ended.
        assertTrue(ReflectionHelpers.<Boolean>getField(EarthModel.getInstance(), "showPivot"));
        p.untilQuestion();
        // a double-tap far from every place answers nothing
        float[] southPacific = Player.point(-130, -55);
        p.face(southPacific);
        p.doubleTap(p.onScreen(southPacific));
        // The countdown still running means the tap gave no answer.
        assertTrue(p.counting());
    }

    @Test
    public void border4() {
        Player p = play(R.id.menu_border, R.drawable.ic_border4, BUTTON);
        rightAnswerShown(p);
    }
}
