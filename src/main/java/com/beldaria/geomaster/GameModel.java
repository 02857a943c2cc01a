/*
 * Runs a country quiz as one shared instance between GameView and the EarthModel globe, taking the
 * globe's callbacks and the rewarded-video events. A game has up to 10 levels of 4 stages:
 * advanceStage steps the level and stage counters, and countryAt maps a choice slot 0-3 to a
 * country index from the LevelData rows picked when the mode starts. nextStageTask opens each
 * question, often after a globe flight. The answer paths check and clear awaitingAnswer before
 * reaching handleCorrectAnswer or handleWrongAnswer, which lead to the next stage being posted on
 * the Handler. stopGameTask ends the game when lives run out, level 10 is reached or back is
 * pressed.
 */
package com.beldaria.geomaster;

import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.beldaria.geomaster.earth.EarthModel;
import com.beldaria.utils.ads.AdNetwork;

import java.util.Locale;

/**
 * Facade for the game logic that acts as intermediary between the activity
 * and the model components, such as the Earth.
 */
@SuppressWarnings({"unused", "ForLoopReplaceableByForEach"})
public class GameModel implements EarthModel.EarthListener, AdNetwork.AdEventListener {

    // Single shared instance, created by the first getInstance call, so game state outlives any
    // one view that getInstance swaps in.
    public static GameModel instance;
    private static final String TAG = GameModel.class.getCanonicalName();
    private EarthModel globe;
    private GameView view;
    // Country-index rows for the whole game, four per level: row levelIndex*4+i is row i of that
    // level. startCurrentMode fills it from LevelData, as given for EXPERT or through
    // shuffleAndDivide otherwise.
    private short[][] stageRounds;
    // Shuffled positions for the current level's four rows: stageQuestions[r][k] is the position
    // in row r that choice slot k shows. advanceStage rebuilds all four entries at each new level.
    private short[][] stageQuestions;
    // Permutation of 0-3 telling which of the level's rows each stage uses, so stages do not
    // follow row order; renewed at each new level.
    private short[] stageOrder;

    // PRACTICE skips the timer and status updates and never submits a score. EXPERT takes
    // LevelData's expert rows without shuffleAndDivide and is the only difficulty that can set the
    // perfect-run flag in stopGameTask.
    public enum Difficulty {
        NORMAL, EXPERT, PRACTICE
    }

    // MENU and EXPLORER are unscored. Among the quiz modes, CAPITAL, FLAG, FLAG_4 and BORDER_4 are
    // answered by a choice slot, the _TYPING modes through submitTypedAnswer, BORDER by tapping a
    // country and TARGET by hovering a point on the globe.
    public enum Mode {
        MENU,
        CAPITAL,
        FLAG,
        FLAG_4,
        BORDER_4,
        BORDER,
        TARGET,
        CAPITAL_TYPING,
        FLAG_TYPING,
        BORDER_TYPING,
        MASTER,
        EXPLORER
    }

    // Lives for the current game. Each wrong answer that a rewarded video does not rescue takes
    // one, and advanceStage ends the game once it is 0 or less. Only the menu start resets it to
    // 5.
    private int livesLeft = 5;
    // Score multiplier. It starts at 1, grows by one after each correct answer and drops back to 1
    // after a wrong one. A reward earned before the first question starts it at 3.
    private int streak;
    // levelIndex -1 with stageIndex 3 is the not-started pair: the first advanceStage lifts
    // stageIndex to 4, which wraps to level 0 stage 0. Several methods test this exact pair to
    // tell whether a game has begun.
    private int levelIndex = -1;
    private int stageIndex = 3;
    private Difficulty difficulty;
    private Mode mode = Mode.MENU;
    // finalScore is the score captured when the end is decided (back press, no lives, level 10).
    // stopGameTask submits it after the menu reset has already queued behind it.
    private int score, finalScore;
    // targetIndex is the choice slot 0-3 that holds the answer, rolled afresh for each stage.
    // countryIndex is the last vertex reported to onVertexSelected, where -1 means none.
    private short targetIndex, countryIndex;
    private short hoveredIndex = -1;
    private Handler handler;
    private boolean canExit;
    private long timeSpent;
    // Serializes the resume rebuild with the answer handlers that change lives, streak and score.
    private final Object lock = new Object();
    // Set while a question is open. The answer paths clear it before scoring, so a second tap or a
    // late globe callback cannot score the same question twice.
    private boolean awaitingAnswer = true;
    // Set on every mode choice and cleared by the first wrong answer, so a video offer can appear
    // at most once per mode choice.
    private boolean videoOfferPending;
    // Set when the fly-out to the menu finishes while a dialog is still showing; showPendingMenu
    // later applies the deferred pause.
    private boolean pendingMenu;
    // Set while the user is away from the app through a rewarded video. onClosed then does not
    // continue the game; resumeFromUser does it on return.
    private boolean leftForVideoAd;
    // Set by onRewarded and consumed by continueGameAfterVideo to choose between keeping the life
    // and taking it.
    private boolean rewarded;

    // Registers as the globe's listener, so its selection and animation callbacks arrive here. The
    // no-argument Handler binds to the Looper of the creating thread: the instance must be built
    // on a thread with a Looper, and every posted task runs there.
    private GameModel(EarthModel globe) {
        super();
        handler = new Handler();
        streak = 1;
        stageQuestions = new short[4][];
        this.globe = globe;
        this.globe.setListener(this);
    }

    // Creates the instance on the first call and, on every call, points it at the given view.
    // Callbacks then reach the newest view while levels, score and lives carry over.
    static GameModel getInstance(GameView view) {
        Log.d(TAG, "getInstance: ");
        if (instance == null) {
            instance = new GameModel(EarthModel.getInstance());
        }
        if (instance.view != null) {
            instance.view = view;
        } else {
            instance.view = view;
        }
        return instance;
    }

    // Fills 0..count-1, then swaps each position i with a random position p in [0, count), which
    // yields a permutation; count 0 gives an empty array. Example for count 4: from 0,1,2,3, if
    // i=0 draws p=2 the array becomes 2,1,0,3, and i=1..3 continue the same way.
    static short[] shuffledIndices(short count) {
        Log.d(TAG, "shuffledIndexFunction: ");
        short[] indices = new short[count];
        for (short i = 0; i < count; i++) {
            indices[i] = i;
        }

        short p, t;
        for (int i = 0; i < count; i++) {
            // Math.random() is below 1, so p stays within 0..count-1.
            p = (short) (Math.random() * count);
            t = indices[i];
            indices[i] = indices[p];
            indices[p] = t;
        }
        return indices;
    }

    // Trail of markers for crash reports: [MODE] on a mode choice, [@+] or [@-] on resume, C or W
    // for an answer and [level-stage,target] for each stage. It grows until the menu clears it.
    private String navHistory = "";

    private void appendHistory(String s) {
        navHistory += s;
        // Sends the whole trail as a Crashlytics custom key after each change, so a crash report
        // carries the latest sequence.
        Crashlytics.setString("navHistory", navHistory);
    }

    private void clearHistory() {
        navHistory = "";
        Crashlytics.setString("navHistory", navHistory);
    }

    // Rebuilds the UI for the current mode after the view is recreated or the app comes back. When
    // the globe is idle, the open question is redrawn from targetIndex and countryAt. While it is
    // animating, only fullscreen, status, pause and keyboard are restored. resumedFromBackground
    // only changes the getTimeSpent flag of the typing modes.
    void resumeFromRotationOrBackground(boolean resumedFromBackground) {
        synchronized (lock) {
            Log.d(TAG, "resumeFromRotationOrBackground: ");
            // Keeps the leaderboard showing while the user is still away in a rewarded video.
            view.setLeaderboardVisible(leftForVideoAd);
            if (!globe.isAnimating()) {
                appendHistory("[@+]");
                if (mode == Mode.MENU) {
                    globe.resetView();

                    globe.setZoomed(false);

                    timeSpent = view.getTimeSpent(false);

                } else if (mode == Mode.EXPLORER) {
                    // for mode portrait/landscape

                    view.setPaused(false);
                    view.setExplorerVisible(true);

                    view.getTimeSpent(true);

                    // countryIndex -1 means nothing was selected, so the name panel stays hidden.
                    if (countryIndex >= 0) {
                        view.setCountryNameVisible(true);
                        view.showCountryName(countryIndex);
                    } else {
                        view.setCountryNameVisible(false);
                    }

                } else if (levelIndex == -1) {
                    // a mode is chosen but its first question has not been asked yet; nothing to
                    // restore

                } else {
                    // Each case re-derives the question from targetIndex and countryAt, so it
                    // relies on stageRounds, stageOrder and stageQuestions still describing the
                    // open stage.
                    switch (mode) {
                        case CAPITAL:
                            view.setPaused(false);

                            view.setFullscreen(difficulty != Difficulty.PRACTICE);

                            timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);

                            view.setStatusVisible(true);

                            view.setQuestionCountry(countryAt(targetIndex));
                            view.showCapitalChoices(countryAt(0), countryAt(1), countryAt(2), countryAt(3), targetIndex);

                            view.setQuestionVisible(true);
                            view.setChoicesVisible(true);
                            break;
                        case CAPITAL_TYPING:
                            view.setPaused(false);

                            view.setFullscreen(difficulty != Difficulty.PRACTICE);

                            // Typing modes pass true only in PRACTICE after a return from
                            // background, while startCurrentMode tests portrait mode for the same
                            // flag.
                            timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE && resumedFromBackground);

                            view.setStatusVisible(true);

                            view.showCapitalKeyboard();
                            view.setKeyboardVisible(true);
                            view.setQuestionCountry(countryAt(targetIndex));
                            view.setExpectedCapital(countryAt(targetIndex));
                            view.setQuestionVisible(true);
                            // An answered question stays closed: input is enabled only if
                            // awaitingAnswer is still set.
                            view.setInputEnabled(awaitingAnswer);
                            break;
                        case BORDER_4:
                            view.setPaused(false);

                            view.setFullscreen(difficulty != Difficulty.PRACTICE);

                            timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);
                            view.setStatusVisible(true);
                            view.showNameChoices(countryAt(0), countryAt(1), countryAt(2), countryAt(3));
                            view.setChoicesVisible(true);
                            break;
                        case BORDER_TYPING:
                            view.setPaused(false);

                            view.setFullscreen(difficulty != Difficulty.PRACTICE);

                            timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE && resumedFromBackground);

                            view.setStatusVisible(true);

                            view.showCountryKeyboard();
                            view.setKeyboardVisible(true);
                            view.setExpectedCountry(countryAt(targetIndex));
                            view.setInputEnabled(awaitingAnswer);
                            break;
                        case FLAG:
                            view.setPaused(false);

                            view.setFullscreen(difficulty != Difficulty.PRACTICE);

                            timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);

                            view.setStatusVisible(true);

                            view.setQuestionFlag(countryAt(targetIndex));
                            view.showNameChoices(countryAt(0), countryAt(1), countryAt(2), countryAt(3));
                            view.setQuestionFlagVisible(true);
                            view.setChoicesVisible(true);
                            break;
                        case FLAG_TYPING:
                            view.setPaused(false);

                            view.setFullscreen(difficulty != Difficulty.PRACTICE);

                            timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE && resumedFromBackground);

                            view.setStatusVisible(true);

                            view.showCountryKeyboard();
                            view.setKeyboardVisible(true);
                            view.setQuestionFlag(countryAt(targetIndex));
                            view.setExpectedCountry(countryAt(targetIndex));
                            view.setQuestionFlagVisible(true);
                            view.setInputEnabled(awaitingAnswer);
                            break;
                        case FLAG_4:
                            view.setPaused(false);

                            view.setFullscreen(difficulty != Difficulty.PRACTICE);

                            timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);

                            view.setStatusVisible(true);

                            view.setQuestionCountry(countryAt(targetIndex));
                            view.setFlagChoicesVisible(true);
                            view.setQuestionVisible(true);
                            view.showFlagChoices(countryAt(0), countryAt(1), countryAt(2), countryAt(3));
                            break;
                        case BORDER:
                            view.setPaused(false);

                            view.setFullscreen(difficulty != Difficulty.PRACTICE);

                            timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);

                            view.setStatusVisible(true);

                            view.setCountryNameVisible(false);
                            view.setQuestionVisible(false);

                            // Replays the question set-up of nextStageTask without touching
                            // awaitingAnswer, so a question already answered is not reopened.
                            globe.clearHighlights();

                            globe.showBorders(countryAt(targetIndex));
                            globe.setHighlightBlinking(false);
                            globe.setBordersVisible(false);
                            globe.setSelectable(true);

                            view.showCountryName(countryAt(targetIndex));
                            view.setCountryNameVisible(true);
                            globe.redraw();
                            break;
                        case TARGET:
                            view.setPaused(false);

                            view.setFullscreen(difficulty != Difficulty.PRACTICE);

                            timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);

                            view.setStatusVisible(true);

                            view.setCountryNameVisible(false);
                            // Like BORDER, the target is shown again but awaitingAnswer keeps its
                            // value.
                            globe.clearTarget();
                            view.setTargetCountry(countryAt(targetIndex));
                            view.setCountryNameVisible(true);
                            globe.setSelectable(true);
                            break;
                    }

                }
            } else {
                // The globe is mid-flight, so question widgets are left alone and only the screen
                // chrome comes back.
                appendHistory("[@-]");
                switch (mode) {
                    case CAPITAL:
                    case FLAG_4:
                    case BORDER_4:
                    case FLAG:
                    case TARGET:

                        view.setFullscreen(difficulty != Difficulty.PRACTICE);

                        timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);
                        view.setStatusVisible(true);
                        view.setPaused(false);
                        break;

                    case FLAG_TYPING:
                    case BORDER_TYPING:

                        view.setFullscreen(difficulty != Difficulty.PRACTICE);

                        timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE && resumedFromBackground);
                        view.setStatusVisible(true);
                        view.setPaused(false);
                        view.setKeyboardVisible(true);

                        view.showCountryKeyboard();
                        break;
                    case CAPITAL_TYPING:

                        view.setFullscreen(difficulty != Difficulty.PRACTICE);

                        timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE && resumedFromBackground);
                        view.setStatusVisible(true);
                        view.setPaused(false);
                        view.setKeyboardVisible(true);
                        view.showCapitalKeyboard();
                        break;
                    case MENU:
                        timeSpent = view.getTimeSpent(false);
                        break;
                    case EXPLORER:
                        timeSpent = view.getTimeSpent(true);
                        view.setPaused(false);
                        view.setExplorerVisible(true);
                        break;
                }
            }
        }
    }

    // Only MENU starts at once. Any other mode is just recorded; this class starts it from
    // onDismiss or continueGameAfterVideo, and only while the counters hold the not-started pair.
    void setCurrentMode(Mode mode) {
        Log.d(TAG, "setCurrentMode: " + mode.name());

        appendHistory("[" + mode.name() + "]");

        // Re-arms the single video offer for the newly chosen mode.
        videoOfferPending = true;

        this.mode = mode;
        if (mode == Mode.MENU) {
            // Returning to the menu empties the trail, dropping the marker just appended.
            clearHistory();
            startCurrentMode();
        }
    }

    // EXPLORER always allows hints. The choice modes and BORDER allow them only in PRACTICE, and
    // the typing modes also need the globe in portrait mode. TARGET, MENU and MASTER get false.
    public boolean isHintAllowed() {
        switch (mode) {
            case EXPLORER:
                return true;
            case CAPITAL_TYPING:
            case FLAG_TYPING:
            case BORDER_TYPING:
                return difficulty == Difficulty.PRACTICE && globe.isPortraitMode();
            case CAPITAL:
            case FLAG_4:
            case BORDER_4:
            case FLAG:
            case BORDER:
                return difficulty == Difficulty.PRACTICE;
            default:
                return false;
        }
    }

    // Sets up the view and globe for the current mode and starts its first stage, either by
    // posting nextStageTask or through a globe flight whose end posts it. The scheduled stage is
    // removed first, so one queued in the previous mode cannot fire in this one. The quiz modes
    // that switch on difficulty need it set: a null difficulty there throws NullPointerException.
    private void startCurrentMode() {
        Log.d(TAG, "startCurrentMode: " + mode.name());

        handler.removeCallbacks(nextStageTask);
        view.resetQuestion();
        awaitingAnswer = false;

        switch (mode) {
            case CAPITAL:
                // EXPERT uses the fixed expert rows; NORMAL and PRACTICE rebuild four rows of four
                // from each level's group.
                switch (difficulty) {
                    case EXPERT:
                        stageRounds = LevelData.expertGroups;
                        break;
                    default:
                        stageRounds = shuffleAndDivide(LevelData.normalGroups);
                }

                view.setFlagChoicesVisible(false);

                view.setFullscreen(difficulty != Difficulty.PRACTICE);

                timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);
                view.setStatusVisible(true);
                view.setPaused(false);

                view.setCountryNameVisible(false);
                view.setQuestionFlagVisible(false);
                globe.setSelectable(false);

                view.setExplorerVisible(false);

                globe.clearHighlights();
                globe.setSelectable(false);
                globe.setRotating(true);

                // Posted rather than run, so the stage opens after this call has returned on the
                // Handler's thread.
                handler.post(nextStageTask);
                break;
            case CAPITAL_TYPING:
                switch (difficulty) {
                    case EXPERT:
                        stageRounds = LevelData.expertGroups;
                        break;
                    default:
                        stageRounds = shuffleAndDivide(LevelData.normalGroups);
                }

                view.setFlagChoicesVisible(false);

                view.setFullscreen(difficulty != Difficulty.PRACTICE);

                // Typing modes pass true only in PRACTICE with the globe in portrait mode, the
                // same test isHintAllowed makes.
                timeSpent = view.getTimeSpent(
                        difficulty == Difficulty.PRACTICE && globe.isPortraitMode());
                view.setStatusVisible(true);
                view.setPaused(false);

                view.setCountryNameVisible(false);
                view.setQuestionFlagVisible(false);
                globe.setSelectable(false);

                view.showCapitalKeyboard();
                view.setKeyboardVisible(true);

                view.setExplorerVisible(false);

                globe.clearHighlights();
                globe.setSelectable(false);
                globe.setRotating(true);

                handler.post(nextStageTask);
                break;
            case BORDER_4:
                switch (difficulty) {
                    case EXPERT:
                        stageRounds = LevelData.expertBorders;
                        break;
                    default:
                        stageRounds = shuffleAndDivide(LevelData.normalBorders);
                }

                view.setQuestionFlagVisible(false);
                view.setChoicesVisible(false);
                view.setFlagChoicesVisible(false);

                view.setFullscreen(difficulty != Difficulty.PRACTICE);

                timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);
                view.setStatusVisible(true);
                view.setPaused(false);

                view.setCountryNameVisible(false);
                globe.setSelectable(false);

                view.setExplorerVisible(false);

                globe.clearHighlights();
                globe.setSelectable(false);
                globe.setRotating(true);

                handler.post(nextStageTask);
                break;

            case BORDER_TYPING:
                switch (difficulty) {
                    case EXPERT:
                        stageRounds = LevelData.expertBorders;
                        break;
                    default:
                        stageRounds = shuffleAndDivide(LevelData.normalBorders);
                }

                view.setQuestionFlagVisible(false);
                view.setChoicesVisible(false);
                view.setFlagChoicesVisible(false);

                view.setFullscreen(difficulty != Difficulty.PRACTICE);

                timeSpent = view.getTimeSpent(
                        difficulty == Difficulty.PRACTICE && globe.isPortraitMode());
                view.setStatusVisible(true);
                view.setPaused(false);

                view.setCountryNameVisible(false);
                globe.setSelectable(false);
                view.showCountryKeyboard();
                view.setKeyboardVisible(true);

                view.setExplorerVisible(false);

                globe.clearHighlights();
                globe.setSelectable(false);
                globe.setRotating(true);

                handler.post(nextStageTask);
                break;
            case FLAG:
                switch (difficulty) {
                    case EXPERT:
                        stageRounds = LevelData.expertGroups;
                        break;
                    default:
                        stageRounds = shuffleAndDivide(LevelData.normalGroups);
                }

                view.setQuestionVisible(false);
                view.setFlagChoicesVisible(false);

                view.setExplorerVisible(false);

                view.setFullscreen(difficulty != Difficulty.PRACTICE);

                timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);
                view.setStatusVisible(true);
                view.setPaused(false);

                view.setCountryNameVisible(false);
                globe.clearHighlights();
                globe.setSelectable(false);

                globe.flyToStart(false);

                // the first stage is posted once the globe flight finishes
                break;
            case FLAG_TYPING:
                switch (difficulty) {
                    case EXPERT:
                        stageRounds = LevelData.expertGroups;
                        break;
                    default:
                        stageRounds = shuffleAndDivide(LevelData.normalGroups);
                }

                view.setExplorerVisible(false);

                view.setQuestionVisible(false);

                view.setFullscreen(difficulty != Difficulty.PRACTICE);

                timeSpent = view.getTimeSpent(
                        difficulty == Difficulty.PRACTICE && globe.isPortraitMode());
                view.setStatusVisible(true);
                view.setPaused(false);

                view.setCountryNameVisible(false);

                view.showCountryKeyboard();
                view.setKeyboardVisible(true);

                globe.clearHighlights();
                globe.setSelectable(false);

                globe.flyToStart(false);
                break;

            case FLAG_4:
                switch (difficulty) {
                    case EXPERT:
                        stageRounds = LevelData.expertGroups;
                        break;
                    default:
                        stageRounds = shuffleAndDivide(LevelData.normalGroups);
                }

                view.setExplorerVisible(false);
                view.setQuestionFlagVisible(false);
                view.setChoicesVisible(false);

                view.setFullscreen(difficulty != Difficulty.PRACTICE);

                timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);
                view.setStatusVisible(true);
                view.setPaused(false);

                view.setCountryNameVisible(false);
                globe.clearHighlights();
                globe.setSelectable(false);

                globe.flyToStart(false);
                break;
            case BORDER:
                switch (difficulty) {
                    case EXPERT:
                        stageRounds = LevelData.expertBorders;
                        break;
                    default:
                        stageRounds = shuffleAndDivide(LevelData.normalBorders);
                }

                view.setQuestionVisible(false);

                view.setQuestionFlagVisible(false);
                view.setChoicesVisible(false);
                view.setFlagChoicesVisible(false);

                view.setFullscreen(difficulty != Difficulty.PRACTICE);

                timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);
                view.setStatusVisible(true);
                view.setPaused(false);

                view.setCountryNameVisible(false);
                globe.redraw();
                globe.setSelectable(true);

                view.setExplorerVisible(false);

                globe.setSelectable(false);

                handler.post(nextStageTask);
                break;
            case TARGET:
                // TARGET shuffles its groups for every difficulty and posts no stage here; in this
                // mode stages are posted from onAnimationFinished.
                stageRounds = shuffleAndDivide(LevelData.targetGroups);

                view.setQuestionVisible(false);
                view.setQuestionFlagVisible(false);
                view.setChoicesVisible(false);
                view.setFlagChoicesVisible(false);

                view.setFullscreen(difficulty != Difficulty.PRACTICE);

                timeSpent = view.getTimeSpent(difficulty == Difficulty.PRACTICE);
                view.setStatusVisible(true);
                view.setPaused(false);

                view.setExplorerVisible(false);

                awaitingAnswer = false;
                globe.setTargetMode(true);
                globe.setLabelsVisible(false);
                break;
            case EXPLORER:
                timeSpent = view.getTimeSpent(true);

                view.setQuestionVisible(false);
                view.setQuestionFlagVisible(false);
                view.setChoicesVisible(false);
                view.setFlagChoicesVisible(false);

                view.setFullscreen(false);
                view.setStatusVisible(false);
                view.setPaused(false);

                view.setCountryNameVisible(false);
                view.setExplorerVisible(true);
                // Clears any selection, so no country name is shown when exploring starts.
                globe.selectCountry((short) -1);

                // random starting vertex, replaced by a per-language one only in the promo build
                short vertex = (short) (Math.random() * 255);

                if ("google".equals("promo")) {
                    switch (Locale.getDefault().getISO3Language()) {
                        case "eng":
                            vertex = 0;
                            break;
                        case "ita":
                            vertex = 9;
                            break;
                        case "ger":
                            vertex = 4;
                            break;
                        case "spa":
                            vertex = 10;
                            break;
                        case "fre":
                            vertex = 6;
                            break;
                        case "jpn":
                            vertex = 2;
                            break;
                        case "chi":
                            vertex = 1;
                            break;
                        case "kor":
                            vertex = 12;
                            break;
                        case "tur":
                            vertex = 15;
                            break;
                        case "rus":
                            vertex = 5;
                            break;
                        case "gre":
                            vertex = 33;
                            break;
                        case "ara":
                            vertex = 21;
                            break;
                        case "hin":
                            vertex = 3;
                            break;
                        case "por":
                            vertex = 7;
                            break;
                    }
                }

                // Math.random() is below 1, so the starting vertex cast to short falls in 0..254.
                globe.flyTo(vertex, true, true);
                break;
            case MENU:
                view.setKeyboardVisible(false);
                view.getTimeSpent(false);

                view.setQuestionVisible(false);

                view.setQuestionFlagVisible(false);
                view.setChoicesVisible(false);
                view.setFlagChoicesVisible(false);

                view.setFullscreen(false);
                view.setStatusVisible(false);
                view.showMenu();
                view.setExplorerVisible(false);
                view.setCountryNameVisible(false);
                globe.setBordersVisible(false);
                timeSpent = view.getTimeSpent(false);

                globe.setHighlightBlinking(false);

                globe.clearHighlights();
                globe.setSelectable(false);

                globe.setTargetMode(false);
                globe.clearTarget();

                // Back to the not-started pair, 5 lives, streak 1 and score 0; difficulty and
                // stageRounds stay until the next mode starts.
                levelIndex = -1;
                stageIndex = 3;
                streak = 1;
                livesLeft = 5;
                score = 0;
                break;
        }
    }

    // Turns up to 10 groups into 40 rows of 4. For group i it shuffles the group's positions and
    // fills rows 4i to 4i+3 from the first 16 shuffled entries, so a level repeats no entry that
    // its group holds once. Each group needs at least 16 entries, and fewer than 10 groups leave
    // the trailing rows null. Example: group 2 with 20 entries fills rows 8-11, and the entries at
    // shuffled positions 16-19 go unused.
    private short[][] shuffleAndDivide(short[][] groups) {
        Log.d(TAG, "shuffleAndDivide: ");
        short[][] array = new short[40][];

        short[] order;
        for (int i = 0; i < groups.length; i++) {

            order = shuffledIndices((short) groups[i].length);

            for (int j = 0; j < 4; j++) {
                array[4 * i + j] = new short[4];
                for (int k = 0; k < 4; k++) {
                    array[4 * i + j][k] = groups[i][order[4 * j + k]];
                }
            }
        }
        return array;
    }

    // Closes the open question for a tapped choice slot; taps after it closed are ignored. In
    // BORDER it is routed as a deselection with awaitingAnswer already false, which
    // onVertexSelected scores as a miss while revealing the asked country.
    void onAnswerClick(int position, int timeRemaining) {
        Log.d(TAG, "onAnswerClick: " + position + " " + timeRemaining);

        if (awaitingAnswer) {
            awaitingAnswer = false;
            view.stopTimer();
            switch (mode) {
                case BORDER:
                    onVertexSelected((short) -1);
                    break;
                default:
                    // position and targetIndex are both choice slots 0-3.
                    if (position == targetIndex) {
                        handleCorrectAnswer(timeRemaining, targetIndex);
                    } else {
                        handleWrongAnswer(position, targetIndex);
                    }
                    break;
            }
        }

    }

    // Globe callback for a selected vertex, where -1 means none. EXPLORER shows the country name.
    // The capital, border choice and typing modes open the question that nextStageTask flew to,
    // setting awaitingAnswer and, outside PRACTICE, starting the timer. BORDER judges the tapped
    // country against the asked one.
    @Override
    public void onVertexSelected(short index) {
        Log.d(TAG, "onCountrySelected: " + index);

        globe.setHighlightBlinking(false);

        // Stored for every mode: BORDER compares it with the asked country, and the EXPLORER
        // resume path reads it.
        countryIndex = index;

        switch (mode) {
            case EXPLORER:
                if (index >= 0) {
                    view.setCountryNameVisible(true);
                    view.showCountryName(index);
                } else {
                    view.setCountryNameVisible(false);
                }
                globe.redraw();
                globe.setSelectable(true);
                break;
            case CAPITAL:
                awaitingAnswer = true;

                view.setQuestionCountry(countryAt(targetIndex));
                view.resetChoices();
                view.showCapitalChoices(countryAt(0), countryAt(1), countryAt(2), countryAt(3), targetIndex);
                view.setQuestionVisible(true);

                view.setChoicesVisible(true);

                if (difficulty != Difficulty.PRACTICE) {
                    view.updateStatus(score, levelIndex + 1, streak);
                    view.startTimer();
                }
                break;
            case CAPITAL_TYPING:
                awaitingAnswer = true;

                view.setInputEnabled(awaitingAnswer);

                view.setQuestionCountry(countryAt(targetIndex));

                view.setExpectedCapital(countryAt(targetIndex));
                view.setQuestionVisible(true);

                if (difficulty != Difficulty.PRACTICE) {
                    view.updateStatus(score, levelIndex + 1, streak);
                    view.startTimer();
                }
                break;
            case BORDER_4:
                awaitingAnswer = true;
                view.resetChoices();
                view.showNameChoices(countryAt(0), countryAt(1), countryAt(2), countryAt(3));

                view.setChoicesVisible(true);

                if (difficulty != Difficulty.PRACTICE) {
                    view.updateStatus(score, levelIndex + 1, streak);
                    view.startTimer();
                }
                break;
            case BORDER_TYPING:
                awaitingAnswer = true;
                view.setInputEnabled(awaitingAnswer);
                view.setExpectedCountry(countryAt(targetIndex));

                if (difficulty != Difficulty.PRACTICE) {
                    view.updateStatus(score, levelIndex + 1, streak);
                    view.startTimer();
                }
                break;
            case BORDER:
                // A deselection (-1) while the question is open is ignored; only a real country
                // closes it.
                if (awaitingAnswer) {
                    if (index != -1) {

                        awaitingAnswer = false;
                        globe.setSelectable(false);
                        view.stopTimer();

                        if ("google".equals("promo")
                                || countryIndex == countryAt(targetIndex)) {
                            globe.setSelectionCorrect(true);

                            handleCorrectAnswer(view.getTimeRemaining(), -1);
                        } else {
                            globe.setSelectionCorrect(false);

                            // correct region not selected, make it flash
                            globe.highlightCountry(countryAt(targetIndex));
                            globe.setHighlightBlinking(true);

                            handleWrongAnswer(-1, -1);
                        }
                    }
                } else {
                    // the answer was already closed, e.g. through onAnswerClick
                    globe.selectCountry((short) -1);

                    globe.setSelectionCorrect(false);

                    // correct region not selected, make it flash
                    globe.highlightCountry(countryAt(targetIndex));
                    globe.setHighlightBlinking(true);

                    handleWrongAnswer(-1, -1);

                }
                break;
        }
    }

    // Globe callback when a flight ends. FLAG modes post the next stage at once. BORDER and TARGET
    // post it 4000 ms later, after the revealed answer. MENU finishes the return to the menu.
    @Override
    public void onAnimationFinished() {
        Log.d(TAG, "onFlightFinished: ");
        switch (mode) {
            case FLAG_4:
            case FLAG:
            case FLAG_TYPING:
                handler.post(nextStageTask);
                break;

            case BORDER:
                handler.postDelayed(nextStageTask, 4000);
                break;

            case TARGET:
                // levelIndex -1 means no stage has been asked yet, so no answer marker is shown
                // and only the first stage is scheduled.
                if (levelIndex != -1) {
                    globe.showTargetMarker(true);
                    if ("google".equals("promo"))
                        handleCorrectAnswer(view.getTimeRemaining(), -1);
                }
                handler.postDelayed(nextStageTask, 4000);

                break;

            // The counters are reset again here. If a dialog is still up, the pause waits for
            // showPendingMenu.
            case MENU:
                levelIndex = -1;
                stageIndex = 3;

                if (view.hasPendingDialog()) {
                    pendingMenu = true;
                } else {
                    pendingMenu = false;
                    view.setPaused(true);
                }
                break;
        }
    }

    // TARGET answer. The first hover while a question is open locks the globe, stops the timer and
    // marks the asked country. It counts as a hit when distanceTo the asked country is below
    // 0.005; exactly 0.005 is a miss.
    @Override
    public void onVertexHovered(short index) {
        Log.d(TAG, "onTargetSelected: " + index);

        if (awaitingAnswer) {

            final int timeRemaining = view.getTimeRemaining();

            awaitingAnswer = false;
            globe.setSelectable(false);
            view.stopTimer();
            globe.markTarget(countryAt(targetIndex));

            boolean answeredCorrectly = globe.distanceTo(countryAt(targetIndex)) < 0.005f;

            if (answeredCorrectly) {
                handleCorrectAnswer(timeRemaining, -1);
            } else {
                handleWrongAnswer(-1, -1);
            }
        }
    }

    // Shows the miss, then either waits on a rewarded-video offer or takes the life at once.
    // tapped and target are choice slots, -1 where the mode has none. Once the offer is shown
    // nothing more happens here; onDismiss or the video callbacks later take the life or replay
    // the stage.
    private void handleWrongAnswer(int tapped, int target) {
        Log.d(TAG, "handleWrongAnswer: " + tapped + " " + target);

        view.showWrongAnswer(tapped, target);

        if (videoOfferPending) {
            videoOfferPending = false;

            if (view.isVideoAvailable()) {
                // passive wait for user action
                view.showVideoOffer();
            } else {
                continueWrongAnswer();
            }
        } else {
            continueWrongAnswer();
        }
    }

    // Takes a life, resets the streak and schedules what follows. TARGET flies out and BORDER
    // flies to the asked country, and in both cases onAnimationFinished posts the next stage 4000
    // ms after the flight. Other modes post it after 4000 ms directly.
    private void continueWrongAnswer() {
        synchronized (lock) {
            Log.d(TAG, "continueWrongAnswer: ");

            appendHistory("W ");

            // livesLeft may reach 0 here; the game then ends at the next advanceStage, after the
            // reveal delay.
            livesLeft--;
            view.updateLives(livesLeft, score);
            streak = 1;

            if (mode == Mode.TARGET) {
                globe.flyOut(false);

            } else if (mode == Mode.BORDER) {
                // show target to start a new round
                globe.flyTo(countryAt(targetIndex), false, true);

            } else {
                handler.postDelayed(nextStageTask, 4000);
            }
        }
    }

    // Adds streak * timeRemaining * (levelIndex + 1) to the score, then raises the streak.
    // Example: streak 3 with 7 left on level index 1 adds 3 * 7 * 2 = 42, and the streak becomes
    // 4. position is the tapped slot, or -1 where the mode has none.
    private void handleCorrectAnswer(int timeRemaining, int position) {

        synchronized (lock) {
            Log.d(TAG, "handleCorrectAnswer: ");

            appendHistory("C ");

            score += streak * timeRemaining * (levelIndex + 1);

            view.showCorrectAnswer(position);

            // TARGET moves on through the fly-out and onAnimationFinished, and PRACTICE in the
            // other modes waits 4000 ms. Otherwise nothing is posted here, and scoreIncremented
            // starts the next stage.
            if (mode == Mode.TARGET) {
                if (difficulty != Difficulty.PRACTICE)
                    view.showScoreIncrement(score, timeRemaining * (levelIndex + 1) * streak);

                globe.flyOut(false);
            } else {
                if (difficulty == Difficulty.PRACTICE) {
                    handler.postDelayed(nextStageTask, 4000);

                } else {
                    view.showScoreIncrement(score, timeRemaining * (levelIndex + 1) * streak);
                }
            }
            // Raised after scoring, so the first correct answer of a run uses multiplier 1, or 3
            // after a reward at the start.
            streak++;
        }
    }

    // Returns whether the back press is handled. In MENU it returns canExit. Otherwise it keeps
    // the current score as finalScore, cancels any scheduled stage, posts stopGameTask and returns
    // true.
    boolean onBack() {
        Log.d(TAG, "onBack: ");

        switch (mode) {
            case MENU:
                return canExit;
            default:
                finalScore = score;
                // Removing the scheduled stage first keeps a new question from opening after the
                // game has ended.
                handler.removeCallbacks(nextStageTask);
                handler.post(stopGameTask);
                return true;
        }
    }

    // Read by the later scoring, timing and visibility decisions, and kept across games until set
    // again.
    public void setDifficulty(Difficulty difficulty) {
        Log.d(TAG, "setDifficulty: " + difficulty.name());
        this.difficulty = difficulty;
    }

    // Ends the game and starts the menu, whose reset clears score, lives and counters. Modes other
    // than EXPLORER with a positive score outside PRACTICE first submit and show finalScore.
    private Runnable stopGameTask = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "stopGame: ");

            if (mode != Mode.EXPLORER && difficulty != Difficulty.PRACTICE && score > 0) {
                // The perfect flag needs EXPERT, all 5 lives and level 10 reached. advanceStage
                // returns at level 10 before resetting stageIndex, leaving it at 4, so only a
                // completed run matches.
                view.submitScore(finalScore, difficulty == Difficulty.EXPERT &&
                        levelIndex == 10 && stageIndex == 4 && livesLeft == 5, mode);
                view.showFinalScore(finalScore);
            }

            setCurrentMode(Mode.MENU);
            globe.setZoomed(false);
        }
    };

    // Advances the counters and, unless the game ended, opens the next question. The capital and
    // border choice and typing modes only clear the old question and fly to the asked country,
    // leaving onVertexSelected to open it. FLAG modes, BORDER and TARGET open the question here.
    private Runnable nextStageTask = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "nextStage: ");
            if (advanceStage()) {

                // Appended after advanceStage, so the marker shows the new stage: [0-0,2] is level
                // 0, stage 0, answer slot 2.
                appendHistory("[" + levelIndex + "-" + stageIndex + "," + targetIndex + "]");

                switch (mode) {
                    case CAPITAL:

                        view.setQuestionVisible(false);
                        view.setChoicesVisible(false);

                        globe.flyTo(countryAt(targetIndex), true, false);
                        break;
                    case CAPITAL_TYPING:

                        view.setQuestionVisible(false);

                        view.clearInput();

                        globe.flyTo(countryAt(targetIndex), true, false);
                        break;
                    case BORDER_4:
                        view.setQuestionVisible(false);
                        view.setChoicesVisible(false);

                        globe.flyTo(countryAt(targetIndex), true, false);
                        break;
                    case BORDER_TYPING:

                        view.clearInput();

                        globe.flyTo(countryAt(targetIndex), true, false);
                        break;
                    case FLAG:
                        awaitingAnswer = true;

                        view.setQuestionFlag(countryAt(targetIndex));
                        view.showNameChoices(
                                countryAt(0), countryAt(1), countryAt(2), countryAt(3)
                        );
                        view.resetChoices();

                        view.setQuestionFlagVisible(true);
                        view.setChoicesVisible(true);

                        if (difficulty != Difficulty.PRACTICE) {
                            view.updateStatus(score, levelIndex + 1, streak);
                            view.startTimer();
                        }
                        break;
                    case FLAG_TYPING:
                        awaitingAnswer = true;

                        view.clearInput();
                        view.setInputEnabled(awaitingAnswer);

                        view.setQuestionFlag(countryAt(targetIndex));
                        view.setExpectedCountry(countryAt(targetIndex));

                        view.setQuestionFlagVisible(true);

                        if (difficulty != Difficulty.PRACTICE) {
                            view.updateStatus(score, levelIndex + 1, streak);
                            view.startTimer();
                        }
                        break;
                    case FLAG_4:
                        awaitingAnswer = true;

                        view.setQuestionCountry(countryAt(targetIndex));

                        System.out.println("[" + levelIndex + "," + stageIndex + "] " + targetIndex + " " + countryAt(targetIndex));
                        view.setFlagChoicesVisible(true);
                        view.setQuestionVisible(true);

                        view.resetFlagChoices();
                        view.showFlagChoices(
                                countryAt(0), countryAt(1), countryAt(2), countryAt(3)
                        );

                        if (difficulty != Difficulty.PRACTICE) {
                            view.updateStatus(score, levelIndex + 1, streak);
                            view.startTimer();
                        }
                        break;

                    case BORDER:
                        view.setCountryNameVisible(false);
                        view.setQuestionVisible(false);

                        globe.clearHighlights();
                        globe.showBorders(countryAt(targetIndex));
                        globe.setHighlightBlinking(false);
                        globe.setBordersVisible(false);

                        awaitingAnswer = true;

                        globe.setSelectable(true);

                        view.showCountryName(countryAt(targetIndex));
                        if ("google".equals("promo"))
                            globe.flyTo(countryAt(targetIndex), true, false);
                        view.setCountryNameVisible(true);

                        globe.redraw();
                        if (difficulty != Difficulty.PRACTICE) {
                            view.updateStatus(score, levelIndex + 1, streak);
                            view.startTimer();
                        }
                        break;
                    case TARGET:
                        view.setCountryNameVisible(false);
                        globe.clearTarget();

                        awaitingAnswer = true;

                        view.setTargetCountry(countryAt(targetIndex));

                        view.setCountryNameVisible(true);

                        globe.setSelectable(true);

                        if ("google".equals("promo")) {
                            globe.distanceTo(countryAt(targetIndex));
                            globe.flyOut(false);
                        }

                        if (difficulty != Difficulty.PRACTICE) {
                            view.updateStatus(score, levelIndex + 1, streak);
                            view.startTimer();
                        }
                        break;
                }

                // The flag given to getTimeSpent follows isHintAllowed's rules, except that TARGET
                // also counts in PRACTICE.
                final boolean hintActive;
                switch (mode) {
                    case CAPITAL:
                    case FLAG_4:
                    case BORDER_4:
                    case FLAG:
                    case BORDER:
                    case TARGET:
                        hintActive = difficulty == Difficulty.PRACTICE;
                        break;
                    case CAPITAL_TYPING:
                    case FLAG_TYPING:
                    case BORDER_TYPING:
                        hintActive = difficulty == Difficulty.PRACTICE && globe.isPortraitMode();
                        break;
                    case EXPLORER:
                        hintActive = true;
                        break;
                    default:
                        hintActive = false;
                        break;
                }

                if (hintActive)
                    view.getTimeSpent(true);
                else
                    view.getTimeSpent(false);
            }
        }
    };

    // Moves to the next stage and rolls a new answer slot. It returns false and posts stopGameTask
    // when no lives are left or level 10 is reached. Every fourth step starts a level: new stage
    // order, level banner from level 1 on, and fresh question orders for its rows. Example: level
    // 2 stage 3 steps to stageIndex 4, so levelIndex becomes 3 and stageIndex 0.
    private boolean advanceStage() {
        Log.d(TAG, "levelAndStageCheck: ");
        if (livesLeft <= 0) {
            finalScore = score;
            // finalScore is captured here because the menu reset that stopGameTask triggers clears
            // score.
            handler.post(stopGameTask);
            return false;
        }

        stageIndex++;
        // Math.random() is below 1, so the slot is 0..3.
        targetIndex = (short) Math.floor(Math.random() * 4);

        if (stageIndex % 4 == 0) {
            levelIndex++;
            stageOrder = shuffledIndices((short) 4);

            if (levelIndex == 10) {

                finalScore = score;
                handler.post(stopGameTask);
                return false;
            } else if (levelIndex > 0) {
                // Level 0 starts without a banner.
                view.showLevel(levelIndex);
            }
            stageIndex = 0;

            for (int i = 0; i < 4; i++) {
                // Needs rows levelIndex*4 to levelIndex*4+3 in stageRounds, so a full game reads
                // rows 0-39.
                stageQuestions[i] = shuffledIndices((short) stageRounds[levelIndex * 4 + i].length);
            }
        }
        return true;
    }

    // Maps a choice slot 0-3 to a country index: stageOrder picks the stage's row, and that row's
    // shuffled positions pick the entry. Example: on level 1 with stageOrder[stageIndex] = 2, the
    // row is 6 and slot k gives stageRounds[6][stageQuestions[2][k]]. Valid only after
    // advanceStage has set up the level.
    private short countryAt(int index) {
        return stageRounds[levelIndex * 4 + stageOrder[stageIndex]][stageQuestions[stageOrder[stageIndex]][index]];
    }

    // Continuation of a scored correct answer outside TARGET; TARGET advances through
    // onAnimationFinished, and MENU has no stage to open.
    public void scoreIncremented() {
        Log.d(TAG, "scoreIncremented: ");
        if (mode != Mode.TARGET && mode != Mode.MENU)
            handler.post(nextStageTask);
    }

    // The video closed. The game continues through the Handler unless the user left the app, in
    // which case resumeFromUser continues on return.
    @Override
    public void onClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed: ");

        if (!leftForVideoAd)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    continueGameAfterVideo();
                }
            });
    }

    // Settles the miss that led to the video offer. Rewarded before any stage, the mode starts
    // with streak 3. Rewarded mid-game, stageIndex steps back one, so the next advanceStage
    // reaches the same stage number with a new answer slot and no life lost. Without a reward, the
    // mode starts normally or the life is taken.
    private void continueGameAfterVideo() {
        Log.d(TAG, "continueGameAfterVideo: ");
        view.dismissVideoOffer();

        if (rewarded) {
            rewarded = false;
            // The not-started pair means no stage has been asked yet.
            if (levelIndex == -1 && stageIndex == 3) {
                streak = 3;
                startCurrentMode();
            } else {
                // Example: level 2 stage 0 becomes level 1 stage 3, and advanceStage turns it back
                // into level 2 stage 0, rebuilding that level's orders and showing its banner
                // again.
                if (stageIndex != 0) {
                    stageIndex--;
                } else {
                    stageIndex = 3;
                    levelIndex--;
                }

                // livesLeft is untouched on this path, because continueWrongAnswer did not run for
                // this miss.
                view.restoreLife();
                handler.post(nextStageTask);
            }
        } else {
            if (levelIndex == -1 && stageIndex == 3) {
                streak = 1;
                startCurrentMode();
            } else {
                // Applies the life loss that handleWrongAnswer held back.
                continueWrongAnswer();
            }
        }
    }

    // Only records the reward; it takes effect when the video closes or the user returns.
    @Override
    public void onRewarded() {
        Log.d(TAG, "onRewarded: ");
        rewarded = true;
    }

    // The user went elsewhere from the video: onClosed no longer continues the game, and the
    // leaderboard shows until resumeFromUser.
    @Override
    public void onLeftApplication() {
        Log.d(TAG, "onRewardedVideoAdLeftApplication: ");
        leftForVideoAd = true;
        view.setLeaderboardVisible(true);
    }

    // The user's answer to the video offer. True starts the video and leaves the outcome to the ad
    // callbacks; false proceeds as an unrewarded video would.
    public void onDismiss(boolean showVideoAd) {
        Log.d(TAG, "onDismiss: videoRequested " + showVideoAd);
        if (showVideoAd) {
            view.showVideoAd();
        } else {
            if (levelIndex == -1 && stageIndex == 3) {
                startCurrentMode();
            } else {
                continueWrongAnswer();
            }
        }
    }

    // Applies the pause deferred by onAnimationFinished when the menu was reached behind a dialog;
    // otherwise it does nothing.
    public void showPendingMenu() {
        if (pendingMenu) {
            pendingMenu = false;
            view.setPaused(true);
        }
    }

    // Return from the app the video sent the user to: clears the away state and settles the miss
    // as onClosed would have.
    public void resumeFromUser() {
        Log.d(TAG, "resumeFromUser: ");
        leftForVideoAd = false;
        view.setLeaderboardVisible(false);
        continueGameAfterVideo();
    }

    // Answer slot 0-3 of the current stage.
    public int getTargetIndex() {
        return targetIndex;
    }

    public boolean isAwaitingAnswer() {
        return awaitingAnswer;
    }

    /**
     * The practice hint where the answer is a place on the globe: in BORDER the asked country
     * blinks, as after a wrong answer. Returns false in the other modes.
     */
    boolean showHintOnGlobe() {
        if (mode != Mode.BORDER)
            return false;
        globe.highlightCountry(countryAt(targetIndex));
        globe.setHighlightBlinking(true);
        return true;
    }

    // Accepts a typed answer once per question and returns false if none is open. The caller
    // decides correctness. Only the three typing modes score it; in other modes the question is
    // closed without a result.
    public boolean submitTypedAnswer(boolean correctAnswer) {
        if (awaitingAnswer) {
            awaitingAnswer = false;
            view.stopTimer();
            // Passing the now-false flag disables input until the next question enables it.
            view.setInputEnabled(awaitingAnswer);

            switch (mode) {
                case CAPITAL_TYPING:
                case BORDER_TYPING:
                case FLAG_TYPING:
                    if (correctAnswer)
                        handleCorrectAnswer(view.getTimeRemaining(), -1);
                    else
                        handleWrongAnswer(-1, -1);
                    break;
            }
            return true;
        }

        return false;
    }
}
