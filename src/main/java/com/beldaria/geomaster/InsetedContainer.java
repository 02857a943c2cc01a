/*
 * RelativeLayout that copies the system window insets into its own margins only when the bottom
 * inset exceeds a third of its height. Otherwise it zeroes the margins. In both cases it consumes
 * the insets, so they are not passed on as system window insets.
 */
package com.beldaria.geomaster;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

public class InsetedContainer extends RelativeLayout {
	public InsetedContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH) @Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {
		final ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
		final int bottomInset = insets.getSystemWindowInsetBottom();
		// With a height of 900, a bottom inset of 400 is over 300, so all four insets become
		// margins. A 48 px inset is under 300, so the margins are cleared.
		if(bottomInset > getHeight()/3) {
			params.bottomMargin = bottomInset;
			params.topMargin = insets.getSystemWindowInsetTop();
			params.rightMargin = insets.getSystemWindowInsetRight();
			params.leftMargin = insets.getSystemWindowInsetLeft();
		}else{
			params.bottomMargin = params.rightMargin = params.leftMargin = params.topMargin = 0;
		}
		return insets.consumeSystemWindowInsets();
	}
}
