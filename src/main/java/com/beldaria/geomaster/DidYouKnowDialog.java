/*
 * Shows one randomly chosen fact in a title-less dialog and lets the user share it. The
 * constructor picks an index and loads the string whose resource id is held in a static field
 * named after it. The share button dismisses the dialog and shares a link built from the device
 * language and that same index.
 */
package com.beldaria.geomaster;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class DidYouKnowDialog extends BaseDialog {
	TextView dykText;

	public DidYouKnowDialog(final Context context) throws IllegalAccessException, NoSuchFieldException {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The index falls in 0 to dyk_total - 1; with a total of 50, a random value of 0.999 gives
		// 49.
		final int dykIndex = (int)(Math.random()*context.getResources().getInteger(R.integer.dyk_total));
		setContentView(R.layout.dyk_content);
		dykText = findViewById(R.id.dyk);
		// A missing field throws NoSuchFieldException out of the constructor.
		dykText.setText(AppResourceIds.StringResourceIds.class.getField("dyk_" + dykIndex).getInt(null));
		findViewById(R.id.share_dyk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				String lang;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					lang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
				}else{
					lang = context.getResources().getConfiguration().locale.getLanguage();
				}
				// Any language outside these ten falls back to en in the link.
				if(!lang.equals("fr") && !lang.equals("de") && !lang.equals("it") && !lang.equals("zh") && !lang.equals("es") && !lang.equals("ru") && !lang.equals("pt") && !lang.equals("ko") && !lang.equals("ja") && !lang.equals("el"))
					lang = "en";
				// The cast requires the dialog's context to be an Activity.
				ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("http://facts.example/" + lang + "/" + dykIndex + ".html")).build();
				ShareDialog.show((Activity)context, content);
			}
		});
	}
}
