/*
 * Plays the typing modes through TypedAlternatives, whose first child is a RecyclerView. That
 * list's input connection stands in for the soft keyboard, so every keystroke goes through it.
 * type commits one character at a time and then plays 30 frames for the filter, and shownMatches
 * reads the rows that are listed, in lower case. playsRightThenWrong answers right by tapping the
 * listed match, then answers wrong with typed text and Enter. The last test puts its own adapter
 * on the menu screen, which tests the filter's rules without a game.
 */
package com.beldaria.geomaster;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.beldaria.geomaster.typing.TypedAlternatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The typing modes. The soft keyboard types through TypingInput's input connection; a
 * partial name lists the matches, a tapped match or Enter answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingModesTest {
    private static RecyclerView list(Player p) {
        // The typed view holds its list as child 0; the cast fails if that changes.
        return (RecyclerView) ((TypedAlternatives) p.view(R.id.typed)).getChildAt(0);
    }

    private static InputConnection keyboard(Player p) {
        // Each call asks the list for a fresh connection with an empty EditorInfo.
        return list(p).onCreateInputConnection(new EditorInfo());
    }

    /**
     * Types key by key, as a soft keyboard commits, and waits for the filter's result.
     */
    private static void type(Player p, String text) {
        InputConnection keyboard = keyboard(p);
        for (char c : text.toCharArray()) {
            // One character per commit, since a commit of several characters is taken as a picked
            // suggestion and can answer at once.
            keyboard.commitText(String.valueOf(c), 1);
        }
        Host.frames(30);
    }

    private static void enter(Player p) {
        keyboard(p).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Host.frames(30);
    }

    private static java.util.List<String> shownMatches(Player p) {
        java.util.List<String> matches = new java.util.ArrayList<>();
        RecyclerView list = list(p);
        for (int i = 0; i < list.getChildCount(); i++) {
            matches.add(((TextView) list.getChildAt(i)).getText().toString().toLowerCase());
        }
        return matches;
    }

    private static void playsRightThenWrong(int menuButton, int icon) {
        Player p = Player.startOnMenu();
        p.choose(menuButton, icon, R.string.mode_normal, false);
        p.untilQuestion();
        assertTrue(p.shown(R.id.typed));
        String answer = ((TypedAlternatives) p.view(R.id.typed)).getCorrectAlternative();
        // Two characters, since one character lists nothing but itself.
        String partial = answer.substring(0, 2);
        type(p, partial);
        Host.until(() -> shownMatches(p).size() > 0, 100);
        for (String match : shownMatches(p)) {
            assertTrue(match, match.contains(partial));
        }
        if (!shownMatches(p).contains(answer)) {
            // more matches than the row shows: narrow it down
            type(p, answer.substring(2));
        }
        Host.until(() -> shownMatches(p).contains(answer), 100);
        // shownMatches walks the children in order, so its index is the child's index in the list.
        TextView exact = (TextView) list(p).getChildAt(shownMatches(p).indexOf(answer));
        exact.performClick();
        Host.until(() -> !p.text(R.id.score_text).equals("0"), 100);
        p.untilQuestion();

        type(p, "qqx");
        enter(p);
        // The first wrong answer of a game offers a video; cancelling it costs the life that is
        // checked next.
        Player.tapInDialog(Player.latestDialog(), R.id.reward_cancel);
        Host.frame();
        assertEquals(p.activity.getString(R.string.lives, 4), p.text(R.id.lives_text));
        p.untilQuestion();
    }

    @Test
    public void capitalTyping() {
        playsRightThenWrong(R.id.menu_capital, R.drawable.ic_typing_capital);
    }

    @Test
    public void flagTyping() {
        playsRightThenWrong(R.id.menu_flag, R.drawable.ic_typing_flag);
    }

    @Test
    public void borderTyping() {
        playsRightThenWrong(R.id.menu_border, R.drawable.ic_typing_border);
    }

    /**
     * The filter's rules: one character lists nothing but itself, two list the matches; a commit of
     * several characters (a picked suggestion) that leaves one match answers at once, with that
     * match.
     */
    @Test
    public void oneCharacterListsNothingAndASingleMatchCommitAnswers() {
        Player p = Player.startOnMenu();
        java.util.List<Boolean> answers = new java.util.ArrayList<>();
        TypedAlternatives typed = (TypedAlternatives) p.view(R.id.typed);
        // Three names; answers::add records whether each answer was right.
        typed.setAdapter(new com.beldaria.geomaster.typing.TypingAdapter(
                java.util.Arrays.asList("Paris", "Pago Pago", "Lima"), answers::add));
        typed.setCorrectAlternative("Lima");
        typed.setTypingEnabled(true);
        typed.setVisibility(android.view.View.VISIBLE);

        type(p, "p");
        // A single character lists only itself.
        assertEquals(java.util.Arrays.asList("p"), shownMatches(p));
        type(p, "a");
        // "pa" lists Paris and Pago Pago but not Lima, and nothing has been answered yet.
        assertEquals(java.util.Arrays.asList("paris", "pago pago"), shownMatches(p));
        assertTrue(answers.isEmpty());

        typed.clearSelection();
        // "Lim" in one commit leaves only Lima, which answers at once; it is the correct
        // alternative, so true is recorded.
        keyboard(p).commitText("Lim", 1);
        Host.until(() -> !answers.isEmpty(), 100);
        assertEquals(java.util.Arrays.asList(true), answers);
    }
}
