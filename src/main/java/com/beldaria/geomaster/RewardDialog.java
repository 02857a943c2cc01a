/*
 * Title-less dialog on a transparent window that asks the user to confirm a reward.
 */
package com.beldaria.geomaster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class RewardDialog extends BaseDialog {
	public RewardDialog(final Context context, final RewardConfirmListener listener) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reward_content);
		findViewById(R.id.reward_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener runs before the dialog is dismissed; the cancel button only
				// dismisses.
				listener.onConfirm();
				dismiss();
			}
		});
		findViewById(R.id.reward_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
