/*
 * Robolectric tests that drive GeoActivity through the Player helper and the frame-stepping Host.
 * They check the rewarded continue offer and the bonus, the native ad and the interstitial around
 * the menu, and the rate link. They also check AdMobInterstitial's step counting and
 * FacebookNativeAd's reload timing on their own. An ad video is found as a plain showing Dialog
 * that is not a BaseDialog, and its buttons are clicked by their text. Interstitial shows are read
 * back from log lines, and several checks idle the main looper so that posted ad callbacks run.
 */
package com.beldaria.geomaster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldaria.utils.ads.AdMobInterstitial;
import com.beldaria.utils.ads.FacebookNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The continue offer, the bonus, the interstitial, the native ad, leaving from a video, rate, and
 * the ad adapters' step and 30-second rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static void startCapital(Player p, boolean bonus) {
        p.choose(R.id.menu_capital, R.drawable.ic_capital4, R.string.mode_normal, bonus);
    }

    /**
     * A CAPITAL game's first answer, wrong: the continue offer.
     */
    private static Dialog wrongFirstAnswer(Player p) {
        startCapital(p, false);
        p.untilQuestion();
        // Adding 1 modulo 4 always picks a choice other than the target: a target of 3 gives
        // choice 0, so the answer is wrong.
        p.choice((p.targetPosition() + 1) % 4).performClick();
        Dialog offer = Player.latestDialog();
        assertTrue(offer instanceof RewardDialog);
        return offer;
    }

    private static void watchVideo(String button) {
        Host.frame();
        Dialog video = Player.latestDialog();
        // The BaseDialog check tells the video apart from the app's own dialogs, such as the
        // RewardDialog that came before it.
        assertTrue(video.isShowing() && !(video instanceof BaseDialog));
        for (View view : video.getWindow().getDecorView().getTouchables()) {
            // contentEquals compares the CharSequence text directly, and every touchable button
            // with that text is clicked.
            if (view instanceof Button && button.contentEquals(((Button) view).getText())) {
                view.performClick();
            }
        }
        // Two more frames let the game react to the click before callers check its state.
        Host.frames(2);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertLives(Player p, int lives) {
        assertEquals(p.activity.getString(R.string.lives, lives), p.text(R.id.lives_text));
    }

    private static View firstQuad(Player p) {
        return ((ViewGroup) p.view(R.id.quads)).getChildAt(0);
    }

    @Test
    public void continueOfferRestoresLifeWithVideoAndCostsItWhenClosed() {
        Player p = Player.startOnMenu();
        Player.tapInDialog(wrongFirstAnswer(p), R.id.reward_ok);
        watchVideo("Close");
        p.untilQuestion();
        // Five lives and an unactivated first quad mean the wrong answer was undone by watching
        // the video.
        assertLives(p, 5);
        assertFalse(firstQuad(p).isActivated());

        p.activity.onBackPressed();
        // The second round has to begin from the menu, so the test waits until the menu shows
        // again.
        Host.until(() -> p.shown(R.id.menu), 400);
        // Backing out of the offer declines it.
        wrongFirstAnswer(p).onBackPressed();
        Host.frames(2);
        assertLives(p, 4);
        // Activated but disabled is how a quad marks a wrong answer: the life is lost and the miss
        // is recorded.
        assertTrue(firstQuad(p).isActivated() && !firstQuad(p).isEnabled());
    }

    @Test
    public void bonusPlaysVideoThenStartsAtStreakThree() {
        Player p = Player.startOnMenu();
        startCapital(p, true);
        watchVideo("Close");
        p.untilQuestion();
        // bust_text shows the streak as "N×", so the bonus video starts the game at streak 3.
        assertEquals("3×", p.text(R.id.bust_text));
    }

    /**
     * The interstitial stand-ins log each show.
     */
    private static List<String> interstitialsShown() {
        // The pattern accepts both "show: " and "shown: " messages that end in "-interstitial";
        // the log tag names the adapter that showed.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.matches("shown?: .*-interstitial"))
                .map(item -> item.tag).collect(Collectors.toList());
    }

    @Test
    public void nativeAdOnMenuAndInterstitialAtSeventhReturnToMenu() {
        Player p = Player.startOnMenu();
        assertTrue(p.shown(R.id.native_ad));
        for (int id : new int[]{R.id.native_ad_title, R.id.native_ad_subtitle, R.id.native_ad_action}) {
            assertNotEquals("", p.text(id));
        }
        assertNotNull(((ImageView) p.view(R.id.native_ad_icon)).getDrawable());
        assertEquals(1, ((ViewGroup) p.view(R.id.native_ad_choices)).getChildCount());

        // The shown list is cumulative, so each of the first six round trips must have shown
        // nothing, and the seventh exactly one AdMobInterstitial.
        for (int step = 1; step <= 7; step++) {
            startCapital(p, false);
            Host.frames(2);
            // The native ad is hidden as soon as a game is on screen.
            assertFalse(p.shown(R.id.native_ad));
            p.activity.onBackPressed();
            Host.until(() -> p.shown(R.id.menu), 400);
            assertEquals("step " + step, step < 7 ? Arrays.asList() : Arrays.asList("AdMobInterstitial"),
                    interstitialsShown());
        }
    }

    @Test
    public void leavingFromVideoShowsLeaderboardUntilClosed() {
        ActivityController<GeoActivity> controller = Host.start();
        Player p = new Player(controller.get());
        Host.until(() -> p.shown(R.id.menu), 400);
        Player.tapInDialog(wrongFirstAnswer(p), R.id.reward_ok);
        watchVideo("Visit advertiser");
        assertTrue(p.shown(R.id.leaderboard));
        controller.pause();
        Host.frames(5);
        controller.resume();
        Host.frames(5);
        assertTrue(p.shown(R.id.leaderboard));

        p.tap(R.id.leaderboard_close);
        assertFalse(p.shown(R.id.leaderboard));
        p.untilQuestion();
        assertLives(p, 5);
    }

    @Test
    public void rateOpensStoreLink() {
        Player p = Player.startOnMenu();
        p.tap(R.id.menu_rate);
        Intent intent = shadowOf(p.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(p.activity.getString(R.string.market_url) + "com.beldaria.geomaster", intent.getDataString());
    }

    /**
     * Loads at the sixth step, shows at the seventh, then waits its interval; a step finding no ad
     * ready shows nothing and the next one tries again.
     */
    @Test
    public void interstitialStepCounting() {
        AdMobInterstitial ad = new AdMobInterstitial(RuntimeEnvironment.getApplication(), "app", "unit");
        // An interval of 2 is set so the waiting steps after a show can be counted.
        ad.setInterval(2);
        for (int step = 1; step <= 6; step++) {
            assertFalse(ad.onStep());
            // Loading completes only when the looper is idled, so isLoaded turns true at step 6
            // and at no step before it.
            idle();
            assertEquals("step " + step, step == 6, ad.isLoaded());
        }
        assertTrue(ad.onStep());
        assertFalse(ad.isLoaded());
        // With interval 2, three steps return false after the show before the next one shows; with
        // no interval, only one does.
        assertFalse(ad.onStep());
        assertFalse(ad.onStep());
        assertFalse(ad.onStep());
        // Idling completes the load that the last of those steps began, so the following step
        // shows.
        idle();
        assertTrue(ad.onStep());

        // with no interval set, the step after a show loads the next ad
        AdMobInterstitial unset = new AdMobInterstitial(RuntimeEnvironment.getApplication(), "app", "unit");
        for (int step = 1; step <= 6; step++) {
            unset.onStep();
            idle();
        }
        assertTrue(unset.onStep());
        assertFalse(unset.onStep());
        idle();
        assertTrue(unset.onStep());
    }

    /**
     * One load in 30 s of System.currentTimeMillis (not moved by Robolectric's clock: the last load
     * is moved back instead); the ad shows only while the gate allows ads.
     */
    @Test
    public void nativeAdReloadsOnlyAfterThirtySeconds() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout container = new LinearLayout(context);
        TextView title = new TextView(context);
        // A one-element array lets the gate lambda read a value that the test changes later.
        boolean[] menu = {true};
        FacebookNativeAd ad = new FacebookNativeAd("native", container, new ImageView(context), title,
                new TextView(context), new TextView(context), new LinearLayout(context), () -> menu[0]);
        // The first call has no earlier load to wait for, so it loads, and idle delivers the ad
        // that fills the title and shows the container.
        ad.refreshIfDue();
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertNotEquals("", title.getText().toString());

        // Clearing the title makes any reload visible, because a reload writes the text again.
        title.setText("");
        long loaded = ReflectionHelpers.getField(ad, "lastLoadTime");
        // 25000 ms back is still inside the 30000 ms window, so the title must stay empty.
        ReflectionHelpers.setField(ad, "lastLoadTime", loaded - 25000);
        ad.refreshIfDue();
        idle();
        assertEquals("", title.getText().toString());

        menu[0] = false;
        // 30001 ms back is just past the window, so the ad reloads, but with the gate closed the
        // container goes GONE.
        ReflectionHelpers.setField(ad, "lastLoadTime", loaded - 30001);
        ad.refreshIfDue();
        idle();
        assertNotEquals("", title.getText().toString());
        assertEquals(View.GONE, container.getVisibility());
    }
}
