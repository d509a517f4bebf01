package ixtevio.callerid.location.gps.maxvideoplayer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

public class FileUtil {

    /**
     * Formats a byte count with one decimal in the largest unit that keeps it at 1 or more, e.g.
     * 1536 gives "1.5 KB"; counts under 1024 stay in bytes.
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static class UriResolver {

        /**
         * Resolves a bare path, a file: URI or a content: URI to a file path. A content: URI is
         * looked up through its _data column. Returns null when there is nothing to resolve.
         */
        public static String getPath(Context context, Uri uri) {
            if (uri == null) {
                return null;
            }
            String scheme = uri.getScheme();
            if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                return uri.getPath();
            }
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            return cursor.getString(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            return null;
        }
    }
}
