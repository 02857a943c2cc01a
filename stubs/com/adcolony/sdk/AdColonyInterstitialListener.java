// Stand-in for AdColony's ad listener: not the real SDK; onRequestFilled(ad) filled, onClosed(ad)
// closed, onLeftApplication(ad) left the application.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onClosed(AdColonyInterstitial ad) {
    }

    public void onLeftApplication(AdColonyInterstitial ad) {
    }
}
