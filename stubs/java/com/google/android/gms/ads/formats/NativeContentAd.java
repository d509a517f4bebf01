/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry). Ads are not rebuilt here:
 * no ad ever fills, so every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getLogo();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
