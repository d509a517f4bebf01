/*
 * Stand-in for the device's VideoView. The host's stock VideoView only records calls and never
 * prepares a player. Here the platform's own VideoView does its work, as on a device: on its
 * surface (the surface stand-in, made when the view is attached to its window) it prepares a
 * MediaPlayer on the source it is given, hands it to the listeners the app set, and sends start,
 * pause, seekTo, getCurrentPosition and getDuration to it. The player is the host's, which plays
 * the media info registered for the path; Player gives it the one thing it lacks, the video's
 * size, which a device's player reads from the file: here, the metadata the host's metadata
 * retriever holds for the source.
 */
package standin;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(VideoView.class)
public class HostVideoView extends HostSurfaceView {

    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {

        @Implementation
        protected int getVideoWidth() {
            return videoSize(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        }

        @Implementation
        protected int getVideoHeight() {
            return videoSize(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        }

        private int videoSize(int key) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            ((ShadowMediaMetadataRetriever) Shadow.extract(retriever)).setDataSource(getDataSource());
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : Integer.parseInt(value);
        }
    }
}
