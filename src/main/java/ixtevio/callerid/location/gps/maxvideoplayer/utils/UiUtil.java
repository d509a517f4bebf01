package ixtevio.callerid.location.gps.maxvideoplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UiUtil {

    /**
     * A toast can only be shown from a thread with a looper, so a call from a background thread
     * (such as the update checker's download) is handed to the main thread.
     */
    public static void showToast(final Context context, final int resId, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, resId, duration);
                }
            });
            return;
        }
        Toast.makeText(context, resId, duration).show();
    }
}
