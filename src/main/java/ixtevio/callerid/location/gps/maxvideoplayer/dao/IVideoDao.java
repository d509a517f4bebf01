package ixtevio.callerid.location.gps.maxvideoplayer.dao;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import ixtevio.callerid.location.gps.maxvideoplayer.model.Video;

/**
 * Access to the videos of the external media store.
 */
public interface IVideoDao {

    Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * @return the video whose file is at path, or null when the media store has none.
     */
    Video queryVideoByPath(String path);

    /**
     * @return a cursor over every video, sorted by name.
     */
    Cursor queryAllVideos();

    /**
     * @return true when the media store row of the video was updated.
     */
    boolean updateVideo(@NonNull Video video);

    /**
     * @return true when the media store row with this id was deleted.
     */
    boolean deleteVideo(long videoId);
}
