/*
 * Robolectric tests for the Did-you-know share, Facebook login, invite, post and logout, the
 * leaderboard, ScoreAdapter's binding and FbScores' ordering. The signed-in user comes from the
 * system properties facebook.user.id and facebook.user.name, and the picture base URL comes from
 * facebook.picture.url. Shares are seen through ShareDialog.getLastShared, and picture downloads
 * through ShadowPausedAsyncTask's executor, which tests replace so downloads run only when the
 * test runs them. One test serves PNG bytes from a local HttpServer.
 */
package com.beldaria.geomaster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldaria.geomaster.leaderboad.ScoreAdapter;
import com.beldaria.geomaster.leaderboad.ScoreViewHolder;
import com.beldaria.utils.fb.FbScores;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Did you know, Facebook and the leaderboard, ScoreAdapter's binding, FbScores' order.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Profile placeholders cycle by row position modulo 3, so rows 0, 3 and 6 share the first one.
     */
    private static final int[] PLACEHOLDERS = {R.drawable.profile_color_0, R.drawable.profile_color_1,
            R.drawable.profile_color_2};

    @Before
    public void signedOut() {
        LoginManager.getInstance().logOut();
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.user.name");
    }

    /**
     * Signs in as the user the stand-in's settings name.
     */
    private static void logInAs(String id, String name) {
        System.setProperty("facebook.user.id", id);
        System.setProperty("facebook.user.name", name);
        LoginManager.getInstance().logInWithPublishPermissions(null, Arrays.asList("publish_actions"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the tap shares anew (the last share stays from earlier tests).
     */
    private static ShareLinkContent sharedBy(Dialog dialog, int button) {
        ShareLinkContent before = ShareDialog.getLastShared();
        Player.tapInDialog(dialog, button);
        // assertNotSame compares identity, so the test fails if this tap shared nothing new.
        assertNotSame(before, ShareDialog.getLastShared());
        return ShareDialog.getLastShared();
    }

    /**
     * Opens the Facebook dialog, tells whether it offers the invite, taps log in (or out).
     */
    private static boolean toggleLogin(Player p) {
        p.tap(R.id.menu_facebook);
        Dialog dialog = Player.latestDialog();
        // isShown also checks the ancestors' visibility, so a hidden parent counts as not offered.
        boolean invite = dialog.findViewById(R.id.fb_invite_button).isShown();
        Player.tapInDialog(dialog, R.id.fb_dialog_button);
        return invite;
    }

    /**
     * One right answer, then back; OK on the final-score dialog. Gives the score shown.
     */
    private static String scoreAGame(Player p) {
        p.choose(R.id.menu_capital, R.drawable.ic_capital4, R.string.mode_normal, false);
        p.untilQuestion();
        p.choice(p.targetPosition()).performClick();
        p.untilQuestion();
        String score = p.text(R.id.score_text);
        p.activity.onBackPressed();
        Host.frames(2);
        ((AlertDialog) Player.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.frames(2);
        return score;
    }

    @Test
    public void didYouKnowSharesTheFactsLink() {
        Player p = Player.startOnMenu();
        p.tap(R.id.menu_dyk);
        Dialog dialog = Player.latestDialog();
        String fact = ((TextView) dialog.findViewById(R.id.dyk)).getText().toString();
        String link = sharedBy(dialog, R.id.share_dyk).getContentUrl().toString();
        assertTrue(link, link.matches("http://facts\\.example/en/\\d+\\.html"));
        // Stripping every non-digit leaves N, so ".../en/12.html" looks up the string resource
        // dyk_12, whose text must equal the fact shown.
        int id = p.activity.getResources().getIdentifier("dyk_" + link.replaceAll("\\D", ""), "string", "com.beldaria.geomaster");
        assertEquals(fact, p.activity.getString(id));
    }

    @Test
    public void loginInvitePostAndLogout() {
        Player p = Player.startOnMenu();
        String market = p.activity.getString(R.string.market_url) + p.activity.getPackageName();
        // The first open is signed out, so there is no invite, and the tap signs in.
        assertFalse(toggleLogin(p));
        p.tap(R.id.menu_facebook);
        // Once signed in, the invite shares the store link to this package.
        assertEquals(market, sharedBy(Player.latestDialog(), R.id.fb_invite_button).getContentUrl().toString());

        String score = scoreAGame(p);
        Dialog post = Player.latestDialog();
        // A game scored while signed in follows the final-score OK with a FacebookPostDialog.
        assertTrue(post instanceof FacebookPostDialog);
        ShareLinkContent shared = sharedBy(post, R.id.fb_dialog_button);
        // The quote is R.string.score formatted with the exact score text shown, so both keep the
        // same grouping.
        assertEquals(p.activity.getString(R.string.score, score), shared.getQuote());
        assertEquals(market, shared.getContentUrl().toString());

        // The third open shows the invite because the user is signed in, and this time the tap
        // signs out.
        assertTrue(toggleLogin(p));
        assertNull(AccessToken.getCurrentAccessToken());
        // Signed out again, the fourth open offers no invite.
        assertFalse(toggleLogin(p));
    }

    private static boolean shows(ImageView view, int drawable) {
        // Every getDrawable call builds a new Drawable, so the shared constant state is what
        // identifies the resource.
        return view.getDrawable().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
    }

    /**
     * A finger pulls the list down and lets go: the widget starts refreshing. Its spinner animation
     * ends on a drawn frame (the host draws none) by calling its listener, as done here.
     */
    private static void pullToRefresh(Player p) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) p.view(R.id.leaderboard_refresh);
        long time = SystemClock.uptimeMillis();
        // Each pair is {action, y}: down at 0, moves to 100 and 600, then up at 600, all at the
        // horizontal middle.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}};
        for (int[] move : moves) {
            // Down time and event time are the same for every event.
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, move[0], refresh.getWidth() / 2f, move[1], 0));
        }
        assertTrue(refresh.isRefreshing());
        // The listener sits in a private field, so reflection is the only way to reach it, and the
        // field name ties the test to that widget's code.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        Host.frames(2);
        // Two frames are enough for the app to end the refresh it began.
        assertFalse(refresh.isRefreshing());
        idle();
    }

    @Test
    public void leaderboardListsThePostedScoreWithRankAndPicture() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 image, so its width of 8 can later prove the downloaded picture is shown.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        System.setProperty("facebook.picture.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/picture/");
        List<Runnable> downloads = new ArrayList<>();
        // Downloads are queued instead of run, so the placeholder can be checked before any
        // picture arrives.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        try {
            Player p = Player.startOnMenu();
            toggleLogin(p);
            String score = scoreAGame(p);
            // Back closes the post dialog without sharing.
            Player.latestDialog().onBackPressed();
            p.tap(R.id.menu_leaderboard);
            Host.frames(2);
            pullToRefresh(p);

            // rank: 1 + rows with more points (other tests' users may be listed)
            ViewGroup list = (ViewGroup) p.view(R.id.leaderboard_list);
            int rank = 1, row = -1;
            for (int i = 0; i < list.getChildCount(); i++) {
                String shown = ((TextView) list.getChildAt(i).findViewById(R.id.score_points)).getText().toString();
                // A row adds one to the rank only when its points are higher, e.g. "1,000" against
                // "9" gives 1000 > 9; commas are removed before parsing.
                rank += Integer.parseInt(shown.replace(",", "")) > Integer.parseInt(score.replace(",", "")) ? 1 : 0;
                // The last row whose text equals the score is kept.
                row = shown.equals(score) ? i : row;
            }
            assertTrue("score listed", row >= 0);
            View entry = list.getChildAt(row);
            assertEquals(String.valueOf(rank), ((TextView) entry.findViewById(R.id.score_position)).getText().toString());
            ImageView image = entry.findViewById(R.id.score_profile_pic);
            // Before any download runs, the row shows the placeholder for its position.
            assertTrue(shows(image, PLACEHOLDERS[row % 3]));

            downloads.forEach(Runnable::run);
            // Idling delivers the finished downloads' results to the main thread.
            idle();
            assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            entry.performClick();
            // A click on the row shows a toast that reads "Player".
            assertEquals("Player", ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally block stops the server and clears the property even when an assertion
            // fails, so later tests see neither.
            server.stop(0);
            System.clearProperty("facebook.picture.url");
        }
    }

    private static FbScores.ScoreEntry entry(int points) {
        FbScores.ScoreEntry entry = new FbScores.ScoreEntry();
        entry.user = new FbScores.User();
        entry.user.picture = new FbScores.Picture();
        entry.user.picture.data = new FbScores.PictureData();
        // Each entry gets a different URL built from its points; pictured replaces it with a file
        // URI.
        entry.user.picture.data.url = "http://127.0.0.1:1/" + points;
        entry.points = points;
        return entry;
    }

    @Test
    public void scoreAdapterBindsRankPointsAndPlaceholderByPosition() throws IOException {
        // This executor drops every download, so only placeholders can appear in the first half.
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        ScoreAdapter adapter = new ScoreAdapter(position -> { });
        adapter.setScores(Arrays.asList(entry(1234567), entry(5000), entry(999), entry(12)));
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The expected text groups digits by thousands, so 1234567 shows as "1,234,567".
        String[] points = {"1,234,567", "5,000", "999", "12"};
        for (int position = 0; position < 4; position++) {
            ScoreViewHolder holder = (ScoreViewHolder) adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, position);
            // The rank is the position plus 1, so position 0 shows "1 1,234,567".
            assertEquals(position + 1 + " " + points[position], holder.positionView.getText() + " " + holder.pointsView.getText());
            assertTrue(shows(holder.profilePic, PLACEHOLDERS[position % 3]));
        }

        // a row bound again before its download ends keeps the picture of the entry it shows now
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        // The width-8 entry sits at position 0 and the width-4 entry at position 1.
        adapter.setScores(Arrays.asList(pictured(8), pictured(4)));
        ScoreViewHolder row = (ScoreViewHolder) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 1);
        // The first download is the one for position 1, so the row now shows the 4-pixel picture.
        downloads.remove(0).run();
        idle();
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // This runs the width-8 download begun at position 0, after the row has moved back to
        // position 1; the row must ignore it and still show 4 pixels.
        downloads.remove(0).run();
        idle();
        assertEquals(4, ((BitmapDrawable) row.profilePic.getDrawable()).getBitmap().getWidth());
    }

    /**
     * An entry whose picture is a PNG file of the given width.
     */
    private static FbScores.ScoreEntry pictured(int width) throws IOException {
        File png = File.createTempFile("picture", ".png");
        // The temporary file is deleted when the JVM exits.
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB), "png", png);
        FbScores.ScoreEntry entry = entry(width);
        // A file URI lets the download read the picture straight from disk.
        entry.user.picture.data.url = png.toURI().toString();
        return entry;
    }

    @Test
    public void scoresAreListedHighestFirst() {
        logInAs("2", "Second");
        FbScores.postScore(1000);
        logInAs("3", "Third");
        FbScores.postScore(1234567);
        // One idle runs both posts before anything is loaded.
        idle();
        List<String> listed = new ArrayList<>();
        FbScores.loadScores(scores -> scores.forEach(entry -> listed.add(entry.user.name + " " + entry.points)));
        idle();
        int third = listed.indexOf("Third 1234567");
        // If "Second 1000" is missing, indexOf gives -1 and the check fails, so both entries must
        // be listed, in that order; other tests' entries may sit in between.
        assertTrue(listed.toString(), third >= 0 && third < listed.indexOf("Second 1000"));
    }
}
