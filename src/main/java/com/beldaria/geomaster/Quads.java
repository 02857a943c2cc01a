/*
 * A horizontal row of small rounded views that records a run of right and wrong answers. The
 * constructor splits the screen width into 40 cells and starts the row invisible.
 * setCurrentQuadStatus marks the next cell as activated, then enables it for correct or disables
 * it for wrong. It also stores the results as bits of a long, so saved state can rebuild the row.
 * resetLastQuad steps back one cell and resetQuads unmarks every cell.
 */
package com.beldaria.geomaster;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Locale;

public class Quads extends LinearLayout {
	private static final String LOG_TAG = Quads.class.getCanonicalName();

	/**
	 * Index of the next cell to mark, which is also the number of cells marked so far.
	 */
	private int currentIndex;
	/**
	 * Bit i set means cell i was marked correct.
	 */
	private long quadState;

	public Quads(Context context, AttributeSet attrs) {
		super(context, attrs);
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		final int leftoverPix;
		final Point size = new Point();
		display.getSize(size);
		setGravity(Gravity.CENTER_HORIZONTAL);
		final int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		// At 1080 px wide with 2 dp equal to 6 px: 1080 - 70 - 41*6 = 764, so each cell is 764/40
		// = 19 px and 4 px are left over.
		final int sizePix = ((size.x - 35*2)-(40 + 1)*margin)/40;
		leftoverPix = ((size.x - 35*2)-(40 + 1)*margin)%40;

		// leftover pixels are spread as one extra pixel on quads at both ends of the row
		LinearLayout.LayoutParams edgeParams = new LinearLayout.LayoutParams(sizePix + 1, sizePix);
		// The gap goes on the trailing side in both directions.
		if(TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR) {
			edgeParams.rightMargin = margin;
		}else{
			edgeParams.leftMargin = margin;
		}
		int i = 0;
		// The first leftoverPix/2 quads take the wide params.
		for(; i < leftoverPix/2; i++) {
			final View child = new View(context);
			child.setBackgroundResource(R.drawable.glass_transparent_rounded);
			// With 4 px left over, cells 0 and 1 get the wider params.
			addView(child, edgeParams);
		}
		LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(sizePix, sizePix);
		if(TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR) {
			middleParams.rightMargin = margin;
		}else{
			middleParams.leftMargin = margin;
		}
		final int middleEnd;
		// With no leftover pixels only the last quad is set apart. Otherwise the last
		// leftoverPix/2 quads are wide, and the final one is added separately below.
		if(leftoverPix == 0) {
			middleEnd = 39;
		}else{
			// With 4 px left over, middleEnd is 38. Cells 2 to 37 are plain, cell 38 is wide, and
			// cell 39 is added below, so the four extra pixels land on four cells.
			middleEnd = 40 - leftoverPix/2;
		}
		for(; i < middleEnd; i++) {
			final View child = new View(context);
			child.setBackgroundResource(R.drawable.glass_transparent_rounded);
			addView(child, middleParams);
		}
		// The edge params are reused here, so their trailing margin and extra pixel apply to these
		// cells too.
		for(i = middleEnd; i < 39; i++) {
			final View child = new View(context);
			child.setBackgroundResource(R.drawable.glass_transparent_rounded);
			addView(child, edgeParams);
		}
		final View child = new View(context);
		child.setBackgroundResource(R.drawable.glass_transparent_rounded);
		// The last cell gets fresh params with no margin, so no gap follows it.
		if(leftoverPix == 0) {
			edgeParams = new LinearLayout.LayoutParams(sizePix, sizePix);
		}else{
			edgeParams = new LinearLayout.LayoutParams(sizePix + 1, sizePix);
		}

		addView(child, edgeParams);
		// INVISIBLE still reserves the row's space in the layout.
		setVisibility(INVISIBLE);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Log.d(LOG_TAG, "onRestoreInstanceState: ");
		// The state must be the Bundle built by onSaveInstanceState, with the parent's state
		// nested under superState.
		Bundle b = (Bundle)state;
		super.onRestoreInstanceState(b.getParcelable("superState"));
		currentIndex = b.getInt("currentIndex");
		quadState = b.getLong("currentState");
		// The loop's k-th pass activates cell k and takes its enabled state from bit k. Index 3
		// with state 5 (binary 101) leaves cells 0 and 2 enabled and cell 1 disabled.
		long bits = quadState;
		for(int i = currentIndex - 1; i >= 0; i--) {
			getChildAt(i).setActivated(true);
			getChildAt(currentIndex - 1 - i).setEnabled(bits %2 == 1);
			bits /= 2;
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Log.d(LOG_TAG, "onSaveInstanceState: ");
		Bundle b = new Bundle();
		b.putInt("currentIndex", currentIndex);
		b.putLong("currentState", quadState);
		b.putParcelable("superState", super.onSaveInstanceState());
		return b;
	}

	public void setCurrentQuadStatus(boolean correct) {
		Log.d(LOG_TAG, "setCurrentQuadStatus: ");
		// getChildAt returns null past the last cell, so extra calls change nothing and the index
		// stops advancing.
		final View child = getChildAt(currentIndex);
		if(child != null) {
			child.setActivated(true);
			child.setEnabled(correct); 
			// Sets bit currentIndex of quadState; a long holds all 40 positions.
			quadState += correct ? Math.pow(2, currentIndex) : 0;
			currentIndex++;
		}
	}

	public void resetQuads() {
		Log.d(LOG_TAG, "resetQuads: ");
		currentIndex = 0;
		quadState = 0;
		// Expects at least 40 children, and returns each one to activated false and enabled true.
		for(int i = 0; i < 40; i++) {
			final View childAt = getChildAt(i);
			childAt.setActivated(false);
			childAt.setEnabled(true);
		}
	}

	public void resetLastQuad() {
		Log.d(LOG_TAG, "resetLastQuad: ");
		// Must follow at least one mark since the last reset, or the index goes below zero.
		currentIndex--;
		final View child = getChildAt(currentIndex);
		child.setActivated(false);
		child.setEnabled(true);
	}
}
