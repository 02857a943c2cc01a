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
 * Job 8: the typing modes. The soft keyboard types through TypingInput's input connection; a
 * partial name lists the matches, a tapped match or Enter answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingModesTest {
    private static RecyclerView list(Player p) {
        return (RecyclerView) ((TypedAlternatives) p.view(R.id.typed)).getChildAt(0);
    }

    private static InputConnection keyboard(Player p) {
        return list(p).onCreateInputConnection(new EditorInfo());
    }

    /**
     * Types key by key, as a soft keyboard commits, and waits for the filter's result.
     */
    private static void type(Player p, String text) {
        InputConnection keyboard = keyboard(p);
        for (char c : text.toCharArray()) {
            keyboard.commitText(String.valueOf(c), 1);
        }
        Host.frames(30);
    }

    private static void enter(Player p) {
        keyboard(p).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Host.frames(30);
    }

    private static void playsRightThenWrong(int menuButton, int icon) {
        Player p = Player.startOnMenu();
        p.choose(menuButton, icon, R.string.mode_normal, false);
        p.untilQuestion();
        assertTrue(p.shown(R.id.typed));
        String answer = ((TypedAlternatives) p.view(R.id.typed)).getCorrectAlternative();
        type(p, answer.substring(0, 2));
        RecyclerView list = list(p);
        TextView exact = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            String match = ((TextView) list.getChildAt(i)).getText().toString().toLowerCase();
            assertTrue(match, match.contains(answer.substring(0, 2)));
            if (match.equals(answer)) {
                exact = (TextView) list.getChildAt(i);
            }
        }
        if (exact == null) {
            // more matches than the row shows: narrow it down
            type(p, answer.substring(2));
            exact = (TextView) list.getChildAt(0);
        }
        exact.performClick();
        Host.until(() -> !p.text(R.id.score_text).equals("0"), 100);
        p.untilQuestion();

        type(p, "qqx");
        enter(p);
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
}
