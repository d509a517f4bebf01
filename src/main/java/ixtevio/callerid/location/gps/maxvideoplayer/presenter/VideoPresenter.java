/*
 * Plays the video file the activity was opened with in a MediaPlayer drawn on the view's surface,
 * and keeps the view's controls, volume, brightness and layout in step with it. onViewAttached
 * runs init once the storage permission is held, then playback starts from the surface callback or
 * at once if the surface already exists. The prepared listener starts a background loop that posts
 * the position to VideoHandler. The same handler hides controls on delayed messages. Sensor and
 * auto-rotate changes feed layoutVideoView, which computes sizes for the view. onViewDetached
 * saves progress, releases the static player and stops observers; onFinish saves progress and sets
 * the result; onDestroy clears pending messages.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import me.slideback.utils.DensityUtil;
import me.slideback.utils.SystemBarUtil;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.dao.VideoDaoHelper;
import ixtevio.callerid.location.gps.maxvideoplayer.model.Video;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.smilerating.SmileRating;
import ixtevio.callerid.location.gps.maxvideoplayer.utils.FileUtil;
import ixtevio.callerid.location.gps.maxvideoplayer.utils.PermissionUtil;
import ixtevio.callerid.location.gps.maxvideoplayer.utils.ScreenUtil;
import ixtevio.callerid.location.gps.maxvideoplayer.utils.UiUtil;
import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.IVideoView;
import ixtevio.callerid.location.gps.maxvideoplayer.widgets.VerticalSeekBar;

public class VideoPresenter implements IVideoPresenter {

    /**
     * Public and static, so one player is shared by every presenter in the process. onViewDetached
     * releases it and sets it null, and the next playVideo then builds a fresh one.
     */
    public static MediaPlayer mMediaPlayer;
    /**
     * Message codes for VideoHandler: four only hide a control, while MSG_REFRESH_VIDEO_PROGRESS
     * carries the position in arg1.
     */
    private static final int MSG_HIDE_BRIGHTNESS_SEEK_BAR = 1;
    private static final int MSG_HIDE_VOLUME_SEEK_BAR = 2;
    private static final int MSG_HIDE_TOP_AND_BOTTOM_OPTIONS = 3;
    private static final int MSG_REFRESH_VIDEO_PROGRESS = 4;
    private static final int MSG_HIDE_LOCK_BUTTON = 5;
    /**
     * Delays in milliseconds. Each show removes any pending message of the same code first, so the
     * hide timer restarts from the latest touch.
     */
    private static final int DELAY_TIME_HIDE_VOLUME_AND_BRIGHTNESS = 5000;
    private static final int DELAY_TIME_HIDE_TOP_AND_BOTTOM_OPTIONS = 10000;
    private static final int DELAY_TIME_HIDE_LOCK_BUTTON = 3000;
    private final Activity mActivity;
    private final IVideoView mVideoView;
    private AudioManager mAudioManager;
    private Video mVideo;
    private OrientationEventListener mOrientationListener;
    /**
     * Set once the storage permission is held; after that init returns at once.
     */
    private boolean mHasExecInit;
    /**
     * Orientation the layout is built for. It becomes ORIENTATION_PORTRAIT_IMMUTABLE after a
     * taller-than-wide video is laid out. Configuration.ORIENTATION_PORTRAIT and
     * ActivityInfo.SCREEN_ORIENTATION_PORTRAIT both equal 1, so comparisons may use either.
     */
    private int mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Last physical orientation from the sensor listener, updated even while locked;
     * fullscreenOrCancel reads it to pick the landscape direction.
     */
    private int mDeviceOrientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean mIsScreenOrientationLocked;
    private RotationObserver mRotationObserver;
    /**
     * True only after a pause taken while the surface existed; surfaceCreated and
     * autoPlayVideoOnSurfaceAlreadyCreated do not resume while it is set.
     */
    private boolean mIsVideoManuallyPaused;
    private VideoHandler mVideoHandler;
    /**
     * Set by the error listener. It makes playVideo reset and re-prepare instead of resuming, and
     * keeps onCompletion from marking the video as finished.
     */
    private boolean mHasErrorOccurred;
    private int mMaxVolume;
    private Runnable mRefreshVideoProgressRunnable;
    private BroadcastReceiver mVolumeBroadcastReceiver;
    private IntentFilter mIntentFilter;
    /**
     * Set before pausing in surfaceDestroyed, so that pause is not recorded as a manual one.
     */
    private boolean mIsSurfaceDestroyed;

    /**
     * Only the view and its activity are captured here; everything else waits for init.
     */
    public VideoPresenter(IVideoView videoView) {
        mVideoView = videoView;
        mActivity = mVideoView.getActivity();
    }

    /**
     * Runs its body at most once. The flag is set only after the storage permission is held;
     * without it the method returns early, and onRequestPermissionsResult calls it again. If the
     * path cannot be resolved, mVideo stays null; onViewAttached, onViewDetached, leaving and every
     * control (play, seek, fullscreen, brightness, volume, a tap on the screen) check for that.
     */
    private void init() {
        if (mHasExecInit)
            return;

        if (PermissionUtil.StoragePermissionDispatcher.hasSdPermissionOrRequest(mActivity)) {
            mHasExecInit = true;
        }
        else {
            return;
        }

        // The file comes from the launching intent's data Uri, resolved to a filesystem path.
        Uri uri = mActivity.getIntent().getData();
        String videoPath = FileUtil.UriResolver.getPath(mActivity, uri);
        if (videoPath == null) {
            UiUtil.showToast(mActivity, R.string.cannotPlayThisVideo, Toast.LENGTH_LONG);
            return;
        }

        // A stored record brings its saved progress, which playVideo later seeks to.
        VideoDaoHelper videoDaoHelper = VideoDaoHelper.getInstance(mActivity);
        mVideo = videoDaoHelper.queryVideoByPath(videoPath);
        // A file absent from the database gets a Video with NO_ID, so markVideoProgress never
        // writes its progress back.
        if (mVideo == null) {
            mVideo = new Video();
            mVideo.setId(VideoDaoHelper.NO_ID);
            // Text after the last slash: "/sdcard/Movies/clip.mp4" gives "clip.mp4"; with no slash
            // lastIndexOf is -1 and the whole path is kept.
            mVideo.setName(videoPath.substring(videoPath.lastIndexOf("/") + 1));
            mVideo.setPath(videoPath);
            videoDaoHelper.invalidateVideoResolution(mVideo);
        }
        // Drops the extension for the title: "clip.mp4" shows "clip", and a name without a dot is
        // shown whole.
        int index = mVideo.getName().lastIndexOf(".");
        mVideoView.setTextForGoBackText(mVideo.getName().substring(0, index == -1 ? mVideo.getName().length() : index));

        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // Divisor for every volume and progress conversion below.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mVolumeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int currentStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Converts the bar's progress back to a stream step, rounded half up: progress 50
                // with max 15 gives 7.5, then 8. Only a volume changed outside the bar differs,
                // and changeVolume then moves the bar and shows it.
                int progress = (int) (progress2Volume(mVideoView.getVolumeProgress()) + 0.5f);
                if (currentStreamVolume != progress) {
                    changeVolume(currentStreamVolume);
                }
            }
        };
        // Registered in onViewAttached and unregistered in onViewDetached, both only when mVideo
        // is set.
        mIntentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        mIntentFilter.setPriority(1000);

        // 监听SurfaceHolder生命周期事件
        mVideoView.getSurfaceHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A surface recreated after the app returns to the foreground resumes playback
                // unless the user had paused it.
                mIsSurfaceDestroyed = false;
                if (!mIsVideoManuallyPaused) {
                    playVideo();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mIsSurfaceDestroyed = true;
                pauseVideo();
            }
        });

        // A Handler built without a Looper binds to the thread calling init; the background
        // progress loop reaches the view only through it.
        mVideoHandler = new VideoHandler();
        mRefreshVideoProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread and sends the position to the main thread every 200
                // ms while the player is playing. Once the player is released or set to null, the
                // exception ends the loop silently.
                try {
                    // 播放后台运行的子线程Runnable要执行反复try-catch，防止进入后台或被后台主动销毁Activity、退出播放等操作时崩溃
                    while (mMediaPlayer.isPlaying()) {
                        // Stored in mVideo so seeking, onViewDetached and onFinish use the latest
                        // position.
                        mVideo.setProgress(mMediaPlayer.getCurrentPosition());
                        Message message = mVideoHandler.obtainMessage();
                        message.what = MSG_REFRESH_VIDEO_PROGRESS;
                        message.arg1 = mVideo.getProgress();
                        mVideoHandler.sendMessage(message);

                        // 200 ms gives about five updates per second.
                        SystemClock.sleep(200);
                    }
                }
                catch (Exception e) {
                }
            }
        };

        // Observer callbacks are delivered through mVideoHandler.
        mRotationObserver = new RotationObserver(mVideoHandler);
        mOrientationListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // 根据OrientationEventListener来旋转屏幕时，可旋转屏幕时同步切换至正常或横屏，不可旋转屏幕时则只显示按钮
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }

                // Sensor degrees: within 10 of 0 is upright, 80 to 100 maps to reverse landscape,
                // 260 to 280 to landscape. Angles between bands are ignored, so 45 changes nothing
                // while 95 switches to reverse landscape. The equality checks stop repeat calls
                // within one band.
                if ((orientation > 350 || orientation < 10)) {
                    if (mDeviceOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        onDeviceOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                else if ((orientation > 80 && orientation < 100)) {
                    if (mDeviceOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        onDeviceOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
                else if ((orientation > 260 && orientation < 280)) {
                    if (mDeviceOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        onDeviceOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        };
    }

    /**
     * Relayout follows the device only while unlocked. The lock button is flashed for 3 s on every
     * change, with the timer restarted each time, so it can be tapped right after a rotation.
     */
    private void onDeviceOrientationChanged(int orientation) {
        mDeviceOrientation = orientation;
        if (!mIsScreenOrientationLocked) {
            layoutVideoView(orientation);
        }
        mVideoView.showOrientationLockButton(true);
        mVideoHandler.removeMessages(MSG_HIDE_LOCK_BUTTON);
        mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_LOCK_BUTTON, DELAY_TIME_HIDE_LOCK_BUTTON);
    }

    /**
     * Only flips the flag and icon. onDeviceOrientationChanged reads the flag, so locking stops
     * sensor-driven relayouts, while fullscreenOrCancel still switches.
     */
    @Override
    public void lockOrientationOrNot() {
        mIsScreenOrientationLocked = !mIsScreenOrientationLocked;
        if (mIsScreenOrientationLocked) {
            mVideoView.setIconForLockButton(R.drawable.button_unlock);
        }
        else {
            mVideoView.setIconForLockButton(R.drawable.button_lock);
        }
    }

    /**
     * Enabling watches the system auto-rotate setting when a video is loaded, and follows the
     * sensor only while that setting is on. After disabling with orientation 256, both references
     * are dropped, so later calls return at the null check and rotation stays off for this
     * presenter.
     */
    private void setAutoRotationEnabled(boolean enabled) {
        // Null once a taller-than-wide video has turned rotation off for good.
        if (mRotationObserver == null) {
            return;
        }

        if (enabled) {
            // With no video nothing is registered, matching onViewDetached's check.
            if (mVideo != null) {
                mRotationObserver.startObserver();
                if (ScreenUtil.isRotationEnabled(mActivity)) {
                    // 可旋转屏幕时同步切换至正常或横屏，不可旋转屏幕时则只显示按钮
                    mOrientationListener.enable();
                }
            }
        }
        else {
            // Both are stopped whatever the auto-rotate setting, since either may be active.
            mRotationObserver.stopObserver();
            mOrientationListener.disable();
            // 256：高度大于宽度的视频，不再跟随屏幕旋转
            if (mScreenOrientation == ORIENTATION_PORTRAIT_IMMUTABLE) {
                mRotationObserver = null;
                mOrientationListener = null;
            }
        }
    }

    /**
     * May return ORIENTATION_PORTRAIT_IMMUTABLE as well as the portrait and landscape constants.
     */
    @Override
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Hands the path to another app through a VIEW intent typed video/mp4, instead of playing it
     * in this screen.
     */
    private void playVideoByDefault() {
        if (mVideo == null) {
            return;
        }

        Uri videoUri = Uri.parse(mVideo.getPath());
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(videoUri, "video/mp4");
        mActivity.startActivity(intent);
    }

    /**
     * Three paths. With no player, one is created with its listeners and prepared. With a healthy
     * player, playback resumes at the stored progress without re-preparing. After an error, the
     * player is reset and prepared again from the path. Without a video no player is made and the
     * failure is reported.
     */
    private void playVideo() {
        if (mVideo == null) {
            onPlayVideoFailed();
            return;
        }
        // Playing ends a manual pause; cleared here, on the thread where pauseVideo sets it.
        mIsVideoManuallyPaused = false;
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Starts first, then seeks to the saved position. When progress equals
                        // duration the video had finished, so there is no seek and playback begins
                        // at 0.
                        mp.start();
                        if (mVideo.getProgress() != mVideo.getDuration()) {
                            mp.seekTo(mVideo.getProgress());
                        }

                        // Each start launches one progress loop, which ends by itself when the
                        // player stops playing.
                        AsyncTask.execute(mRefreshVideoProgressRunnable);
                        // Layout is redone at the current orientation once playback begins. This
                        // is where a taller-than-wide video freezes the layout and turns rotation
                        // off.
                        layoutVideoView(mScreenOrientation);
                        refreshViewOnVideoStart();
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Shown once per process at most, because showRateDialog sets
                        // Globals.isRate, and never once the "isRate" preference is true.
                        if (!Globals.isRate && !Globals.getPrefBoolean(mActivity,"isRate")){
                            showRateDialog(mActivity);
                        }

                        refreshViewOnVideoComplete();
                        // After an error, onError returns false, which makes MediaPlayer call this
                        // listener too; the flag set there keeps progress from being marked as the
                        // full duration.
                        if (!mHasErrorOccurred) {
                            mVideo.setProgress(mVideo.getDuration());
                        }
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        onPlayVideoFailed();
                        mHasErrorOccurred = true;
                        // Returning false reports the error as unhandled, so MediaPlayer goes on
                        // to call onCompletion.
                        return false;
                    }
                });
            }
            else {
                if (!mHasErrorOccurred) {
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                    }
                    // After completion progress equals duration, so no seek is made, and start()
                    // on a completed player plays from the beginning.
                    if (mVideo.getProgress() != mVideo.getDuration()) {
                        mMediaPlayer.seekTo(mVideo.getProgress());
                    }
                    AsyncTask.execute(mRefreshVideoProgressRunnable);

                    refreshViewOnVideoStart();
                    return;
                }

                // Error path: clears the flag and resets the player to idle so setDataSource below
                // can be called again.
                mHasErrorOccurred = false;
                mMediaPlayer.reset();
            }

            mMediaPlayer.setDataSource(mVideo.getPath());
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Player volume mirrors the stream: step 9 of max 15 gives 0.6 on both channels.
            float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mMaxVolume;
            mMediaPlayer.setVolume(volume, volume);
            // 当前线程加载要显示到的目标SurfaceView，显示的内容，这样用户看到的是画面
            mMediaPlayer.setDisplay(mVideoView.getSurfaceHolder());
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; playback begins in onPrepared.
            mMediaPlayer.prepareAsync(); // 异步非阻塞播放，prepare
        }
        catch (Exception e) {
            e.printStackTrace();
            onPlayVideoFailed();
        }
    }

    /**
     * Sets Globals.isRate before showing, so later completions in this process skip the dialog
     * even if it is closed without rating.
     */
    public void showRateDialog(Context context) {
        Globals.isRate = true;
        // Full-screen translucent dialog with no title, and not cancelable: only the close icon or
        // the rate button closes it.
        final Dialog dialog = new Dialog(context,android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us_dailog);
        dialog.setCancelable(false);
        ImageView cross = dialog.findViewById(R.id.ivCloseRate);
        final TextView btnRate = dialog.findViewById(R.id.tv_rateNow);
        final SmileRating smileRating = dialog.findViewById(R.id.ratingView);
        // Both selection listeners only log the choice; the rate button reads the selection
        // itself.
        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(int smiley, boolean reselected) {
                switch (smiley) {
                    case 1:
                        Log.i(" ", "Bad");
                        break;
                    case 3:
                        Log.i(" ", "Good");
                        break;
                    case 4:
                        Log.i(" ", "Great");
                        break;
                    case 2:
                        Log.i(" ", "Okay");
                        break;
                    case 0:
                        Log.i(" ", "Terrible");
                        break;
                    case -1:
                        Log.i(" ", "None");
                        break;
                }
            }
        });
        smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                Log.i("", "Rated as: " + level + " - " + reselected);
            }
        });
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1：尚未选择评分
                if (smileRating.getSelectedSmile() == -1) {
                    Toast.makeText(mActivity, "Please Select Rating.", Toast.LENGTH_SHORT).show();
                } else {
                    // Opens the store page through a market: URI with this app's package name. If
                    // no activity handles it, the exception shows a toast, and finally dismisses
                    // the dialog in both cases.
                    try {
                        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        mActivity.startActivity(goToMarket);
                    } catch (Exception e) {
                        Toast.makeText(mActivity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    } finally {
                        dialog.dismiss();
                    }
                }
            }
        });
        // Closes without opening the store; Globals.isRate stays set.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void onPlayVideoFailed() {
        UiUtil.showToast(mActivity, R.string.cannotPlayThisVideo, Toast.LENGTH_LONG);
    }

    @Override
    public void pauseVideo() {
        try {
            // With no player the call throws and the catch makes the pause a no-op; the same holds
            // for a player in an illegal state.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                if (!mIsSurfaceDestroyed) {
                    mIsVideoManuallyPaused = true;
                }
                refreshViewOnVideoStop();
            }
        }
        catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void playOrPauseVideo() {
        // A missing or failing player reads as not playing, so the tap goes to playVideo.
        if (isVideoPlaying()) {
            pauseVideo();
        }
        else {
            playVideo();
        }
    }

    private boolean isVideoPlaying() {
        try {
            return mMediaPlayer.isPlaying();
        }
        catch (Exception e) {
            return false;
        }
    }

    private void refreshViewOnVideoStart() {
        mVideoView.setIconForPlayButton(R.drawable.button_pause);
        // Brightness and volume bars are reset from system values on each start, so changes made
        // elsewhere show up.
        mVideoView.setBrightnessProgress(ScreenUtil.getScreenBrightness(mActivity));
        mVideoView.setVolumeProgress(volume2progress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
        // The bar's range comes from mVideo's stored duration, not from the player.
        mVideoView.setMaxVideoProgress(mVideo.getDuration());
        mVideoView.setVideoProgress(mVideo.getProgress());

        // 视频由暂停到播放，表明此时用户需要看到播放按钮
        refreshViewOnClickScreen();
    }

    @Override
    public void refreshViewOnClickScreen() {
        if (mVideo == null) {
            return;
        }
        mVideoView.showGoBackText(true);
        mVideoView.showPlayButton(true);
        // The fullscreen button is shown only in portrait layout.
        mVideoView.showFullscreenButton(mScreenOrientation == Configuration.ORIENTATION_PORTRAIT);
        mVideoView.showVideoProgress(true);

        // Restarts the 10 s timer, so controls disappear 10 s after the latest tap.
        mVideoHandler.removeMessages(MSG_HIDE_TOP_AND_BOTTOM_OPTIONS);
        mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP_AND_BOTTOM_OPTIONS, DELAY_TIME_HIDE_TOP_AND_BOTTOM_OPTIONS);
    }

    private void refreshViewOnVideoStop() {
        mVideoView.showGoBackText(true);
        mVideoView.showPlayButton(true);
        mVideoView.showFullscreenButton(mScreenOrientation == Configuration.ORIENTATION_PORTRAIT);
        mVideoView.showVideoProgress(true);
        mVideoView.setIconForPlayButton(R.drawable.button_play);

        // After a pause isVideoPlaying is false, so no hide is scheduled and the controls stay
        // until playback resumes.
        mVideoHandler.removeMessages(MSG_HIDE_TOP_AND_BOTTOM_OPTIONS);
        if (isVideoPlaying()) {
            mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP_AND_BOTTOM_OPTIONS, DELAY_TIME_HIDE_TOP_AND_BOTTOM_OPTIONS);
        }
    }

    private void refreshViewOnVideoComplete() {
        refreshViewOnVideoStop();
        mVideoView.requestLayout();
    }

    @Override
    public int computeProgressOnTrackTouchScreen(@NonNull SeekBar seekBar, int x) {
        // x is a pixel offset, with the bar's full range spread over the parent's width: max
        // 60000, width 1200 and x 30 add 1500, while a negative x moves back.
        float percent = (float) seekBar.getMax() / ((View) seekBar.getParent()).getWidth() * x;
        int currentProgress = seekBar.getProgress();
        int changedProgress = currentProgress + Math.round(percent);
        return makeProgressValid(seekBar, changedProgress);
    }

    @Override
    public int computeVerticalProgressOnTrackTouchScreen(@NonNull VerticalSeekBar seekBar, int y) {
        // Same mapping as the horizontal version, with the range spread over the parent's height.
        float percent = (float) seekBar.getMax() / ((View) seekBar.getParent()).getHeight() * y;
        int currentProgress = seekBar.getProgress();
        int changedProgress = currentProgress + Math.round(percent);
        return makeProgressValid(seekBar, changedProgress);
    }

    /**
     * Clamps to the bar's range: -40 becomes 0, and max + 10 becomes max.
     */
    private int makeProgressValid(SeekBar seekBar, int progress) {
        if (progress < 0) {
            progress = 0;
        }
        else if (progress > seekBar.getMax()) {
            progress = seekBar.getMax();
        }
        return progress;
    }

    @Override
    public void changeScreenBrightness(@IntRange(from = 0, to = 255) int brightness) {
        if (mVideo == null) {
            return;
        }
        // Brightness 0 to 255 is applied through ScreenUtil, then the bar is shown for 5 s.
        ScreenUtil.setScreenBrightness(mActivity, brightness);
        mVideoView.setBrightnessProgress(brightness);
        mVideoView.showBrightnessSeekBar(true);

        mVideoHandler.removeMessages(MSG_HIDE_BRIGHTNESS_SEEK_BAR);
        mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_BRIGHTNESS_SEEK_BAR, DELAY_TIME_HIDE_VOLUME_AND_BRIGHTNESS);
    }

    @Override
    public void changeVolume(@FloatRange(from = 0, to = 15) float volume) {
        if (mVideo == null) {
            return;
        }
        // Rounded half up: 7.5 gives 8 and 7.4 gives 7. The stream is written only when it
        // differs, so a call made by the volume receiver does not write it again.
        int streamVolume = (int) (volume + 0.5f);
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != streamVolume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
        }
        // 调节音量后，当前线程播放的视频适时调音
        if (mMediaPlayer != null) {
            // The player gets the unrounded fraction: 7.5 of 15 gives 0.5.
            float streamVolume2Float = volume / mMaxVolume;
            mMediaPlayer.setVolume(streamVolume2Float, streamVolume2Float);
        }
        mVideoView.setVolumeProgress(volume2progress(volume));
        mVideoView.showVolumeSeekBar(true);

        mVideoHandler.removeMessages(MSG_HIDE_VOLUME_SEEK_BAR);
        mVideoHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME_SEEK_BAR, DELAY_TIME_HIDE_VOLUME_AND_BRIGHTNESS);
    }

    @IntRange(from = 0, to = 100)
    private int volume2progress(@FloatRange(from = 0, to = 15) float volume) {
        // Rounded half up: volume 7 with max 15 gives 46.67 + 0.5, so 47.
        return (int) (volume / mMaxVolume * 100 + 0.5f);
    }

    @FloatRange(from = 0, to = 15)
    @Override
    public float progress2Volume(@IntRange(from = 0, to = 100) int progress) {
        // Inverse without rounding: 47 gives 7.05.
        return (float) progress / 100 * mMaxVolume;
    }

    /**
     * Stores the target in mVideo and calls playVideo, whose resume path seeks there and starts
     * playback; a seek therefore also ends a pause. With a failed player it re-prepares, and
     * onPrepared seeks to the stored value.
     */
    @Override
    public void changeVideoProgress(int progress) {
        if (mVideo == null) {
            return;
        }
        mVideo.setProgress(progress);
        playVideo();
    }

    @Override
    public void fullscreenOrCancel() {
        if (mVideo == null) {
            return;
        }
        // Landscape or reverse landscape returns to portrait. Portrait goes to plain landscape if
        // the device is upright, otherwise to the landscape direction the device is held in.
        switch (mScreenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                layoutVideoView(Configuration.ORIENTATION_PORTRAIT);
                refreshViewOnClickScreen();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // 设备竖直时切换至横屏，否则按设备当前的横屏方向切换
                layoutVideoView(mDeviceOrientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : mDeviceOrientation);
                refreshViewOnClickScreen();
                break;
        }
    }

    /**
     * Computes video and container sizes from screen and video dimensions and passes them to the
     * view with the screen size, setting mScreenOrientation as it goes. mVideo must be set before
     * this is called.
     */
    private void layoutVideoView(int screenOrientation) {
        // 256：高度大于宽度的视频，布局已固定
        if (mScreenOrientation == ORIENTATION_PORTRAIT_IMMUTABLE) {
            return;
        }

        int videoWidth = mVideo.getWidth();
        int videoHeight = mVideo.getHeight();
        int screenWidth = DensityUtil.getScreenWidth(mActivity);
        int screenHeight = DensityUtil.getScreenHeight(mActivity);

        // Screen size follows the current configuration, which may not match the target yet. The
        // values are swapped when the target is landscape but the screen reads taller than wide,
        // or when the target is portrait (or the video is tall) but the screen reads wider than
        // tall.
        if (((screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) && screenWidth < screenHeight)
                || ((screenOrientation == Configuration.ORIENTATION_PORTRAIT || videoHeight > videoWidth) && screenWidth > screenHeight)) {
            // 获取屏幕尺寸在切换至横屏后，横屏时screenWidth仍是竖屏时的screenWidth，因此需要切换长宽
            screenHeight = screenWidth ^ screenHeight;
            screenWidth = screenHeight ^ screenWidth;
            screenHeight = screenHeight ^ screenWidth;
        }

        int statusBarHeight = SystemBarUtil.getStatusHeight(mActivity);
        int portraitWidth;
        int portraitHeight;
        int fullscreenHeight;
        // Portrait example: width 1080 gives portraitHeight (int)(607.5 + 0.5) = 608 and
        // fullscreenHeight 1080 / 0.5625 = 1920.
        if (screenHeight > screenWidth) {
            portraitWidth = screenWidth;
            portraitHeight = (int) (portraitWidth * 9f / 16 + 0.5f);
            fullscreenHeight = (int) (portraitWidth / 0.5625f + 0.5f);

            // 16:9的视频在纵屏下至少需要在布局中重新设置最小高度为宽度的9/16+状态栏高度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                portraitHeight += statusBarHeight;
            }
        }
        else {
            // Landscape example: height 1080 gives portraitWidth (int)(1920 + 0.5) = 1920, and
            // both heights equal the screen height.
            portraitWidth = (int) (screenHeight * 16f / 9 + 0.5f);
            portraitHeight = screenHeight;
            fullscreenHeight = screenHeight;
        }

        // mScreenOrientation is set before setAutoRotationEnabled(false), and only that order
        // makes it drop the observer and listener.
        if (videoHeight > videoWidth) {
            // 高度大于宽度的视频旋转屏幕时，非正常屏幕切换屏幕
            mScreenOrientation = ORIENTATION_PORTRAIT_IMMUTABLE;
            setAutoRotationEnabled(false);

            mVideoView.onLayoutVideoView(portraitWidth, fullscreenHeight, portraitWidth, fullscreenHeight, screenWidth, screenHeight);
        }
        else {
            mScreenOrientation = screenOrientation;

            // 按视频宽高比计算视频在portraitWidth宽度下的高度
            float videoRatioFixedByPortraitModel = portraitWidth / ((float) videoWidth / videoHeight);
            int fittedHeight = (int) (videoRatioFixedByPortraitModel + 0.5f);
            switch (screenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    mVideoView.onLayoutVideoView(portraitWidth, fittedHeight, portraitWidth, fullscreenHeight, screenWidth, screenHeight);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    int containerHeight;
                    // 16:9 gets portraitHeight. A 640x480 video at width 1080 fits at 810; with a
                    // 60 px status bar that exceeds 668, so the container becomes 870 on KitKat
                    // and later.
                    if (fittedHeight < portraitHeight) {
                        // 在纵屏下，限定视频容器高度不得小于9/16倍宽度+状态栏高度
                        containerHeight = portraitHeight;
                    }
                    else {
                        containerHeight = fittedHeight + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? statusBarHeight : 0);
                    }

                    mVideoView.onLayoutVideoView(portraitWidth, fittedHeight, portraitWidth, containerHeight, screenWidth, screenHeight);
                    break;
            }
        }
    }

    /**
     * Runs on the thread that created it in init; it hides controls on delayed messages and
     * applies progress posted by the background loop.
     */
    private class VideoHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_HIDE_BRIGHTNESS_SEEK_BAR:
                    mVideoView.showBrightnessSeekBar(false);
                    break;
                case MSG_HIDE_VOLUME_SEEK_BAR:
                    mVideoView.showVolumeSeekBar(false);
                    break;
                case MSG_REFRESH_VIDEO_PROGRESS:
                    // arg1 is the position in milliseconds sent by the progress loop.
                    mVideoView.setVideoProgress(message.arg1);
                    break;
                case MSG_HIDE_TOP_AND_BOTTOM_OPTIONS:
                    mVideoView.showGoBackText(false);
                    mVideoView.showPlayButton(false);
                    mVideoView.showVideoProgress(false);
                    mVideoView.showFullscreenButton(false);
                    break;
                case MSG_HIDE_LOCK_BUTTON:
                    mVideoView.showOrientationLockButton(false);
                    break;
            }
        }
    }

    /**
     * Watches the system auto-rotate setting and turns the sensor listener on or off to match. It
     * stays registered until setAutoRotationEnabled(false), so turning the setting on again is seen.
     */
    private class RotationObserver extends ContentObserver {
        public RotationObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The sensor listener runs only while the system auto-rotate setting is on.
            if (ScreenUtil.isRotationEnabled(mActivity)) {
                mOrientationListener.enable();
            }
            else {
                mOrientationListener.disable();
            }
        }

        public void startObserver() {
            // Passing false for descendants limits notifications to this exact setting Uri.
            mActivity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            mActivity.getContentResolver().unregisterContentObserver(this);
        }
    }


    /***************************** Activity事件回调 *********************************************/

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request code is handled. The grant is read from the first result while
        // the names are scanned for the write-storage permission, then the same init and autoplay
        // as in onViewAttached run.
        if (requestCode == PermissionUtil.StoragePermissionDispatcher.REQUEST_CODE) {
            for (String permission : permissions) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                    autoPlayVideoOnSurfaceAlreadyCreated();
                    return;
                }
            }
        }
    }

    /**
     * Surface已可用且视频未被手动暂停时，自动播放视频
     */
    private void autoPlayVideoOnSurfaceAlreadyCreated() {
        // The validity check covers a surface created before init added its callback, since
        // surfaceCreated will not fire again for it.
        if (mVideo != null && !mIsVideoManuallyPaused && mVideoView.getSurfaceHolder().getSurface().isValid()) {
            playVideo();
        }
    }

    @Override
    public void onViewAttached() {
        // init runs first so mVideo exists. Rotation and the receiver are set up only when it
        // does, matching onViewDetached.
        init();
        autoPlayVideoOnSurfaceAlreadyCreated();
        if (mVideo != null) {
            setAutoRotationEnabled(true);
            mActivity.registerReceiver(mVolumeBroadcastReceiver, mIntentFilter);
        }
    }

    @Override
    public void onViewDetached() {
        if (mVideo != null) {
            // When finishing, onFinish saves the progress instead.
            if (!mActivity.isFinishing()) {
                markVideoProgress();
            }
            if (mMediaPlayer != null) {
                // Releases and nulls the static player; the next attach builds a new one through
                // the surface callback or autoplay.
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            setAutoRotationEnabled(false);
            mActivity.unregisterReceiver(mVolumeBroadcastReceiver);
        }
    }

    private void markVideoProgress() {
        // Only videos with a database id are saved; NO_ID videos are not persisted.
        if (mVideo.getId() != VideoDaoHelper.NO_ID) {
            VideoDaoHelper videoDaoHelper = VideoDaoHelper.getInstance(mActivity);
            videoDaoHelper.setVideoProgress(mVideo.getId(), mVideo.getProgress());
        }
    }

    @Override
    public void onFinish() {
        if (mVideo == null) {
            return;
        }
        // Saves the last position written by the progress loop or by a seek.
        markVideoProgress();
        // The play result carries the video id, which is NO_ID for a video not in the database.
        mActivity.setResult(MainPresenter.RESULT_CODE_PLAY_VIDEO, new Intent().putExtra("_id", mVideo.getId()));
    }

    @Override
    public void onDestroy() {
        if (mVideoHandler != null) {
            // Drops pending hide and progress messages so none reach the view after destruction.
            // The handler is null if init never got past the permission check.
            mVideoHandler.removeCallbacksAndMessages(null);
        }
    }
}
