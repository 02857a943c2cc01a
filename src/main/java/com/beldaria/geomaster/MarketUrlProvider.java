package com.beldaria.geomaster;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the store link from the market_url string followed by the suffix from b.
 */
public class MarketUrlProvider extends org.a.a.d {
	@Override
	protected Uri a(Context context) {
		return Uri.parse(context.getString(R.string.market_url) + b(context));
	}
}
