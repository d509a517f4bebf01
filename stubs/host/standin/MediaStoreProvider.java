/*
 * Stand-in for Android's media store (the system's content provider of authority "media"), which
 * the host runs and this app only reads. It serves the external video table over the video files
 * of one folder: _id, _display_name, _data and _size, with real selection, sort, update and
 * delete, and it notifies changes on the URI as the system does.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String TABLE = "video";
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".m4v", ".mkv", ".webm", ".3gp", ".avi", ".mov", ".ts"};

    private SQLiteDatabase mDatabase;

    /**
     * Registers the media store for this process over the video files of folder.
     */
    public static MediaStoreProvider register(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        MediaStoreProvider provider = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && isVideo(file.getName())) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Video.Media.SIZE, file.length());
                    provider.mDatabase.insert(TABLE, null, values);
                }
            }
        }
        return provider;
    }

    private static boolean isVideo(String name) {
        String lowerName = name.toLowerCase(Locale.US);
        for (String extension : VIDEO_EXTENSIONS) {
            if (lowerName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT, _size INTEGER)");
        return true;
    }

    /**
     * A URI ending in an id, such as .../video/media/3, selects that row on top of the selection.
     */
    private String select(Uri uri, String selection) {
        if (!uri.toString().startsWith(VIDEOS.toString())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (uri.getPathSegments().size() > VIDEOS.getPathSegments().size()) {
            String byId = MediaStore.Video.Media._ID + "=" + ContentUris.parseId(uri);
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDatabase.query(TABLE, projection, select(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), VIDEOS);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDatabase.update(TABLE, values, select(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(VIDEOS, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDatabase.delete(TABLE, select(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(VIDEOS, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The app adds no videos");
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }
}
