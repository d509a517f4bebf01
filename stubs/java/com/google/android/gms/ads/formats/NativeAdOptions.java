/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry). Ads are not rebuilt here:
 * no ad ever fills, so every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
