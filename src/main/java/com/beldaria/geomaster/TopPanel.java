/*
 * Header panel showing the score, a per-round countdown with a shrinking bar, and the level and
 * streak labels. startTimer runs the countdown from 8999 ms through a runnable that reposts itself
 * on the main handler and subtracts real elapsed time. incrementScore then animates the time left
 * into points. A second self-reposting runnable drains millis in 100 ms steps, adding an equal
 * share of the gain each step, and one second after it finishes it notifies the hosting
 * GeoActivity. Countdown and animation fields are saved with the view. continuePending restarts
 * whichever was running, both on onResume and once the bar is first measured.
 */
package com.beldaria.geomaster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class TopPanel extends RelativeLayout {
	/**
	 * Groups thousands, so 12345 shows as 12,345 with an English-style separator.
	 */
	public static DecimalFormat scoreFormat = new DecimalFormat("###,###");
	/**
	 * Milliseconds left in the round. The countdown drains it in real time and the score animation
	 * drains it in 100 ms steps.
	 */
	private int millis;
	private final int tickInterval = 100;
	/**
	 * Score as currently displayed. It is a float so that fractional steps add up.
	 */
	float score;
	/**
	 * Target of a running score animation; any value above zero makes continuePending resume the
	 * animation.
	 */
	int incrementedScore;
	/**
	 * Points added on each animation step.
	 */
	float deltaScore;
	private boolean countdownActive;
	private long lastTickTime;
	private TextView scoreText;
	private TextView timerText;
	private TextView bustText;
	private TextView levelText;
	TextView promoTitle;
	private View timerBar;
	private ViewGroup.LayoutParams timerBarParams;
	Handler handler = new Handler();
	private int timerBarFullWidth;

	/**
	 * Whole seconds plus one: 8999 ms shows 9, 1000 ms shows 2, 1 ms shows 1, and 0 or below shows 0.
	 */
	public int getCurrentSecond() {
		if(millis <= 0)
			return 0;
		return millis/1000 + 1;
	}

	/**
	 * True only for an instance rebuilt from saved state. For that instance onResume skips
	 * continuePending and leaves it to the first layout pass.
	 */
	private boolean restored;

	@Override
	protected Parcelable onSaveInstanceState() {
		Log.d("TopPanel", "TopPanel.onSaveInstanceState");
		// Removing pending runnables stops any tick from changing the fields after they are
		// captured.
		handler.removeCallbacks(countdownRunnable);
		handler.removeCallbacks(scoreRunnable);
		handler.removeCallbacks(afterScoreRunnable);
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", super.onSaveInstanceState());
		bundle.putBoolean("countdownActive", countdownActive);
		bundle.putString("scoreText", scoreText.getText().toString());
		bundle.putInt("millis", millis);
		bundle.putFloat("score", score);
		bundle.putInt("incrementedScore", incrementedScore);
		bundle.putFloat("deltaScore", deltaScore);
		bundle.putBoolean("scoreActivated", scoreText.isActivated());
		bundle.putBoolean("timerEnabled", timerText.isEnabled());
		bundle.putString("timerText", timerText.getText().toString());
		bundle.putString("bustText", bustText.getText().toString());
		bundle.putString("levelText", levelText.getText().toString());
		restored = false;
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Log.d("TopPanel", "TopPanel.onRestoreInstanceState");
		Bundle b = (Bundle)state;
		super.onRestoreInstanceState(b.getParcelable("superState"));
		scoreText.setActivated(b.getBoolean("scoreActivated"));
		scoreText.setText(b.getString("scoreText"));
		timerText.setEnabled(b.getBoolean("timerEnabled"));
		// One saved flag drives all three labels, just as showTimer and hideTimer toggle them
		// together.
		levelText.setEnabled(b.getBoolean("timerEnabled"));
		bustText.setEnabled(b.getBoolean("timerEnabled"));
		timerText.setText(b.getString("timerText"));
		bustText.setText(b.getString("bustText"));
		levelText.setText(b.getString("levelText"));
		countdownActive = b.getBoolean("countdownActive");
		millis = b.getInt("millis");
		score = b.getFloat("score");
		incrementedScore = b.getInt("incrementedScore");
		deltaScore = b.getFloat("deltaScore");
		restored = true;
	}

	private void setTimerBarProgress(int millisLeft) {
		if(timerBarParams != null) {
			// With a 900 px bar and 4500 ms left: 4500/8999*900 = 450.05, so the width is 450 px.
			// Before the first layout timerBarParams is null and nothing changes.
			final int newWidth = (int)((float)millisLeft/8999*timerBarFullWidth);
			// Only relayouts when the pixel width actually changes.
			if(newWidth != timerBarParams.width) {
				Log.d("TopPanel", "setTimerBarProgress: " + timerBarParams);
				timerBarParams.width = newWidth;
				timerBar.setLayoutParams(timerBarParams);
			}
		}
	}

	public void resetScore() {
		scoreText.setText(scoreFormat.format(0));
	}

	private Runnable scoreRunnable = new Runnable() {
		@Override
		public void run() {
			setTimerBarProgress(millis);
			if(millis > 0) {
				score += deltaScore;
				millis -= tickInterval;
				// Reposts with no delay, so the animation's speed follows the message loop, not
				// the clock; the number of steps is fixed by millis/100.
				handler.post(this);
			}else{
				// Snaps to the exact target, dropping any float rounding from the steps.
				score = incrementedScore;
				hideTimer();
				handler.postDelayed(afterScoreRunnable, 1000);
			}
			scoreText.setText(scoreFormat.format(score));
		}
	};

	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Once stopTimer clears the flag, the next run neither ticks nor reposts.
			if(countdownActive) {
				if(millis > 0) {
					setTimerBarProgress(millis);
					timerText.setText(scoreFormat.format(getCurrentSecond()));
					// Subtracting the wall-clock time since the last tick keeps the countdown in
					// real time however often the loop runs.
					millis -= System.currentTimeMillis() - lastTickTime;
					lastTickTime = System.currentTimeMillis();
					handler.post(this);
				}else{
					setTimerBarProgress(0);
					// At zero it shows 0 and stops reposting, without notifying anyone.
					timerText.setText(scoreFormat.format(0));
				}
			}
		}
	};

	private Runnable afterScoreRunnable = new Runnable() {
		@Override
		public void run() {
			// Cleared so a later continuePending does not replay the animation.
			incrementedScore = 0;
			((GeoActivity)getContext()).onIncrementSuccess();
		}
	};

	public TopPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		Log.d("TopPanel", "TopPanel.init");
		LayoutInflater.from(getContext()).inflate(R.layout.top_panel, this);
		scoreText = findViewById(R.id.score_text);
		scoreText.setText(scoreFormat.format(0));
		timerText = findViewById(R.id.timer_text);
		bustText = findViewById(R.id.bust_text);
		levelText = findViewById(R.id.level_text);
		promoTitle = findViewById(R.id.promo_title);
		timerBar = findViewById(R.id.timer_bar);
		// The bar's width is 0 until the first layout pass. The listener waits for a nonzero
		// width, then removes itself with the method name that suits the running API level.
		timerBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				timerBarFullWidth = timerBar.getWidth();
				if(timerBarFullWidth > 0) {
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						timerBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					else
						timerBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					timerBarParams = timerBar.getLayoutParams();
					((GeoActivity)getContext()).onTopPanelReady();
					// Resumes a countdown or score animation carried over from saved state.
					continuePending();
				}
			}
		});
		// Full round length; showTimer uses the same value to fill the bar.
		millis = 8999;
	}

	public void onResume() {
		Log.d("TopPanel", "TopPanel.onResume " + !restored);
		if(!restored)
			continuePending();
	}

	private void continuePending() {
		Log.d("TopPanel", "TopPanel.continuePending");
		// A running countdown takes priority over a pending score animation, and with neither the
		// bar is emptied.
		if(countdownActive) {
			timerBar.setVisibility(VISIBLE);
			startTimer();
		}else if(incrementedScore > 0) {
			timerBar.setVisibility(VISIBLE);
			timerBar.setSelected(true);
			scoreText.setActivated(true);
			handler.post(scoreRunnable);
		}else if(timerBarParams != null) {
			setTimerBarProgress(0);
		}
	}

	public void showTimer(int score, int level, int streak) {
		Log.d("TopPanel", "TopPanel.showTimer");
		this.score = score;
		scoreText.setText(scoreFormat.format(score));
		// Only resets and displays values; the countdown does not begin until startTimer.
		millis = 8999;
		timerText.setEnabled(true);
		setTimerBarProgress(8999);
		timerBar.setVisibility(VISIBLE);
		levelText.setEnabled(true);
		levelText.setText(String.format("×%s", scoreFormat.format(level)));
		bustText.setEnabled(true);
		bustText.setText(String.format("%s×", scoreFormat.format(streak)));
	}

	public void hideTimer() {
		Log.d("TopPanel", "TopPanel.hideTimer");
		scoreText.setActivated(false);
		timerBar.setSelected(false);
		timerBar.setVisibility(INVISIBLE);
		timerText.setEnabled(false);
		timerText.setText("");
		levelText.setEnabled(false);
		levelText.setText("");
		bustText.setEnabled(false);
		bustText.setText("");
		promoTitle.setVisibility(INVISIBLE);
	}

	public void startTimer() {
		Log.d("TopPanel", "TopPanel.startTimer");
		countdownActive = true;
		// Resets the reference time, so the first tick subtracts only the time since this call.
		lastTickTime = System.currentTimeMillis();
		if("google".equals("promo"))
			promoTitle.setVisibility(VISIBLE);
		handler.post(countdownRunnable);
	}

	public void stopTimer() {
		Log.d("TopPanel", "TopPanel.stopTimer");
		// millis keeps the time left, which incrementScore then converts into points.
		countdownActive = false;
	}

	public void incrementScore(int newScore, int gain) {
		Log.d("TopPanel", "TopPanel.incrementScore " + newScore + " " + gain + " " + millis);
		promoTitle.setVisibility(INVISIBLE);
		timerBar.setSelected(true);
		scoreText.setActivated(true);
		// The target is the displayed score plus the gain.
		incrementedScore = (int)score + gain;
		// Splits the gain over millis/100 steps: 4500 ms left and a gain of 450 give 45 steps of
		// 10 points.
		deltaScore = (float)gain/(millis/tickInterval);
		handler.post(scoreRunnable);
	}

	public void cancelScoreAnimation() {
		// Removes only the animation steps; an afterScoreRunnable that is already posted still
		// runs.
		handler.removeCallbacks(scoreRunnable);
	}
}
