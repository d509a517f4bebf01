/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry). Ads are not rebuilt here:
 * no ad ever fills, so every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
