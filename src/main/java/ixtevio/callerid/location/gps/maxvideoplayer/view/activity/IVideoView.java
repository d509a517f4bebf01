package ixtevio.callerid.location.gps.maxvideoplayer.view.activity;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;

/**
 * The player screen as VideoPresenter drives it.
 *
 * @param <T> the view handed to setPresenter
 */
public interface IVideoView<T> {

    void setPresenter(@NonNull T iView);

    Activity getActivity();

    SurfaceHolder getSurfaceHolder();

    void showGoBackText(boolean enable);

    void showPlayButton(boolean enable);

    void showFullscreenButton(boolean enable);

    void showOrientationLockButton(boolean enable);

    void showBrightnessSeekBar(boolean enable);

    void showVolumeSeekBar(boolean enable);

    void showVideoProgress(boolean enable);

    void setTextForGoBackText(String text);

    void setIconForPlayButton(@DrawableRes int resId);

    void setIconForLockButton(@DrawableRes int resId);

    void setBrightnessProgress(@IntRange(from = 0, to = 255) int progress);

    void setVolumeProgress(@IntRange(from = 0, to = 100) int progress);

    @IntRange(from = 0, to = 100)
    int getVolumeProgress();

    void setVideoProgress(int progress);

    void setMaxVideoProgress(int max);

    /**
     * Sizes the video and its container: the video gets videoWidth x videoHeight inside a
     * container of measuredViewWidth x measuredViewHeight, on a screen of parentWidth x
     * parentHeight.
     */
    void onLayoutVideoView(int videoWidth, int videoHeight, int measuredViewWidth, int measuredViewHeight, int parentWidth, int parentHeight);

    void requestLayout();
}
