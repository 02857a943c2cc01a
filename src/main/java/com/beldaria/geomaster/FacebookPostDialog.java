/*
 * Title-less dialog with one button that calls the listener's onPost and then dismisses.
 */
package com.beldaria.geomaster;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class FacebookPostDialog extends BaseDialog implements View.OnClickListener {
	private final Button postButton;
	private PostDialogListener listener;

	public FacebookPostDialog(Context context, PostDialogListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_post_dialog);
		postButton = findViewById(R.id.fb_dialog_button);
		postButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only this button is registered here, and the dialog is dismissed after the switch in
		// every case.
		switch(view.getId()) {
			case R.id.fb_dialog_button:
				listener.onPost();
				break;
		}
		dismiss();
	}

	interface PostDialogListener {
		void onPost();
	}
}
