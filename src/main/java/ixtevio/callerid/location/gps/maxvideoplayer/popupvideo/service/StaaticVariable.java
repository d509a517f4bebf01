/*
 * Holds process-wide static values (popup sizes and a few flags) and helpers to check whether a
 * file exists and to bring the main activity forward. OpenApp relies on isAppIsInBackground, which
 * asks the ActivityManager whether this package is in the foreground, and launches MainActivity
 * only when it is not.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;

import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.MainActivity;

public class StaaticVariable {
    public static int Landscape_Height = 225;
    public static int Landscape_width = 260;
    public static int Portrait_Height = 310;
    public static int Portrait_Width = 150;
    public static boolean firstActivitybuttonClicked = false;
    public static boolean show_subtitle = true;
    public static int serviceNotification = 0;

    /**
     * Treats the argument as a filesystem path and returns true only if that file exists.
     */
    public static boolean isFileExist(String fileUri) {
        return new File(fileUri).exists();
    }

    public static void OpenApp(Context context) {
        if (isAppIsInBackground(context.getApplicationContext())) {
            try {
                Intent launchIntent = new Intent(context, MainActivity.class);
                // NEW_TASK is required when the context is not an activity, such as a service; any
                // launch failure is ignored.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(launchIntent);
            } catch (Exception e) {
            }
        }
    }

    public static boolean isAppIsInBackground(Context context) {
        boolean inBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, the check scans foreground processes for this package name; older
        // versions compare the package of the most recent task's top activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            for (ActivityManager.RunningAppProcessInfo ap : am.getRunningAppProcesses()) {
                if (ap.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : ap.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            inBackground = false;
                        }
                    }
                }
            }

        } else {
            if (am.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                inBackground = false;
            }
        }
        return inBackground;
    }

}
