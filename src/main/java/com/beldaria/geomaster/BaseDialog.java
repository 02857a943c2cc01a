/*
 * Base for the app's dialogs that keeps the system bars hidden while they are open. From KitKat
 * on, show() lets the framework display the window, then sets the immersive flags on its decor
 * view, and only then makes the window focusable again.
 */
package com.beldaria.geomaster;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

abstract class BaseDialog extends Dialog {
	public BaseDialog(Context context) {
		super(context);
		// not focusable until shown, so the immersive flags can be applied first
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	@Override
	public void show() {
		super.show();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Sticky immersive mode hides bars again after the user swipes them in.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Callback that RewardDialog runs when its OK button is pressed.
	 */
	public interface RewardConfirmListener {
		void onConfirm();
	}
}
