package com.beldaria.geomaster;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the store link from the market_url string followed by the suffix from getPackageName.
 */
public class MarketUrlProvider extends org.codechimp.apprater.Market {
	@Override
	protected Uri getMarketURI(Context context) {
		return Uri.parse(context.getString(R.string.market_url) + getPackageName(context));
	}
}
