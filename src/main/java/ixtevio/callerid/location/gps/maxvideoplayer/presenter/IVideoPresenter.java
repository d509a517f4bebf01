/*
 * Declares the actions a video player view hands to its presenter: playback, seeking, brightness
 * and volume changes, fullscreen and orientation locking, and seek-bar progress worked out from
 * touches on the screen. It also defines the orientation codes, with an annotation that limits an
 * int to those codes.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.presenter;

import android.support.annotation.FloatRange;
import android.support.annotation.IntDef;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.widget.SeekBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ixtevio.callerid.location.gps.maxvideoplayer.widgets.VerticalSeekBar;

public interface IVideoPresenter extends BasePresenter {

    void onFinish();

    void fullscreenOrCancel();

    void lockOrientationOrNot();

    void playOrPauseVideo();

    void pauseVideo();

    void changeVideoProgress(int progress);

    /**
     * Brightness comes in as 0 to 255 and volume as 0 to 15. These range annotations are only
     * tooling hints, and nothing in the interface enforces them at run time.
     */
    void changeScreenBrightness(@IntRange(from = 0, to = 255) int progress);

    void changeVolume(@FloatRange(from = 0, to = 15) float volume);

    void refreshViewOnClickScreen();

    int computeProgressOnTrackTouchScreen(@NonNull SeekBar seekBar, int offset);

    int computeVerticalProgressOnTrackTouchScreen(@NonNull VerticalSeekBar seekBar, int offset);

    /**
     * Declared to map a 0 to 100 seek-bar progress onto the 0 to 15 volume range that changeVolume
     * accepts.
     */
    @FloatRange(from = 0, to = 15)
    float progress2Volume(@IntRange(from = 0, to = 100) int progress);

    void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults);

    int getScreenOrientation();

    /*屏幕方向*/
    int ORIENTATION_LANDSCAPE = 0;

    int ORIENTATION_PORTRAIT = 1;

    int ORIENTATION_REVERSED_LANDSCAPE = 8;

    int ORIENTATION_PORTRAIT_IMMUTABLE = 256;

    /**
     * SOURCE retention keeps this annotation out of the class files, so the four allowed values
     * are checked only by tooling at build time.
     */
    @IntDef({ORIENTATION_LANDSCAPE,
            ORIENTATION_PORTRAIT,
            ORIENTATION_REVERSED_LANDSCAPE,
            ORIENTATION_PORTRAIT_IMMUTABLE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Orientation {
    }

}
