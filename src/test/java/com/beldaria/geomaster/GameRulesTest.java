/*
 * Robolectric tests of the game's rules, played through GeoActivity with the Player and Host
 * helpers: the score formula and level rise, five lives and the game-over dialog, hints in
 * practice mode for several game types, expert rounds, back handling, and state kept across
 * recreation and a return from the background. The capital helper starts a CAPITAL game at a given
 * difficulty. The answer helpers tap the target choice, or the choice after it, and wait until the
 * next question.
 */
package com.beldaria.geomaster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldaria.geomaster.earth.EarthModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scoring, lives and game over, practice and expert, back, rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private static Player capital(int difficulty) {
        Player p = Player.startOnMenu();
        p.choose(R.id.menu_capital, R.drawable.ic_capital4, difficulty, false);
        p.untilQuestion();
        return p;
    }

    private static void answer(Player p, boolean right) {
        // A wrong answer taps the choice after the target, modulo 4.
        p.choice(right ? p.targetPosition() : (p.targetPosition() + 1) % 4).performClick();
    }

    private static void answerRight(Player p) {
        answer(p, true);
        // Waiting for the timer to stop and its bar to hide makes sure the answer was handled
        // before the next question is awaited.
        Host.until(() -> !p.counting() && !p.view(R.id.timer_bar).isShown(), 200);
        p.untilQuestion();
    }

    @Test
    public void scoreIsStreakTimesSecondsTimesLevelAndTheLevelRisesEveryFourStages() {
        Player p = capital(R.string.mode_normal);
        // answered at once: 9 seconds left; streak 1..4 on level 1, then streak 5 on level 2
        int[] totals = {9, 27, 54, 90};
        for (int total : totals) {
            answerRight(p);
            assertEquals(TopPanel.scoreFormat.format(total), p.text(R.id.score_text));
        }
        // The level-up toast comes after the fourth right answer.
        assertEquals(p.activity.getString(R.string.level_up, 2), ShadowToast.getTextOfLatestToast());
        assertEquals("×2", p.text(R.id.level_text));
        assertEquals("5×", p.text(R.id.bust_text));
        answerRight(p);
        // Streak 5 at level 2 adds 9 × 5 × 2 = 90, for 180 in all.
        assertEquals(TopPanel.scoreFormat.format(90 + 9 * 5 * 2), p.text(R.id.score_text));
    }

    @Test
    public void fiveWrongAnswersEndTheGameWithTheFinalAndBestScore() {
        Player p = capital(R.string.mode_normal);
        answerRight(p);
        for (int lives = 4; lives >= 0; lives--) {
            answer(p, false);
            // Only the first wrong answer's continue offer is declined here.
            if (lives == 4) {
                Player.tapInDialog(Player.latestDialog(), R.id.reward_cancel);
            }
            Host.frame();
            assertEquals(p.activity.getString(R.string.lives, lives), p.text(R.id.lives_text));
            // After the last life there is no next question to wait for.
            if (lives > 0) {
                p.untilQuestion();
            }
        }
        Host.until(() -> Player.latestDialog() instanceof AlertDialog, 400);
        Dialog last = Player.latestDialog();
        String message = ((TextView) last.findViewById(android.R.id.message)).getText().toString();
        // The single right answer gave 9, and the same 9 has to appear as the best score.
        assertTrue(message, message.contains(p.activity.getString(R.string.score, "9")));
        assertTrue(message, message.contains(p.activity.getString(R.string.best_score, "9")));
        // the menu waits for the dialog
        Host.frames(200);
        // Even after 200 frames the menu is still hidden.
        assertFalse(p.shown(R.id.menu));
        last.dismiss();
        Host.until(() -> p.shown(R.id.menu), 50);
    }

    @Test
    public void practiceHasNoTimerNorScoreAndHintsTheAnswer() {
        ActivityController<GeoActivity> controller = Host.start();
        Player p = new Player(controller.get());
        Host.until(() -> p.shown(R.id.menu), 400);
        p.choose(R.id.menu_capital, R.drawable.ic_capital4, R.string.mode_practice, false);
        Host.until(() -> p.shown(R.id.choices), 400);
        assertFalse(p.counting());
        p.tap(R.id.hint);
        // The hint paints the right choice with the "correct" background.
        assertTrue(p.hasBackground(p.choice(p.targetPosition()), R.drawable.glass_transparent_rounded_correct));
        answer(p, true);
        Host.until(() -> !p.shown(R.id.choices), 400);
        // Practice keeps the score at 0 after a right answer.
        assertEquals("0", p.text(R.id.score_text));
        Host.until(() -> p.shown(R.id.choices), 400);
        // The next question starts with its choices back on the neutral background.
        assertTrue(p.hasBackground(p.choice(0), R.drawable.glass_transparent_rounded_neutral));

        // typing: the hint names the answer, and does nothing before the first question
        p.activity.onBackPressed();
        Host.until(() -> p.shown(R.id.menu), 400);
        p.choose(R.id.menu_capital, R.drawable.ic_typing_capital, R.string.mode_practice, false);
        Host.until(() -> p.shown(R.id.hint), 400);
        int toasts = ShadowToast.shownToastCount();
        p.tap(R.id.hint);
        // An unchanged toast count shows that the hint did nothing before the first question.
        assertEquals(toasts, ShadowToast.shownToastCount());
        Host.until(() -> p.shown(R.id.question_text), 400);
        p.tap(R.id.hint);
        assertEquals(((com.beldaria.geomaster.typing.TypedAlternatives) p.view(R.id.typed)).getCorrectAlternative(),
                ShadowToast.getTextOfLatestToast());

        // border: the asked country blinks on the globe
        p.activity.onBackPressed();
        Host.until(() -> p.shown(R.id.menu), 400);
        p.choose(R.id.menu_border, R.drawable.ic_globe, R.string.mode_practice, false);
        Host.until(() -> p.shown(R.id.country_name), 400);
        p.tap(R.id.hint);
        EarthModel globe = EarthModel.getInstance();
        assertTrue(ReflectionHelpers.<Boolean>getField(globe, "showMarker"));
        // focusIndex is a Short, so it is cast to int before being compared with the index of the
        // named country.
        assertEquals(p.country(p.text(R.id.country_name)), (int) ReflectionHelpers.<Short>getField(globe, "focusIndex"));

        // explorer: its hint is its label, also after a rotation, and there is no Hint button
        p.activity.onBackPressed();
        Host.until(() -> p.shown(R.id.menu), 400);
        p.tap(R.id.menu_explorer);
        Host.until(() -> p.shown(R.id.country_name), 400);
        // Each recreation needs Host.attachGl and a new Player, because the old activity instance
        // is gone.
        controller.recreate();
        Host.attachGl(controller.get());
        Player q = new Player(controller.get());
        Host.frames(5);
        assertTrue(q.shown(R.id.explorer_hint));
        assertFalse(q.shown(R.id.hint));
    }

    @Test
    public void expertDrawsFromExpertRoundsAndPlacesHaveNoExpert() {
        Player p = capital(R.string.mode_expert);
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < 4; i++) {
            shown.add(((TextView) p.choice(i)).getText().toString());
        }
        boolean inOneRound = false;
        // The check passes only if all four shown capitals belong to a single expert group; a
        // capital's string resource is "c_" plus the country index.
        for (short[] round : LevelData.expertGroups) {
            java.util.Set<String> capitals = new java.util.HashSet<>();
            for (short country : round) {
                capitals.add(p.activity.getString(p.activity.getResources().getIdentifier("c_" + country, "string",
                        p.activity.getPackageName())));
            }
            inOneRound |= capitals.containsAll(shown);
        }
        assertTrue(shown.toString(), inOneRound);

        p.activity.onBackPressed();
        Host.until(() -> p.shown(R.id.menu), 400);
        p.tap(R.id.menu_target);
        View expert = null;
        for (View v : Player.latestDialog().getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && p.activity.getString(R.string.mode_expert).contentEquals(((TextView) v).getText())) {
                expert = v;
            }
        }
        // The target menu either has no Expert option or shows it disabled.
        assertTrue(expert == null || !expert.isEnabled());
    }

    @Test
    public void backEndsTheGameWithItsScoreAndLeavesFromTheMenu() {
        Player p = capital(R.string.mode_normal);
        answerRight(p);
        p.activity.onBackPressed();
        Host.until(() -> Player.latestDialog() instanceof AlertDialog && Player.latestDialog().isShowing(), 50);
        Player.latestDialog().dismiss();
        Host.until(() -> p.shown(R.id.menu), 400);
        // The first back ended the game and the dialog led to the menu; only a second back, on the
        // menu, finishes the activity.
        assertFalse(p.activity.isFinishing());
        p.activity.onBackPressed();
        assertTrue(p.activity.isFinishing());
    }

    /**
     * Lifecycle steps idle the main looper, where a running countdown spins its 9 seconds of real
     * time away; so this turns the screen and leaves the app between two questions.
     */
    @Test
    public void rotationAndReturnFromBackgroundKeepTheGame() {
        ActivityController<GeoActivity> controller = Host.start();
        Player p = new Player(controller.get());
        Host.until(() -> p.shown(R.id.menu), 400);
        p.choose(R.id.menu_capital, R.drawable.ic_capital4, R.string.mode_normal, false);
        p.untilQuestion();
        answerRight(p);
        answer(p, false);
        Player.tapInDialog(Player.latestDialog(), R.id.reward_cancel);
        // One right answer and one wrong answer with its offer declined leave the score at 9,
        // lives at 4 and two quads marked.
        Host.frame();
        String question = p.text(R.id.question_text);

        controller.recreate();
        Host.attachGl(controller.get());
        Player q = new Player(controller.get());
        Host.frames(5);
        assertEquals("9", q.text(R.id.score_text));
        assertEquals(q.activity.getString(R.string.lives, 4), q.text(R.id.lives_text));
        ViewGroup quads = (ViewGroup) q.view(R.id.quads);
        assertTrue(quads.isShown());
        // Activated and enabled marks a right answer, activated and disabled a wrong one, and not
        // activated a quad not yet answered.
        assertTrue(quads.getChildAt(0).isActivated() && quads.getChildAt(0).isEnabled());
        assertTrue(quads.getChildAt(1).isActivated() && !quads.getChildAt(1).isEnabled());
        assertFalse(quads.getChildAt(2).isActivated());
        assertEquals(question, q.text(R.id.question_text));
        assertTrue(q.shown(R.id.choices));

        // Stopping and restarting, with no recreation, keeps the same question on screen.
        controller.pause().stop();
        controller.restart().resume();
        assertEquals(question, q.text(R.id.question_text));
        q.untilQuestion();
        answerRight(q);
        // 9 + 9 = 18: after the wrong answer, the streak starts again at 1.
        assertEquals("18", q.text(R.id.score_text));

        // a right answer at the 32nd quad keeps the 31 wrong ones before it
        Quads row = (Quads) q.view(R.id.quads);
        row.resetQuads();
        for (int i = 0; i < 31; i++) {
            row.setCurrentQuadStatus(false);
        }
        row.setCurrentQuadStatus(true);
        SparseArray<Parcelable> saved = new SparseArray<>();
        row.saveHierarchyState(saved);
        row.resetQuads();
        row.restoreHierarchyState(saved);
        assertTrue(row.getChildAt(0).isActivated() && !row.getChildAt(0).isEnabled());
        // Index 31 is the 32nd quad; after the reset, restoring the saved state brings back both
        // the wrong first quad and the right last one.
        assertTrue(row.getChildAt(31).isActivated() && row.getChildAt(31).isEnabled());
    }
}
