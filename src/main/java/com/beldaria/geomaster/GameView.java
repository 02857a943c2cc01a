/*
 * Declares everything the game model drives on screen: visibility switches for each group of
 * widgets (question, flags, choices, keyboard, explorer label, status, leaderboard), setters that
 * fill them from country indices, answer feedback by button position, the timer and score display,
 * and the rewarded-video and end-of-game dialog hand-offs. GeoActivity implements all of it over a
 * single layout.
 */
package com.beldaria.geomaster;

/**
 * What GameModel asks of the screen. Indices named country or capital are country indices (n_i,
 * c_i); positions are answer buttons 0 to 3, -1 for none.
 */
interface GameView {
    void showMenu();

    void setPaused(boolean paused);

    void resetQuestion();

    void setFullscreen(boolean fullscreen);

    void setStatusVisible(boolean visible);

    /**
     * Milliseconds since the last reset; reset clears it after reading.
     */
    long getTimeSpent(boolean reset);

    void setQuestionVisible(boolean visible);

    void setQuestionCountry(int country);

    void setQuestionFlagVisible(boolean visible);

    void setQuestionFlag(int country);

    void setChoicesVisible(boolean visible);

    void showCapitalChoices(int a, int b, int c, int d, int target);

    void showNameChoices(int a, int b, int c, int d);

    void setFlagChoicesVisible(boolean visible);

    void showFlagChoices(int a, int b, int c, int d);

    void resetChoices();

    void resetFlagChoices();

    void showCorrectAnswer(int position);

    void showWrongAnswer(int tapped, int target);

    void restoreLife();

    void startTimer();

    void stopTimer();

    /**
     * GeoActivity returns the top panel's current second here and hands the same value to the
     * model with each answer tap.
     */
    int getTimeRemaining();

    void updateStatus(int score, int level, int streak);

    void showScoreIncrement(int score, int gain);

    void updateLives(int lives, int score);

    void showLevel(int level);

    void setCountryNameVisible(boolean visible);

    void showCountryName(int country);

    void setTargetCountry(int target);

    void setExplorerVisible(boolean visible);

    void showCapitalKeyboard();

    void showCountryKeyboard();

    void setKeyboardVisible(boolean visible);

    void setExpectedCapital(int country);

    void setExpectedCountry(int country);

    void setInputEnabled(boolean enabled);

    void clearInput();

    /**
     * GeoActivity answers true when any of its rewarded-video networks has a video loaded, and
     * showVideoAd plays the first such one.
     */
    boolean isVideoAvailable();

    void showVideoAd();

    void showVideoOffer();

    void dismissVideoOffer();

    /**
     * In GeoActivity this stays true from the game-over dialog until the last dialog of that chain
     * closes, at which point it calls showPendingMenu on the model.
     */
    boolean hasPendingDialog();

    void showFinalScore(int score);

    /**
     * GeoActivity stores the score as the best only when it beats the stored one, and posts it
     * when a Facebook login exists.
     */
    void submitScore(int score, boolean perfect, GameModel.Mode mode);

    void setLeaderboardVisible(boolean visible);
}
