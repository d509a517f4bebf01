/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry). Ads are not rebuilt here:
 * no ad ever fills, so every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
