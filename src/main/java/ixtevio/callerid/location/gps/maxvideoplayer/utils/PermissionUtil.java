package ixtevio.callerid.location.gps.maxvideoplayer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

    public static class StoragePermissionDispatcher {

        /**
         * The request code that the presenters' onRequestPermissionsResult handle.
         */
        public static final int REQUEST_CODE = 1;

        /**
         * @return true when storage may be written; otherwise asks for it with request code 1,
         * whose answer comes back through the activity's onRequestPermissionsResult.
         */
        public static boolean hasSdPermissionOrRequest(Activity activity) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            return false;
        }
    }
}
