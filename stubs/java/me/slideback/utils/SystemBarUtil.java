/*
 * Stand-in for the slide-back library's SystemBarUtil (not served by any registry): the status
 * bar's height and showing or hiding the system bars of an activity.
 */
package me.slideback.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class SystemBarUtil {

    /**
     * @return the status bar's height in pixels from the system's dimension, or 0 without one.
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void showSystemBars(Activity activity, boolean show) {
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
