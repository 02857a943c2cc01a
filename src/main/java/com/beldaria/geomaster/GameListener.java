/*
 * Callback contract between the game and its host. Its getters report the sound and login state,
 * the current level and the time spent. Boolean setters switch settings such as sound, music,
 * vibration and hints, and screen states such as pause, fullscreen and leaderboard visibility. The
 * on-prefixed methods report game events with int payloads: timer ticks and starts, score gains,
 * progress, combo, difficulty and bust-count changes, hints, round and game-over results, and
 * navigation requests. One method takes both an int mode and a GameModel.Mode.
 */
package com.beldaria.geomaster;

public interface GameListener {
	boolean isSoundEnabled();

	void setSoundEnabled(boolean enabled);

	void setMusicEnabled(boolean enabled);

	void setNotificationsEnabled(boolean enabled);

	void setAnimationsEnabled(boolean enabled);

	void setVibrationEnabled(boolean enabled);

	void setTutorialEnabled(boolean enabled);

	void setFacebookEnabled(boolean enabled);

	boolean isLoggedIn();

	void setLoggedIn(boolean loggedIn);

	void setLeaderboardVisible(boolean visible);

	void setPaused(boolean paused);

	void setHintsEnabled(boolean enabled);

	void onShowRewards();

	void onReward();

	void onRestart();

	void onNextLevel();

	void onShowStats();

	void onShowShop();

	void onTimeLeft(int timeLeft);

	void onQuadAdded(int correct, int progress);

	long getTimeSpent(boolean reset);

	void onComboChanged(int bias);

	void onGameOver();

	void onGridDrawn(int width, int height, int levelSize, int latitudeRange);

	void onShare();

	void setFullscreen(boolean fullscreen);

	int getLevel();

	void onTimerTick();

	void onTimerStarted(int score, int level, int bustCount);

	void onProgressChanged(int totalCount);

	void onPointsChanged(int pointsPerLevel);

	void onStatsUpdated(int timeSpent, int levelCount, int currentTime, int longestTime, int totalAttempts);

	void onRewardAmount(int index);

	void onBustCountChanged(int bustCount);

	void onScoreGained(int originalScore, int bonuses);

	void onDifficultyChanged(int difficulty);

	void onErrorCode(int errorCode);

	void onBackPressed2();

	void onLevelStarted(int index);

	void onHintShown(int index, int mode);

	void onResume2();

	void onPause2();

	void onModeChanged(int mode, boolean success, GameModel.Mode mode1);

	void onMenu();

	void onRoundFinished(int bustCount, int points, int comboBias, int score);
}
