package ixtevio.callerid.location.gps.maxvideoplayer.utils;

import android.content.Context;
import android.widget.Toast;

public class UiUtil {

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
