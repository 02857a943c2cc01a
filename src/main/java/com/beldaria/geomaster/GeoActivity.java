/*
 * Runs the whole game screen: onCreate builds the views, ad providers and leaderboard, and the
 * activity forwards taps, back presses, typed answers and dialog choices to the shared GameModel
 * while implementing GameView so the model can drive every widget back. A round starts from a menu
 * button, which opens a DifficultyDialog whose chosen drawable id returns through onModeChosen as
 * a mode. Dialogs are chained through the single onDismiss: the reward offer reports acceptance or
 * refusal once, and the game-over alert may be followed by a Facebook post dialog before the model
 * is asked to show its menu. The game is resumed only after onTopPanelReady, and ads are stepped
 * and loaded in showMenu.
 */
package com.beldaria.geomaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaria.geomaster.earth.EarthGLESView;
import com.beldaria.geomaster.leaderboad.ScoreAdapter;
import com.beldaria.geomaster.leaderboad.ScoreViewHolder;
import com.beldaria.geomaster.typing.AnswerListener;
import com.beldaria.geomaster.typing.TypedAlternatives;
import com.beldaria.geomaster.typing.TypingAdapter;
import com.beldaria.utils.ads.AdColonyInterstitial;
import com.beldaria.utils.ads.AdColonyRewardedVideo;
import com.beldaria.utils.ads.AdMobInterstitial;
import com.beldaria.utils.ads.AdMobRewardedVideo;
import com.beldaria.utils.ads.AdNetwork;
import com.beldaria.utils.ads.AdProvider;
import com.beldaria.utils.ads.FacebookInterstitial;
import com.beldaria.utils.ads.FacebookNativeAd;
import com.beldaria.utils.ads.FacebookRewardedVideo;
import com.beldaria.utils.ads.ThrottledAd;
import com.beldaria.utils.fb.FbScores;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The one screen: the globe with the game's views over it, the menu, the dialogs and the ads.
 */
public class GeoActivity extends Activity implements GameView, View.OnClickListener, DialogInterface.OnDismissListener,
        DifficultyDialog.DifficultyListener, BaseDialog.RewardConfirmListener, FacebookLoginDialog.LoginDialogListener,
        FacebookPostDialog.PostDialogListener, AnswerListener, ScoreViewHolder.ItemClickListener,
        ThrottledAd.AdVisibilityGate, SwipeRefreshLayout.OnRefreshListener, FbScores.ScoresListener {
    /**
     * Number of country indices, 0 to 254, read by texts(); each prefix used there needs a string
     * resource for every index, or getString throws.
     */
    private static final int COUNTRIES = 255;
    /**
     * Lives at the start of a game; resetQuestion puts the display back to this count.
     */
    private static final int LIVES = 5;
    /**
     * Returns to the menu between two interstitials.
     */
    private static final int INTERSTITIAL_STEPS = 4;
    /**
     * Key in the activity's private preferences for the highest submitted score; read by
     * showFinalScore and raised by submitScore.
     */
    private static final String BEST_SCORE = "best_score";
    /**
     * Sticky immersive flags: the layout runs under hidden status and navigation bars, which
     * reappear on a swipe and hide again by themselves.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Shared model instance; user actions are forwarded to it and it calls back through the
     * GameView methods.
     */
    private GameModel game;
    private EarthGLESView earth;
    private TopPanel topPanel;
    private Quads quads;
    private TypedAlternatives typed;
    private TypingAdapter capitalAdapter, countryAdapter;
    private TextView questionText, countryName, livesText;
    private ImageView questionFlag;
    private View menu, choices, flagChoices, explorerHint, hint, leaderboard;
    /**
     * Answer buttons and flag images by position 0 to 3, taken in onCreate as the first four
     * children of their containers.
     */
    private final Button[] answers = new Button[4];
    private final ImageView[] flags = new ImageView[4];
    private SwipeRefreshLayout leaderboardRefresh;
    private ScoreAdapter scoreAdapter;
    private AdProvider[] interstitials;
    private AdNetwork[] videos;
    private FacebookNativeAd nativeAd;
    /**
     * rewardDialog is the open video offer and pendingDialog the open end-of-game dialog;
     * onDismiss tells them apart by identity.
     */
    private Dialog rewardDialog, pendingDialog;
    /**
     * videoConfirmed keeps the offer's dismissal from also counting as a refusal;
     * resumeOnLeaderboardClose marks a leaderboard opened by the model, whose close button then
     * resumes the game; topPanelReady gates resuming in onResume.
     */
    private boolean videoConfirmed, resumeOnLeaderboardClose, topPanelReady;
    /**
     * Start of the span measured by getTimeSpent, on the uptime clock, which does not advance
     * during deep sleep.
     */
    private long timeBase = SystemClock.uptimeMillis();
    /**
     * lives mirrors the last value passed to updateLives so restoreLife can redraw it; lastScore
     * keeps the final score for the share quote in onPost.
     */
    private int lives = LIVES, lastScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo);
        // The model is obtained before the ads are built because the rewarded-video providers are
        // handed it.
        game = GameModel.getInstance(this);
        earth = findViewById(R.id.earth);
        topPanel = findViewById(R.id.top_panel);
        quads = findViewById(R.id.quads);
        typed = findViewById(R.id.typed);
        questionText = findViewById(R.id.question_text);
        questionFlag = findViewById(R.id.question_flag);
        countryName = findViewById(R.id.country_name);
        livesText = findViewById(R.id.lives_text);
        menu = findViewById(R.id.menu);
        choices = findViewById(R.id.choices);
        flagChoices = findViewById(R.id.flag_choices);
        explorerHint = findViewById(R.id.explorer_hint);
        hint = findViewById(R.id.hint);
        leaderboard = findViewById(R.id.leaderboard);
        // The casts and getChildAt calls require four Button children in the choices container and
        // four ImageView children in the flag container.
        ViewGroup buttons = (ViewGroup) choices, flagButtons = (ViewGroup) flagChoices;
        for (int i = 0; i < 4; i++) {
            answers[i] = (Button) buttons.getChildAt(i);
            flags[i] = (ImageView) flagButtons.getChildAt(i);
            answers[i].setOnClickListener(this);
            flags[i].setOnClickListener(this);
        }
        ViewGroup menuButtons = (ViewGroup) menu;
        // Every direct child of the menu becomes a click target; onClick routes them by view id.
        for (int i = 0; i < menuButtons.getChildCount(); i++) {
            menuButtons.getChildAt(i).setOnClickListener(this);
        }
        hint.setOnClickListener(this);
        findViewById(R.id.leaderboard_close).setOnClickListener(this);
        leaderboardRefresh = findViewById(R.id.leaderboard_refresh);
        leaderboardRefresh.setOnRefreshListener(this);
        RecyclerView list = findViewById(R.id.leaderboard_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        scoreAdapter = new ScoreAdapter(this);
        list.setAdapter(scoreAdapter);

        // Three interstitial providers, stepped in this order by showMenu.
        interstitials = new AdProvider[]{
                new AdMobInterstitial(this, getString(R.string.ad_mob_app_id), getString(R.string.ad_mob_interstitial_id)),
                new AdColonyInterstitial(this, getString(R.string.ad_colony_app_id), true,
                        getString(R.string.ad_colony_interstitial_zone_id), getString(R.string.ad_colony_reward_zone_id)),
                new FacebookInterstitial(this, getString(R.string.facebook_interstitial_placement_id))};
        for (AdProvider ad : interstitials) {
            ad.setInterval(INTERSTITIAL_STEPS);
        }
        // Rewarded videos, searched in this order by isVideoAvailable and showVideoAd; each is
        // handed the model.
        videos = new AdNetwork[]{
                new AdMobRewardedVideo(this, getString(R.string.ad_mob_rewarded_id), game),
                new AdColonyRewardedVideo(this, game, getString(R.string.ad_colony_app_id), false,
                        getString(R.string.ad_colony_reward_zone_id)),
                new FacebookRewardedVideo(this, getString(R.string.facebook_rewarded_placement_id), game)};
        // The native ad fills the menu's ad views and gets this activity as its visibility gate,
        // answered by shouldShowAds.
        nativeAd = new FacebookNativeAd(getString(R.string.facebook_native_placement_id),
                findViewById(R.id.native_ad), findViewById(R.id.native_ad_icon),
                findViewById(R.id.native_ad_title), findViewById(R.id.native_ad_subtitle),
                findViewById(R.id.native_ad_action), findViewById(R.id.native_ad_choices), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        earth.onResume();
        topPanel.onResume();
        // Videos follow the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy.
        for (AdNetwork video : videos) {
            video.resume(this);
        }
        // The first resume comes before the layout; onTopPanelReady resumes the game then.
        if (topPanelReady) {
            game.resumeFromRotationOrBackground(true);
        }
    }

    @Override
    protected void onPause() {
        // GL view and videos are paused before the superclass call, the reverse of their order in
        // onResume.
        earth.onPause();
        for (AdNetwork video : videos) {
            video.pause(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (AdNetwork video : videos) {
            video.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When onBack returns false the default back handling runs.
        if (!game.onBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Marks the top panel ready, so later onResume calls also resume the game, and resumes it now
     * with false where onResume passes true.
     */
    public void onTopPanelReady() {
        topPanelReady = true;
        game.resumeFromRotationOrBackground(false);
    }

    public void onIncrementSuccess() {
        game.scoreIncremented();
    }

    @Override
    public void onClick(View v) {
        // Answer buttons and flag images share one listener; position i is the same in both sets,
        // so the model gets that position and the timer's current second.
        for (int i = 0; i < 4; i++) {
            if (v == answers[i] || v == flags[i]) {
                game.onAnswerClick(i, getTimeRemaining());
                return;
            }
        }
        switch (v.getId()) {
            case R.id.menu_capital:
                // Each difficulty dialog receives the drawable ids of the modes it offers, and the
                // chosen id comes back in onModeChosen; whether a video is loaded is passed along
                // too.
                new DifficultyDialog(this, this, isVideoAvailable(), R.drawable.ic_capital4, R.drawable.ic_typing_capital).show();
                break;
            case R.id.menu_flag:
                new DifficultyDialog(this, this, isVideoAvailable(), R.drawable.ic_flag1, R.drawable.ic_flag4,
                        R.drawable.ic_typing_flag).show();
                break;
            case R.id.menu_border:
                new DifficultyDialog(this, this, isVideoAvailable(), R.drawable.ic_border4, R.drawable.ic_globe,
                        R.drawable.ic_typing_border).show();
                break;
            case R.id.menu_target:
                new DifficultyDialog(this, this, isVideoAvailable(), R.drawable.ic_liberty).show();
                break;
            case R.id.menu_explorer:
                // Explorer skips the dialog: NORMAL difficulty, no bonus, and ic_explorer reaches
                // the default branch of onModeChosen.
                onModeChosen(R.drawable.ic_explorer, false, GameModel.Difficulty.NORMAL);
                break;
            case R.id.menu_leaderboard:
                showLeaderboard(true);
                break;
            case R.id.menu_dyk:
                // A reflection failure while building the dialog is rethrown unchecked.
                try {
                    new DidYouKnowDialog(this).show();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            case R.id.menu_facebook:
                new FacebookLoginDialog(this, this).show();
                break;
            case R.id.menu_rate:
                startActivity(new Intent(Intent.ACTION_VIEW, new MarketUrlProvider().getMarketURI(this)));
                break;
            case R.id.hint:
                // Practice only, while a question waits: typing modes name the answer, BORDER
                // blinks the country, the others mark its button.
                if (game.isHintAllowed() && game.isAwaitingAnswer()) {
                    // A visible keyboard marks a typing mode, and the toast shows the expected
                    // text set by setExpectedCapital or setExpectedCountry.
                    if (typed.getVisibility() == View.VISIBLE) {
                        Toast.makeText(this, typed.getCorrectAlternative(), Toast.LENGTH_SHORT).show();
                    } else if (!game.showHintOnGlobe()) {
                        markChoice(game.getTargetIndex(), R.drawable.glass_transparent_rounded_correct);
                    }
                }
                break;
            case R.id.leaderboard_close:
                // When the model opened the leaderboard, closing calls resumeFromUser instead of
                // hiding it here; when opened from the menu, it is just hidden.
                if (resumeOnLeaderboardClose) {
                    game.resumeFromUser();
                } else {
                    showLeaderboard(false);
                }
                break;
        }
    }

    @Override
    public void onModeChosen(int id, boolean isBonusChosen, GameModel.Difficulty difficulty) {
        GameModel.Mode mode;
        switch (id) {
            case R.drawable.ic_capital4:
                mode = GameModel.Mode.CAPITAL;
                break;
            case R.drawable.ic_typing_capital:
                mode = GameModel.Mode.CAPITAL_TYPING;
                break;
            case R.drawable.ic_flag1:
                mode = GameModel.Mode.FLAG;
                break;
            case R.drawable.ic_flag4:
                mode = GameModel.Mode.FLAG_4;
                break;
            case R.drawable.ic_typing_flag:
                mode = GameModel.Mode.FLAG_TYPING;
                break;
            case R.drawable.ic_border4:
                mode = GameModel.Mode.BORDER_4;
                break;
            case R.drawable.ic_globe:
                mode = GameModel.Mode.BORDER;
                break;
            case R.drawable.ic_typing_border:
                mode = GameModel.Mode.BORDER_TYPING;
                break;
            case R.drawable.ic_liberty:
                mode = GameModel.Mode.TARGET;
                break;
            default:
                mode = GameModel.Mode.EXPLORER;
        }
        // Difficulty and mode are set before onDismiss hands the bonus choice to the model.
        game.setDifficulty(difficulty);
        game.setCurrentMode(mode);
        game.onDismiss(isBonusChosen);
    }

    /**
     * Looks up the string resource named prefix plus index, e.g. "n_" and 12 gives n_12;
     * getIdentifier returns 0 when no such resource exists.
     */
    private int stringId(String prefix, int index) {
        return getResources().getIdentifier(prefix + index, "string", getPackageName());
    }

    /**
     * Resolves that name to text; a missing resource makes getString throw.
     */
    private String text(String prefix, int index) {
        return getString(stringId(prefix, index));
    }

    /**
     * All COUNTRIES strings for a prefix in index order, so a list position equals its country
     * index.
     */
    private List<String> texts(String prefix) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < COUNTRIES; i++) {
            all.add(text(prefix, i));
        }
        return all;
    }

    /**
     * Flags are placeholders: one shape, told apart by a colour per country.
     */
    private static int flagColor(int country) {
        // Hue steps about 137.5 degrees per index, saturation cycles 1, 0.7, 0.4 with index mod 3,
        // and value is 1 or 0.65 by parity; country 2 gives hue 275.016, saturation 0.4, value 1.
        return Color.HSVToColor(new float[]{country * 137.508f % 360, 1f - country % 3 * 0.3f, 1f - country % 2 * 0.35f});
    }

    private View[] choiceButtons() {
        // Visible flag images take precedence over answer buttons, so marks land on whichever set
        // is on screen.
        return flagChoices.getVisibility() == View.VISIBLE ? flags : answers;
    }

    private void markChoice(int position, int background) {
        // Negative positions mean no button and are ignored.
        if (position >= 0) {
            choiceButtons()[position].setBackgroundResource(background);
        }
    }

    private static void setVisible(View view, boolean visible) {
        // Hidden views use GONE and free their layout space, unlike the INVISIBLE used by
        // setStatusVisible, which keeps the status row's place.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMenu() {
        // Stops at the first provider whose onStep returns true, so the providers after it are not
        // stepped on this call.
        for (AdProvider ad : interstitials) {
            if (ad.onStep()) {
                break;
            }
        }
        // Any rewarded video not loaded starts loading here, so one may be ready by the next
        // offer.
        for (AdNetwork video : videos) {
            if (!video.isLoaded()) {
                video.load();
            }
        }
    }

    @Override
    public void setPaused(boolean paused) {
        // The menu shows exactly while paused; the hint button only while playing and only when
        // the model allows hints.
        setVisible(menu, paused);
        setVisible(hint, !paused && game.isHintAllowed());
        if (paused) {
            // The native ad may refresh when the menu appears and is hidden when play resumes.
            nativeAd.refreshIfDue();
        } else {
            nativeAd.hide();
        }
    }

    @Override
    public boolean shouldShowAds() {
        // Ads may show only while the menu is on screen.
        return menu.getVisibility() == View.VISIBLE;
    }

    @Override
    public void resetQuestion() {
        // Resets the display for a new game; lives go back to LIVES through updateLives so the
        // lives field matches the text.
        topPanel.cancelScoreAnimation();
        topPanel.hideTimer();
        topPanel.resetScore();
        quads.resetQuads();
        updateLives(LIVES, 0);
        resetChoices();
        resetFlagChoices();
        typed.clearSelection();
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // SYSTEM_UI_FLAG_VISIBLE clears all the IMMERSIVE flags at once.
        getWindow().getDecorView().setSystemUiVisibility(fullscreen ? IMMERSIVE : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void setStatusVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        topPanel.setVisibility(visibility);
        quads.setVisibility(visibility);
        livesText.setVisibility(visibility);
    }

    @Override
    public long getTimeSpent(boolean reset) {
        // Example: base 1000 and now 4500 return 3500; with reset, the next call counts from 4500.
        long now = SystemClock.uptimeMillis();
        long spent = now - timeBase;
        if (reset) {
            timeBase = now;
        }
        return spent;
    }

    @Override
    public void setQuestionVisible(boolean visible) {
        setVisible(questionText, visible);
    }

    @Override
    public void setQuestionCountry(int country) {
        // The resource id is passed, so the text follows the device language; index 7 shows n_7.
        questionText.setText(stringId("n_", country));
    }

    @Override
    public void setQuestionFlagVisible(boolean visible) {
        setVisible(questionFlag, visible);
    }

    @Override
    public void setQuestionFlag(int country) {
        // The question flag is the same tinted shape as the choices, coloured by flagColor.
        questionFlag.setColorFilter(flagColor(country));
    }

    @Override
    public void setChoicesVisible(boolean visible) {
        setVisible(choices, visible);
    }

    @Override
    public void showCapitalChoices(int a, int b, int c, int d, int target) {
        // Buttons 0 to 3 show capitals c_a to c_d in argument order.
        showChoices("c_", a, b, c, d);
    }

    @Override
    public void showNameChoices(int a, int b, int c, int d) {
        showChoices("n_", a, b, c, d);
    }

    /**
     * Reads exactly four indices; a shorter array would throw.
     */
    private void showChoices(String prefix, int... countries) {
        for (int i = 0; i < 4; i++) {
            answers[i].setText(stringId(prefix, countries[i]));
        }
    }

    @Override
    public void setFlagChoicesVisible(boolean visible) {
        setVisible(flagChoices, visible);
    }

    @Override
    public void showFlagChoices(int a, int b, int c, int d) {
        int[] countries = {a, b, c, d};
        for (int i = 0; i < 4; i++) {
            flags[i].setColorFilter(flagColor(countries[i]));
        }
    }

    @Override
    public void resetChoices() {
        // The neutral background clears any correct or wrong mark left by markChoice.
        for (Button answer : answers) {
            answer.setBackgroundResource(R.drawable.glass_transparent_rounded_neutral);
        }
    }

    @Override
    public void resetFlagChoices() {
        for (ImageView flag : flags) {
            flag.setBackgroundResource(R.drawable.glass_transparent_rounded_neutral);
        }
    }

    @Override
    public void showCorrectAnswer(int position) {
        // Besides the button, the current quad in the progress row records the result.
        markChoice(position, R.drawable.glass_transparent_rounded_correct);
        quads.setCurrentQuadStatus(true);
    }

    @Override
    public void showWrongAnswer(int tapped, int target) {
        // The wrong mark goes on first and the correct one second, so when both are the same
        // position, the correct mark remains.
        markChoice(tapped, R.drawable.glass_transparent_rounded_wrong);
        markChoice(target, R.drawable.glass_transparent_rounded_correct);
        quads.setCurrentQuadStatus(false);
    }

    @Override
    public void restoreLife() {
        // Clears the last quad's result and redraws the stored lives count.
        quads.resetLastQuad();
        updateLives(lives, 0);
    }

    @Override
    public void startTimer() {
        topPanel.startTimer();
    }

    @Override
    public void stopTimer() {
        topPanel.stopTimer();
    }

    @Override
    public int getTimeRemaining() {
        return topPanel.getCurrentSecond();
    }

    @Override
    public void updateStatus(int score, int level, int streak) {
        topPanel.showTimer(score, level, streak);
    }

    @Override
    public void showScoreIncrement(int score, int gain) {
        topPanel.incrementScore(score, gain);
    }

    @Override
    public void updateLives(int lives, int score) {
        this.lives = lives;
        livesText.setText(getString(R.string.lives, lives));
    }

    @Override
    public void showLevel(int level) {
        // The toast shows level + 1, so level 0 reads as 1.
        Toast.makeText(this, getString(R.string.level_up, level + 1), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCountryNameVisible(boolean visible) {
        setVisible(countryName, visible);
    }

    @Override
    public void showCountryName(int country) {
        countryName.setText(stringId("n_", country));
    }

    @Override
    public void setTargetCountry(int target) {
        // Uses the target_ strings, not the n_ names, in the same label that showCountryName
        // fills.
        countryName.setText(stringId("target_", target));
    }

    @Override
    public void setExplorerVisible(boolean visible) {
        setVisible(explorerHint, visible);
        // the explorer's hint is its label, not the Hint button
        if (visible) {
            setVisible(hint, false);
        }
    }

    @Override
    public void showCapitalKeyboard() {
        // The adapter over all capitals is built on first use and then reused, since texts()
        // resolves every resource.
        if (capitalAdapter == null) {
            capitalAdapter = new TypingAdapter(texts("c_"), this);
        }
        typed.setAdapter(capitalAdapter);
    }

    @Override
    public void showCountryKeyboard() {
        // Same lazy build for the country names.
        if (countryAdapter == null) {
            countryAdapter = new TypingAdapter(texts("n_"), this);
        }
        typed.setAdapter(countryAdapter);
    }

    @Override
    public void setKeyboardVisible(boolean visible) {
        setVisible(typed, visible);
    }

    @Override
    public void setExpectedCapital(int country) {
        // Sets the text the typing widget holds as correct; the hint toast shows the same text.
        typed.setCorrectAlternative(text("c_", country));
    }

    @Override
    public void setExpectedCountry(int country) {
        typed.setCorrectAlternative(text("n_", country));
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        typed.setTypingEnabled(enabled);
    }

    @Override
    public void clearInput() {
        typed.clearSelection();
    }

    @Override
    public void onAnswerChecked(boolean correct) {
        // The typing widget's verdict goes straight to the model.
        game.submitTypedAnswer(correct);
    }

    @Override
    public boolean isVideoAvailable() {
        for (AdNetwork video : videos) {
            if (video.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showVideoAd() {
        // Plays from the first loaded network in creation order; does nothing when none is loaded.
        for (AdNetwork video : videos) {
            if (video.isLoaded()) {
                video.show();
                return;
            }
        }
    }

    @Override
    public void showVideoOffer() {
        // Cleared for each offer so an earlier confirm cannot suppress this offer's refusal.
        videoConfirmed = false;
        rewardDialog = new RewardDialog(this, this);
        rewardDialog.setOnDismissListener(this);
        rewardDialog.show();
    }

    @Override
    public void onConfirm() {
        // Set before the model is told, so a later dismissal of the dialog sends no refusal from
        // onDismiss.
        videoConfirmed = true;
        game.onDismiss(true);
    }

    @Override
    public void dismissVideoOffer() {
        if (rewardDialog != null) {
            // The field is cleared before dismiss so onDismiss no longer matches this dialog and
            // reports no refusal.
            Dialog dialog = rewardDialog;
            rewardDialog = null;
            dialog.dismiss();
        }
    }

    @Override
    public boolean hasPendingDialog() {
        return pendingDialog != null;
    }

    @Override
    public void showFinalScore(int score) {
        // Keeps the score for onPost and shows it next to the stored best.
        lastScore = score;
        String best = TopPanel.scoreFormat.format(getPreferences(MODE_PRIVATE).getInt(BEST_SCORE, 0));
        // OK has no handler; closing by any route reaches onDismiss.
        pendingDialog = new AlertDialog.Builder(this).setTitle(R.string.game_over)
                .setMessage(getString(R.string.score, TopPanel.scoreFormat.format(score)) + "\n" + getString(R.string.best_score, best))
                .setPositiveButton(android.R.string.ok, null).create();
        pendingDialog.setOnDismissListener(this);
        pendingDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == rewardDialog) {
            // closed without the video: the offer is declined, once
            rewardDialog = null;
            if (!videoConfirmed) {
                game.onDismiss(false);
            }
        } else if (dialog == pendingDialog) {
            // When the closing dialog is an AlertDialog and a Facebook token exists, a post dialog
            // takes its place in pendingDialog with this same listener; otherwise pendingDialog is
            // cleared, so hasPendingDialog turns false, and the model shows its menu.
            if (dialog instanceof AlertDialog && AccessToken.getCurrentAccessToken() != null) {
                pendingDialog = new FacebookPostDialog(this, this);
                pendingDialog.setOnDismissListener(this);
                pendingDialog.show();
            } else {
                pendingDialog = null;
                game.showPendingMenu();
            }
        }
    }

    @Override
    public void submitScore(int score, boolean perfect, GameModel.Mode mode) {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Only a higher score replaces the best: stored 900 and score 850 keep 900, while 1200
        // stores 1200.
        if (score > preferences.getInt(BEST_SCORE, 0)) {
            preferences.edit().putInt(BEST_SCORE, score).apply();
        }
        // The score is posted only while a Facebook token exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            FbScores.postScore(score);
        }
    }

    @Override
    public void onPost() {
        // Shares the store link, quoting lastScore from showFinalScore.
        ShareDialog.show(this, new ShareLinkContent.Builder().setContentUrl(new MarketUrlProvider().getMarketURI(this))
                .setQuote(getString(R.string.score, TopPanel.scoreFormat.format(lastScore))).build());
    }

    @Override
    public void onInvite() {
        ShareDialog.show(this, new ShareLinkContent.Builder().setContentUrl(new MarketUrlProvider().getMarketURI(this)).build());
    }

    @Override
    public void onLoginToggle(boolean logIn) {
        if (logIn) {
            // A true argument logs in with publish permission; false logs out.
            LoginManager.getInstance().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
        } else {
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void setLeaderboardVisible(boolean visible) {
        // Records that the model opened or closed the leaderboard, which decides what the close
        // button does in onClick.
        resumeOnLeaderboardClose = visible;
        showLeaderboard(visible);
    }

    private void showLeaderboard(boolean visible) {
        setVisible(leaderboard, visible);
        // Each time it is shown, a fresh score load starts.
        if (visible) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until onScoresLoaded delivers the list.
        leaderboardRefresh.setRefreshing(true);
        FbScores.loadScores(this);
    }

    @Override
    public void onScoresLoaded(List<FbScores.ScoreEntry> scores) {
        scoreAdapter.setScores(scores);
        leaderboardRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored; other positions toast that entry's name.
        if (position >= 0) {
            Toast.makeText(this, scoreAdapter.getName(position), Toast.LENGTH_SHORT).show();
        }
    }
}
