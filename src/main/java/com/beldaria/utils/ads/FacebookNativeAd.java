/*
 * Loads an Audience Network native ad and binds it into views the host supplies, with loads
 * rate-limited by ThrottledAd. Each load drops the previous ad's view registration and starts a
 * new NativeAd with this class as its listener. When it loads, onAdLoaded fills title, subtitle,
 * call to action, icon and AdChoices, makes the title and action clickable, and shows the
 * container only if the visibility gate allows it. hide collapses the container; errors leave it
 * as it was.
 */
package com.beldaria.utils.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAd extends ThrottledAd implements AdListener {
    private String placementId;
    private NativeAd nativeAd;
    private ViewGroup container;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView actionView;
    private LinearLayout adChoicesLayout;

    public FacebookNativeAd(String placementId, ViewGroup container,
                            ImageView iconView, TextView titleView, TextView subtitleView, TextView actionView,
                            LinearLayout adChoicesLayout, AdVisibilityGate visibilityGate) {
        super(visibilityGate);

        this.placementId = placementId;
        this.container = container;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.actionView = actionView;
        this.adChoicesLayout = adChoicesLayout;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A null anywhere in the binding, such as a missing view, hides the container rather than
        // showing a half-filled ad.
        try {
            titleView.setText(nativeAd.getAdTitle());
            subtitleView.setText(nativeAd.getAdSubtitle());
            actionView.setText(nativeAd.getAdCallToAction());
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);

            // Cleared first so refreshes don't stack AdChoices views.
            adChoicesLayout.removeAllViews();
            adChoicesLayout.addView(new AdChoicesView(titleView.getContext(), nativeAd, true));

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(titleView);
            clickableViews.add(actionView);
            // Registers the container for the ad with only the title and action as click targets.
            nativeAd.registerViewForInteraction(container, clickableViews);

            // The gate is read when the ad arrives, so an ad loaded while ads are off stays
            // hidden.
            container.setVisibility(visibilityGate.shouldShowAds() ? View.VISIBLE : View.GONE);
        } catch (NullPointerException e) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    protected void load() {
        // Unregisters the views from the earlier ad before they are bound again to a new one.
        if(nativeAd != null) {
            nativeAd.unregisterView();
        }
        // A new NativeAd per load; the old one is dropped once unregistered.
        nativeAd = new NativeAd(container.getContext(), placementId);
        nativeAd.setAdListener(this);
        nativeAd.loadAd();
    }

    @Override
    public void hide() {
        container.setVisibility(View.GONE);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
