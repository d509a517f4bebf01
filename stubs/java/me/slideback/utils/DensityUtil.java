/*
 * Stand-in for the slide-back library's DensityUtil (not served by any registry): the screen's
 * size in pixels.
 */
package me.slideback.utils;

import android.content.Context;

public class DensityUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
