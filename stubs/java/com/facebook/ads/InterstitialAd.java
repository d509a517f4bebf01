/*
 * Stand-in for the Facebook Audience Network SDK's interstitial. The served SDK (5.1.0) does not
 * load on this host's JVM (its classes fail verification), and ads are not rebuilt here: no ad
 * ever fills, so isAdLoaded() stays false and show() shows nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
