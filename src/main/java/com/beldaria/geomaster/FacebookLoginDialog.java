/*
 * Title-less dialog for Facebook login state and friend invites. It reads the login state once,
 * from the current access token, in the constructor. The text and the main button follow that
 * state. A click reports the chosen action to the listener and then dismisses the dialog.
 */
package com.beldaria.geomaster;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;

public class FacebookLoginDialog extends BaseDialog implements View.OnClickListener {
	private final Button loginButton;
	private final Button inviteButton;
	private final boolean loggedIn;
	private LoginDialogListener listener;

	public FacebookLoginDialog(Context context, LoginDialogListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_dialog);
		loggedIn = AccessToken.getCurrentAccessToken() != null;
		((TextView)findViewById(R.id.fb_dialog_content)).setText(context.getString(loggedIn ? R.string.fb_dialog_login_content : R.string.fb_dialog_logout_content));
		loginButton = findViewById(R.id.fb_dialog_button);
		loginButton.setText(context.getString(loggedIn ? R.string.fb_dialog_login_button : R.string.fb_dialog_logout_button));
		loginButton.setOnClickListener(this);
		inviteButton = findViewById(R.id.fb_invite_button);
		// The invite button is shown and wired only when logged in; otherwise it keeps whatever
		// visibility the layout gives it.
		if(loggedIn) {
			inviteButton.setVisibility(View.VISIBLE);
			inviteButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.fb_dialog_button:
				// Sends the opposite of the state read at construction, so true means log in and
				// false means log out.
				listener.onLoginToggle(!loggedIn);
				break;
			case R.id.fb_invite_button:
				listener.onInvite();
				break;
		}
		// Any click dismisses, including ids not matched above.
		dismiss();
	}

	interface LoginDialogListener {
		void onInvite();

		void onLoginToggle(boolean logIn);
	}
}
