/*
 * Combines the MediaStore video content provider with a private SQLite table that stores one
 * playback progress value per video id. Reads go through the content resolver, and buildVideo
 * turns each row into a Video, adds its saved progress from the local table, then reads duration
 * and frame size from the file itself. Updates and deletes touch both stores: progress is saved
 * locally, while name, path and size go to MediaStore. One shared instance is created lazily with
 * double-checked locking, and the instance methods use the context that getInstance stores in it.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;

import ixtevio.callerid.location.gps.maxvideoplayer.model.Video;

/**
 * A {@link SQLiteOpenHelper} to help working with videos.
 *
 */
public class VideoDaoHelper extends SQLiteOpenHelper implements IVideoDao {

    /**
     * Indicates that no id has been defined for a video.
     */
    public static final long NO_ID = -1;
    /**
     * Projection used for no columns.
     */
    private static final String[] NO_PROJECTION = new String[]{"NULL"};
    /**
     * Projection used to retrieve some video values.
     */
    private static final String[] PROJECTION = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE};
    /**
     * A single instance of {@link VideoDaoHelper}.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile VideoDaoHelper sHelper;
    /**
     * Application context.
     */
    private Context mContext;

    /**
     * Creates a new VideoDaoHelper.
     *
     * @param context The application context.
     */
    private VideoDaoHelper(Context context) {
        // Database file "videos.db" at schema version 2. Raising the version runs onUpgrade, which
        // discards every saved progress.
        super(context, "videos.db", null, 2);
    }

    /**
     * @param context The application context.
     * @return A single instance of {@link VideoDaoHelper}.
     */
    public static VideoDaoHelper getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // published instance, and the second check stops two threads from both constructing one.
        if (sHelper == null) {
            synchronized (VideoDaoHelper.class) {
                if (sHelper == null) {
                    // The application context is kept so that the static instance does not hold on
                    // to an activity.
                    context = context.getApplicationContext();
                    sHelper = new VideoDaoHelper(context);
                    sHelper.mContext = context;
                }
            }
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id holds the MediaStore video id, so each progress row pairs with a provider row by
        // that id.
        db.execSQL("CREATE TABLE videos(_id long PRIMARY KEY,progress int NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and recreates it empty, so all saved progress is lost.
        db.execSQL("DROP TABLE IF EXISTS videos");
        onCreate(db);
    }

    @Override
    public Video queryVideoByPath(String path) {
        try {
            // Matches the exact DATA path, passed as a bound argument, and only the first matching
            // row is used.
            Cursor cursor = mContext.getContentResolver().query(VIDEO_URI, PROJECTION, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return buildVideo(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("error", " " + e.getMessage());
        }
        return null;
    }

    @Override
    public Cursor queryAllVideos() {
        // The caller owns the returned cursor and must close it. Rows are sorted by display name.
        return mContext.getContentResolver().query(VIDEO_URI, PROJECTION, null, null, MediaStore.Video.Media.DISPLAY_NAME);
    }

    @Override
    public boolean updateVideo(@NonNull Video video) {
        // Progress is saved locally before the provider update and stays saved even if that update
        // changes no rows.
        setVideoProgress(video.getId(), video.getProgress());

        // This number is only the initial capacity. Three values are put either way.
        ContentValues toUpdate = new ContentValues(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 6 : 4);
        toUpdate.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        toUpdate.put(MediaStore.Video.Media.DATA, video.getPath());
        toUpdate.put(MediaStore.Video.Media.SIZE, video.getSize());

        return mContext.getContentResolver().update(VIDEO_URI, toUpdate, MediaStore.Video.Media._ID + "=" + video.getId(), null) > 0;
    }

    @Override
    public boolean deleteVideo(long videoId) {
        SQLiteDatabase database = sHelper.getWritableDatabase();
        // The local progress row is removed first. The returned result reflects only the provider
        // delete.
        database.delete("videos", MediaStore.Video.Media._ID + "=" + videoId, null);
        database.close();

        return mContext.getContentResolver().delete(VIDEO_URI, MediaStore.Video.Media._ID + "=" + videoId, null) > 0;
    }

    /**
     * @param videoId The video id.
     * @return Check if the video with the given id exists.
     */
    public boolean existsVideo(long videoId) {
        // NO_PROJECTION asks for a literal NULL column, so the query only tests whether a row with
        // that id exists.
        Cursor cursor = mContext.getContentResolver().query(VIDEO_URI, NO_PROJECTION, MediaStore.Video.Media._ID + "=" + videoId, null, null);
        boolean hasVideo = false;
        if (cursor != null) {
            try {
                hasVideo = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }
        return hasVideo;
    }

    /**
     * Sets the video's progress.
     *
     * @param videoId The video id.
     * @param progress The video progress.
     * @return True if the progress has been set, false otherwise.
     */
    public boolean setVideoProgress(long videoId, int progress) {
        boolean progressSet = false;
        SQLiteDatabase database = sHelper.getWritableDatabase();
        try {
            ContentValues toUpdate = new ContentValues(1);
            toUpdate.put("progress", progress);
            // Upsert: try an update first, and if it does not change exactly one row, insert the
            // id with the progress. For example, the first save for id 42 updates 0 rows and
            // inserts (42, progress); later saves update that row.
            if (database.update("videos", toUpdate, MediaStore.Video.Media._ID + "=" + videoId, null) == 1) {
                progressSet = true;
            } else {
                toUpdate.put(MediaStore.Video.Media._ID, videoId);
                // insert returns the new row id, or -1 on failure, hence the > 0 test.
                progressSet = database.insert("videos", null, toUpdate) > 0;
            }
        } finally {
            // The database is closed after every call; the next call reopens it through
            // getWritableDatabase.
            database.close();
        }
        return progressSet;
    }

    /**
     * @param videoId The video id.
     * @return retrieve the video's progress.
     */
    public int getVideoProgress(long videoId) {
        SQLiteDatabase database = sHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT progress FROM videos WHERE _id=" + videoId, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
                database.close();
            }
        }
        // A video with no saved row reports 0, the same as one that has not been played.
        return 0;
    }

    /**
     * Columns are matched by name, so any projection works; a column that is absent leaves its
     * field unset. Each call also queries the progress table and opens the media file, so building
     * many rows is costly.
     */
    @SuppressLint("NewApi")
    public Video buildVideo(@NonNull Cursor cursor) {
        Video video = new Video();
        String[] columns = cursor.getColumnNames();
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case MediaStore.Video.Media.DATA:
                    video.setPath(cursor.getString(i));
                    break;
                case MediaStore.Video.Media._ID:
                    video.setId(cursor.getLong(i));
                    break;
                case MediaStore.Video.Media.DISPLAY_NAME:
                    video.setName(cursor.getString(i));
                    break;
                case MediaStore.Video.Media.SIZE:
                    video.setSize(cursor.getLong(i));
                    break;
            }
        }
        // This must run after the loop so that the id read from _ID is already set.
        video.setProgress(getVideoProgress(video.getId()));
        invalidateVideoResolution(video);
        return video;
    }

    /**
     * Fills a video with its corresponding resolution.
     *
     * @param video The video to set resolution.
     */

    public void invalidateVideoResolution(@NonNull Video video) {
        // Duration comes from the file's metadata, and width and height come from one decoded
        // frame.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            // parseInt throws if no duration is found. The setters below run only after every
            // value is read, so on any failure the video's duration, width and height all stay as
            // they were.
            final int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            Bitmap bitmap = retriever.getFrameAtTime();
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // The frame is needed only for its size, so its pixel memory is freed right away.
            bitmap.recycle();
            video.setDuration(duration);
            video.setWidth(width);
            video.setHeight(height);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("error", " " + e.getMessage());
        } finally {
            try {
                // The retriever is released on both the success and failure paths.
                retriever.release();
            } catch (IOException e) {
                Log.e("error", " " + e.getMessage());
            }
        }
    }
}
