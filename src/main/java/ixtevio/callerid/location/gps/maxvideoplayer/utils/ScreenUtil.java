package ixtevio.callerid.location.gps.maxvideoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * @return true when the system's auto-rotate setting is on.
     */
    public static boolean isRotationEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * @return the window's brightness from 0 to 255, or the system brightness while the window
     * follows it.
     */
    public static int getScreenBrightness(Activity activity) {
        float windowBrightness = activity.getWindow().getAttributes().screenBrightness;
        if (windowBrightness >= 0) {
            return (int) (windowBrightness * 255 + 0.5f);
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Sets this window's brightness, from 0 to 255, leaving the system setting alone.
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness / 255f;
        window.setAttributes(params);
    }
}
