/*
 * Plays a video on a SurfaceView and hands every user action to an IVideoPresenter, while the
 * presenter calls back through the IVideoView setters here to show, hide and update the controls.
 * A drag on the surface turns into one of three gestures: horizontal drags seek, and vertical
 * drags change brightness on the left half or volume on the right half. Leaving the screen, or
 * pressing the popup button, starts the serv service, which needs the overlay permission from API
 * 23 on; without it a dialog asks for it first. The presenter is created in onCreate, attached in
 * onStart and detached in onStop. The screen also loads an AdMob interstitial, shown after the
 * fullscreen toggle, and a native content ad.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.view.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

import me.slideback.activity.SlideBackActivity;
import me.slideback.utils.SystemBarUtil;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.service.serv;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.IVideoPresenter;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.VideoPresenter;
import ixtevio.callerid.location.gps.maxvideoplayer.utils.TimeUtil;
import ixtevio.callerid.location.gps.maxvideoplayer.widgets.VerticalSeekBar;
import ixtevio.callerid.location.gps.maxvideoplayer.widgets.listeners.OnDoubleClickListener;

/**
 * A view represent Video
 */
public class VideoActivity extends SlideBackActivity implements View.OnClickListener, View.OnTouchListener
        , SeekBar.OnSeekBarChangeListener, IVideoView<VideoActivity>, VerticalSeekBar.OnVerticalSeekBarChangeListener {

    private static final String TAG = "VideoActivity";
    private ImageButton mPlayButton;
    private ImageButton mFullscreenButton;
    private ImageButton mOrientationLockButton;
    private ImageButton mPopupButton;
    private TextView mGoBackText;
    private TextView mBrightnessText;
    private TextView mBrightnessValueText;
    private TextView mVolumeText;
    private TextView mVolumeValueText;
    private TextView mVideoProgressText;
    /**
     * Vertical bars for brightness and volume; initViews fixes their ranges at 0..255 and 0..100,
     * which the IntRange hints on the setters below follow.
     */
    private VerticalSeekBar mBrightnessSeekBar;
    private VerticalSeekBar mVolumeSeekBar;
    private SeekBar mVideoProgressSeekBar;


    private RelativeLayout mSurfaceViewParent;//Parent container of surfaceView
    private SurfaceView mSurfaceView;

    /**
     * Created once in setPresenter during onCreate. Every listener and lifecycle callback uses it,
     * so it must exist before any input or onStart arrives.
     */
    private IVideoPresenter mVideoPresenter;

    private int mTouchSlop;//Minimum distance to produce a drag
    /**
     * Gesture mode for a horizontal drag. Once set, each later move seeks until an up or cancel
     * clears it.
     */
    private boolean mIsAdjustVideoProgress;
    /**
     * Gesture mode for a vertical drag. The two flags below then pick brightness or volume on the
     * next move.
     */
    private boolean mIsAdjustVerticalSeekBars;
    private boolean mIsAdjustScreenBrightness;
    private boolean mIsAdjustVolume;

    private int mLastX;//Corresponding to Touch event
    private int mLastY;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;//Corresponding to the moving finger

    /**
     * Shown and hidden together with the fullscreen button.
     */
    LinearLayout mActionBarLayout, mControlLayout;
    /**
     * Thin progress bar shown only while the full progress controls are hidden (see
     * showVideoProgress).
     */
    public ProgressBar mBottomProgressBar;

    private TextView mVideoDurationText;
    /**
     * Created in initAdmobInterstitial and loaded again after each close, so a fresh ad can be
     * ready for the next fullscreen toggle.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;

    /**
     * setContentView must come before initViews, because its findViewById calls need the layout.
     * The native ad callback also looks up its placeholder in this layout when the ad arrives.
     * setPresenter passes this activity to the presenter only after the views are bound.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        showAdmobNativeAdvance();
        setStatusBarGradient(this);
        initViews();
        setPresenter(this);
        // Device-scaled pixel distance that a move must cover before onTouch picks a drag mode.
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    /**
     * On API 21 and up, makes the status and navigation bars transparent and draws the gradient as
     * the window background so it shows behind them. On older versions it does nothing.
     */
    @TargetApi(21)
    public static void setStatusBarGradient(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.bg_gradient_theme);
            // setStatusBarColor and setNavigationBarColor only take effect while the window draws
            // its own system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Binds every widget, tints the back icon, sets the ranges of the two vertical bars and
     * registers this activity as the listener for clicks, touches and all three seek bars.
     */
    private void initViews() {
        mActionBarLayout = findViewById(R.id.llactionbar);
        mControlLayout = findViewById(R.id.ll1);
        mSurfaceViewParent = findViewById(R.id.rl);
        mSurfaceView = findViewById(R.id.surfaceView);
        mGoBackText = findViewById(R.id.text_back);
        mBrightnessText = findViewById(R.id.text_brightness);
        mBrightnessValueText = findViewById(R.id.text_brightnessValue);
        mBrightnessSeekBar = findViewById(R.id.sb_brightness);
        mVolumeText = findViewById(R.id.text_volume);
        mVolumeValueText = findViewById(R.id.text_volumeValue);
        mVolumeSeekBar = findViewById(R.id.sb_volume);
        mVideoProgressText = findViewById(R.id.text_videoProgress);
        mVideoDurationText = findViewById(R.id.text_videoDuration);
        mVideoProgressSeekBar = findViewById(R.id.sb_videoProgress);
        mBottomProgressBar = findViewById(R.id.mx_bottom_progress);
        mPlayButton = findViewById(R.id.image_bt_play);
        mFullscreenButton = findViewById(R.id.image_bt_fullscreen);
        mOrientationLockButton = findViewById(R.id.image_bt_lockOrientation);
        mPopupButton = findViewById(R.id.image_bt_poppup);

        // The back drawable is tinted white and placed to the left of the back text.
        Drawable drawable = getResources().getDrawable(R.drawable.back);
        DrawableCompat.setTint(drawable, Color.WHITE);
        mGoBackText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // Brightness uses 0..255 and is passed to the presenter as is. Volume uses 0..100 and goes
        // through progress2Volume before it is applied.
        mBrightnessSeekBar.setMax(255);
        mVolumeSeekBar.setMax(100);

        mBrightnessSeekBar.setOnVerticalSeekBarChangeListener(this);
        mVolumeSeekBar.setOnVerticalSeekBarChangeListener(this);
        mVideoProgressSeekBar.setOnSeekBarChangeListener(this);

        mGoBackText.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mFullscreenButton.setOnClickListener(this);
        mOrientationLockButton.setOnClickListener(this);
        mPopupButton.setOnClickListener(this);
        // The surface has both a touch listener and a click listener. onTouch returns false for
        // taps, so the view's own click handling still runs and the double-click callback can
        // toggle playback. A drag returns true, so it never counts as a click.
        mSurfaceView.setOnTouchListener(this);
        mSurfaceView.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                mVideoPresenter.playOrPauseVideo();
            }
        });
    }

    /**
     * Attach and detach are paired with onStart and onStop, so the presenter is bound only while
     * the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mVideoPresenter.onViewAttached();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVideoPresenter.onViewDetached();
    }

    /**
     * In either landscape orientation, back leaves fullscreen and the screen stays open. Every
     * other orientation value, including the presenter's own constants, takes the leave path.
     */
    @Override
    public void onBackPressed() {
        int screenOrientation = mVideoPresenter.getScreenOrientation();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            mVideoPresenter.fullscreenOrCancel();
        } else {
            // Below API 23 overlays need no runtime grant, so the popup service starts directly.
            // From API 23 on it starts only if canDrawOverlays is true; otherwise the user is
            // asked to open settings, and the screen ends once that is answered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Intent intent = new Intent(VideoActivity.this, serv.class);
                intent.putExtra("mode", "fullscreen");
                startService(intent);
                Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
            } else if (Settings.canDrawOverlays(VideoActivity.this)) {
                Intent intent = new Intent(VideoActivity.this, serv.class);
                intent.putExtra("mode", "fullscreen");
                startService(intent);
                Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
            } else {
                // Returning before super.onBackPressed keeps the screen alive. The dialog's cancel
                // listener or onActivityResult then calls finish because of this flag.
                mFinishAfterPermissionDialog = true;
                showAlertDialog(this, "Permission needed", getString(R.string.System_permission_dialog_message));
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Every way out of the screen goes through here, including the dialog and settings paths. The
     * presenter's onFinish runs before the activity begins to close.
     */
    @Override
    public void finish() {
        mVideoPresenter.onFinish();
        super.finish();
    }

    /**
     * The presenter is released only after the activity's own teardown has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoPresenter.onDestroy();
    }

    /**
     * Results are passed to the presenter unchanged. This class defines no request code of its own
     * for runtime permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mVideoPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dispatches by view id. Ids not listed here do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_bt_fullscreen:
                mVideoPresenter.fullscreenOrCancel();
                // The interstitial is shown only if it has already loaded. Otherwise the toggle
                // happens with no ad.
                showAdmobInterstitial();
                break;
            case R.id.image_bt_lockOrientation:
                mVideoPresenter.lockOrientationOrNot();
                break;
            case R.id.image_bt_play:
                mVideoPresenter.playOrPauseVideo();
                break;
            case R.id.image_bt_poppup:
                // A playing video is paused, never resumed, before playback is handed to the popup
                // service.
                mVideoPresenter.pauseVideo();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent intent = new Intent(VideoActivity.this, serv.class);
                    intent.putExtra("mode", "fullscreen");
                    startService(intent);
                    Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                } else if (Settings.canDrawOverlays(VideoActivity.this)) {
                    Intent intent = new Intent(VideoActivity.this, serv.class);
                    intent.putExtra("mode", "fullscreen");
                    startService(intent);
                    Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                } else {
                    // The finish flag is left as it is, so answering this dialog keeps the screen
                    // open unless an earlier attempt to leave already set the flag. The flag is
                    // never cleared once set.
                    showAlertDialog(this, "Permission needed", getString(R.string.System_permission_dialog_message));
                }
                break;
            case R.id.text_back:
                // The popup service is started under the same permission rules as the back button,
                // then the slide-back close starts.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent intent = new Intent(VideoActivity.this, serv.class);
                    intent.putExtra("mode", "fullscreen");
                    startService(intent);
                    Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                } else if (Settings.canDrawOverlays(VideoActivity.this)) {
                    Intent intent = new Intent(VideoActivity.this, serv.class);
                    intent.putExtra("mode", "fullscreen");
                    startService(intent);
                    Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                } else {
                    mFinishAfterPermissionDialog = true;
                    showAlertDialog(this, "Permission needed", getString(R.string.System_permission_dialog_message));
                    // This break skips scrollToFinishActivity, so the screen ends later through
                    // the dialog's cancel or the settings result instead.
                    break;
                }
                scrollToFinishActivity();
                break;
        }

    }

    /**
     * Builds the dialog in MyAlertDialogStyle. A null title is skipped, leaving a message-only
     * dialog.
     */
    public void showAlertDialog(Activity context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));
        if (title != null)
            builder.setTitle(title);

        builder.setMessage(message);
        // The positive slot is labelled "Cancel" and cancels the dialog, which ends the screen when
        // it was asked on leaving. The negative slot opens the overlay settings.
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Runs when the "Cancel" button calls dialog.cancel and also when the dialog is cancelled
        // by the back key or a touch outside. Either way, finish runs only if leaving the screen
        // raised the dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (mFinishAfterPermissionDialog) {
                    finish();
                }
            }
        });

        // A button click dismisses an AlertDialog without cancelling it, so the cancel listener
        // does not run on this path. Ending the screen is left to onActivityResult.
        builder.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestManageOverlayPermission();
            }
        });
        // Create and show the Alert dialog
        builder.show();
    }

    /**
     * Request code for the overlay settings screen, matched in onActivityResult.
     */
    private int REQUEST_OVERLAY_PERMISSION = 101;
    /**
     * Set when leaving asks for the overlay permission: the screen stays while the dialog or the
     * settings screen is up, and ends once it is answered.
     */
    private boolean mFinishAfterPermissionDialog;

    /**
     * Opens the overlay settings page for this package only on API 23 and up, and only while the
     * permission is missing. In any other case no activity is started, so no result comes back and
     * onActivityResult's finish does not run.
     */
    public void requestManageOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
            }
        }
    }

    /**
     * Tells the user that popup mode is unavailable if the overlay permission was not granted, and
     * ends the screen if it was being left.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request is handled. resultCode and data are not read; the grant is
        // checked fresh with canDrawOverlays.
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
                }
            }
            // The screen closes whether or not the permission was granted. On a grant, the service
            // is not started from here.
            if (mFinishAfterPermissionDialog) {
                finish();
            }
        }
    }

    /**
     * Tracks a single active pointer and chooses at most one drag mode per gesture. It returns
     * true for handled moves and for the up that ends a drag, so only taps reach the click
     * listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consume = false;
        if (v.getId() == R.id.surfaceView) {
            // Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match their
            // cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                // The newest finger becomes the active one. Coordinates are rounded by adding 0.5
                // and truncating, so 12.6 becomes 13.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int pointerIndex = event.getActionIndex();
                    mActivePointerId = event.getPointerId(pointerIndex);
                    mLastX = (int) (event.getX(pointerIndex) + 0.5f);
                    mLastY = (int) (event.getY(pointerIndex) + 0.5f);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // findPointerIndex returns -1 when the active pointer is no longer in the
                    // event. That move is logged and ignored.
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);
                    if (pointerIndex < 0) {
                        Log.e(TAG, "Error processing move; pointer index for id "
                                + mActivePointerId + " not found. "
                                + "Did any MotionEvents get skipped?");
                    } else {
                        final int x = (int) (event.getX(pointerIndex) + 0.5f);
                        final int y = (int) (event.getY(pointerIndex) + 0.5f);
                        try {
                            // Moves left of the surface's left edge plus the slide-back edge size,
                            // or outside its bounds, are ignored so they do not compete with the
                            // slide-back gesture. The break still runs the finally block, so the
                            // last point is updated and consume stays false.
                            if (x <= mSurfaceView.getLeft() + getSlideBackLayout().getEdgeSize()
                                    || x > mSurfaceView.getRight()
                                    || y < mSurfaceView.getTop()
                                    || y > mSurfaceView.getBottom()) {
                                break;
                            }

                            // dy is reversed because screen y grows downward, so dragging up is
                            // positive. A move from y=300 to y=280 gives dy=20.
                            final int dx = x - mLastX;
                            final int dy = mLastY - y;
                            // After a vertical drag is chosen, the next move only picks the bar: x
                            // at or past half the surface width means volume, otherwise
                            // brightness. That move changes nothing itself; later moves adjust the
                            // chosen bar.
                            if (mIsAdjustVerticalSeekBars) {
                                if (mIsAdjustScreenBrightness) {
                                    // The presenter turns dy into a new progress value for the
                                    // brightness bar. Volume follows the same path and then goes
                                    // through progress2Volume.
                                    mVideoPresenter.changeScreenBrightness(mVideoPresenter.computeVerticalProgressOnTrackTouchScreen
                                            (mBrightnessSeekBar, dy));
                                } else if (mIsAdjustVolume) {
                                    mVideoPresenter.changeVolume(mVideoPresenter.progress2Volume
                                            (mVideoPresenter.computeVerticalProgressOnTrackTouchScreen(mVolumeSeekBar, dy)));
                                } else {
                                    if (x >= mSurfaceView.getWidth() / 2) {
                                        mIsAdjustVolume = true;
                                    } else {
                                        mIsAdjustScreenBrightness = true;
                                    }
                                }
                            } else if (mIsAdjustVideoProgress) {
                                // The presenter turns dx into a new progress value on the video
                                // seek bar and seeks to it.
                                mVideoPresenter.changeVideoProgress(mVideoPresenter.computeProgressOnTrackTouchScreen(mVideoProgressSeekBar, dx));
                            } else {
                                // Deltas are measured from the previous move, not from the down
                                // point, so the slop must be crossed within one move event. The
                                // larger axis wins and a tie counts as vertical. With slop 8, dx=5
                                // and dy=12 picks vertical, while dx=5 and dy=5 picks nothing and
                                // waits for the next move.
                                int absDx = Math.abs(dx);
                                int absDy = Math.abs(dy);
                                if (absDy >= absDx) {
                                    if (absDy >= mTouchSlop) {
                                        mIsAdjustVerticalSeekBars = true;
                                    }
                                } else if (absDx >= mTouchSlop) {
                                    mIsAdjustVideoProgress = true;
                                }
                            }
                            // Any handled move inside the area is consumed, even one that has not
                            // yet chosen a mode.
                            consume = true;
                        } finally {
                            // Runs on every exit from the try, including the early break, so the
                            // next delta starts from this point.
                            mLastX = x;
                            mLastY = y;
                        }
                    }
                }
                break;
                // A cancel clears the mode flags and the pointer without any presenter call.
                case MotionEvent.ACTION_CANCEL:
                    initTouchEventFields();
                    break;
                case MotionEvent.ACTION_UP: {
                    // An up without a drag counts as a tap and lets the presenter refresh the
                    // controls. It is not consumed, so the click and double-click handling still
                    // see it. After a drag, the up is consumed.
                    if (!mIsAdjustVerticalSeekBars && !mIsAdjustVideoProgress) {
                        mVideoPresenter.refreshViewOnClickScreen();
                    } else {
                        consume = true;
                    }
                    initTouchEventFields();
                }
                break;
                case MotionEvent.ACTION_POINTER_UP:
                    onSecondaryPointerUp(event);
                    break;
            }
        }
        return consume;
    }

    /**
     * If the active finger lifts, tracking moves to the other of the first two fingers (index 1 if
     * index 0 lifted, else 0). The last point is reset to that finger's position so the next delta
     * does not jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastX = (int) (ev.getX(newPointerIndex) + 0.5f);
            mLastY = (int) (ev.getY(newPointerIndex) + 0.5f);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * mLastX and mLastY are left alone because the next down event sets them again.
     */
    private void initTouchEventFields() {
        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
        mIsAdjustVideoProgress = false;
        mIsAdjustVerticalSeekBars = false;
        mIsAdjustScreenBrightness = false;
        mIsAdjustVolume = false;
    }


    /**
     * Only user drags seek. The setProgress call in setVideoProgress reports fromUser as false, so
     * updates from the presenter do not loop back into a seek.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_videoProgress:
                    mVideoPresenter.changeVideoProgress(progress);
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Same guard as the horizontal bar. Brightness progress is passed raw in 0..255, while volume
     * progress is mapped through progress2Volume first.
     */
    @Override
    public void onVerticalProgressChanged(VerticalSeekBar sb, int progress, boolean fromUser) {
        if (fromUser) {
            switch (sb.getId()) {
                case R.id.sb_brightness:
                    mVideoPresenter.changeScreenBrightness(progress);
                    break;
                case R.id.sb_volume:
                    mVideoPresenter.changeVolume
                            (mVideoPresenter.progress2Volume(progress));
                    break;
            }
        }
    }

    @Override
    public void onStartVerticalTrackingTouch(VerticalSeekBar sb) {
    }

    @Override
    public void onStopVerticalTrackingTouch(VerticalSeekBar sb) {
    }

    /**
     * Creates the presenter only once, so later calls keep the existing one.
     */
    @Override
    public void setPresenter(@NonNull VideoActivity iView) {
        if (this.mVideoPresenter == null) {
            this.mVideoPresenter = new VideoPresenter(iView);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Gives the presenter the holder of the surface that the video is drawn on.
     */
    @Override
    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceView.getHolder();
    }

    /**
     * INVISIBLE keeps the view's layout space, so hiding it does not shift the views around it.
     */
    @Override
    public void showGoBackText(boolean enable) {
        mGoBackText.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showPlayButton(boolean enable) {
        mPlayButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Showing also reveals the action bar and control rows and runs makeFullscreenButtonAppear.
     * Hiding makes the button INVISIBLE but both rows GONE.
     */
    @Override
    public void showFullscreenButton(boolean enable) {
        if (enable) {
            mFullscreenButton.setVisibility(View.VISIBLE);
            mActionBarLayout.setVisibility(View.VISIBLE);
            mControlLayout.setVisibility(View.VISIBLE);
            makeFullscreenButtonAppear();
        } else {
            mFullscreenButton.setVisibility(View.INVISIBLE);
            mActionBarLayout.setVisibility(View.GONE);
            mControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the whole group when the progress seek bar is visible. Otherwise it turns a GONE
     * button (as left by makeFullscreenButtonGone) into INVISIBLE and keeps the rows gone, and any
     * other state is left unchanged. In every case, passing 0 to addRule removes the duration
     * text's right-edge alignment.
     */
    private void makeFullscreenButtonAppear() {
        if (mVideoProgressSeekBar.getVisibility() == View.VISIBLE) {
            mFullscreenButton.setVisibility(View.VISIBLE);
            mActionBarLayout.setVisibility(View.VISIBLE);
            mControlLayout.setVisibility(View.VISIBLE);
        } else if (mFullscreenButton.getVisibility() == View.GONE) {
            mFullscreenButton.setVisibility(View.INVISIBLE);
            mActionBarLayout.setVisibility(View.GONE);
            mControlLayout.setVisibility(View.GONE);
        }
        ((RelativeLayout.LayoutParams) mVideoDurationText.getLayoutParams()).addRule
                (RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    }

    /**
     * Used in landscape and immutable portrait. It removes the fullscreen group from layout and
     * pins the duration text to the parent's right edge.
     */
    private void makeFullscreenButtonGone() {
        mFullscreenButton.setVisibility(View.GONE);
        mActionBarLayout.setVisibility(View.GONE);
        mControlLayout.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) mVideoDurationText.getLayoutParams()).addRule
                (RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    @Override
    public void showOrientationLockButton(boolean enable) {
        mOrientationLockButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showBrightnessSeekBar(boolean enable) {
        if (enable) {
            mBrightnessText.setVisibility(View.VISIBLE);
            mBrightnessSeekBar.setVisibility(View.VISIBLE);
            mBrightnessValueText.setVisibility(View.VISIBLE);
        } else {
            mBrightnessText.setVisibility(View.INVISIBLE);
            mBrightnessSeekBar.setVisibility(View.INVISIBLE);
            mBrightnessValueText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showVolumeSeekBar(boolean enable) {
        if (enable) {
            mVolumeText.setVisibility(View.VISIBLE);
            mVolumeSeekBar.setVisibility(View.VISIBLE);
            mVolumeValueText.setVisibility(View.VISIBLE);
        } else {
            mVolumeText.setVisibility(View.INVISIBLE);
            mVolumeSeekBar.setVisibility(View.INVISIBLE);
            mVolumeValueText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The full progress controls and the thin bottom bar are never visible at the same time.
     */
    @Override
    public void showVideoProgress(boolean enable) {
        if (enable) {
            mBottomProgressBar.setVisibility(View.INVISIBLE);
            mVideoProgressText.setVisibility(View.VISIBLE);
            mVideoProgressSeekBar.setVisibility(View.VISIBLE);
            mVideoDurationText.setVisibility(View.VISIBLE);
        } else {
            mBottomProgressBar.setVisibility(View.VISIBLE);
            mVideoProgressText.setVisibility(View.INVISIBLE);
            mVideoProgressSeekBar.setVisibility(View.INVISIBLE);
            mVideoDurationText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTextForGoBackText(String text) {
        mGoBackText.setText(text);
    }

    @Override
    public void setIconForPlayButton(@DrawableRes int resId) {
        mPlayButton.setImageResource(resId);
    }

    @Override
    public void setIconForLockButton(@DrawableRes int resId) {
        mOrientationLockButton.setImageResource(resId);
    }

    /**
     * The label shows a percentage of the bar's max: 128 gives 128/255*100, about 50.2.
     */
    @Override
    public void setBrightnessProgress(@IntRange(from = 0, to = 255) int progress) {
        mBrightnessSeekBar.setProgress(progress);
        mBrightnessValueText.setText(getString(R.string.progress, progress / (float) mBrightnessSeekBar.getMax() * 100));
    }

    @Override
    public void setVolumeProgress(@IntRange(from = 0, to = 100) int progress) {
        mVolumeSeekBar.setProgress(progress);
        // The max is 100, so the progress is already a percentage and is passed as a float, so 40
        // gives 40.0.
        mVolumeValueText.setText(getString(R.string.progress, (float) progress));
    }

    @Override
    @IntRange(from = 0, to = 100)
    public int getVolumeProgress() {
        return mVolumeSeekBar.getProgress();
    }

    /**
     * The same value goes to the seek bar, the time label and the bottom bar, so all three share
     * the scale set in setMaxVideoProgress.
     */
    @Override
    public void setVideoProgress(int progress) {
        mVideoProgressSeekBar.setProgress(progress);
        mVideoProgressText.setText(TimeUtil.formatTimeByColon(progress));
        mBottomProgressBar.setProgress(progress);
    }

    @Override
    public void setMaxVideoProgress(int max) {
        mVideoProgressSeekBar.setMax(max);
        mVideoDurationText.setText(TimeUtil.formatTimeByColon(max));
        mBottomProgressBar.setMax(max);
    }

    /**
     * Applies the orientation the presenter reports, sizes the surface's parent to the measured
     * size and the surface to the video size, and then sets bars and controls for that
     * orientation. Outside portrait the parent is centred: with parentHeight 1080 and measured
     * height 1000, topMargin is (80/2 + 0.5) truncated, which is 40.
     */
    @Override
    public void onLayoutVideoView(int videoWidth, int videoHeight, int measuredViewWidth, int measuredViewHeight, int parentWidth, int parentHeight) {
        int screenOrientation = mVideoPresenter.getScreenOrientation();
        setRequestedOrientation(screenOrientation);
        ViewGroup.MarginLayoutParams parentLayoutParams = (ViewGroup.MarginLayoutParams) mSurfaceViewParent.getLayoutParams();
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            parentLayoutParams.topMargin = (int) (((float) (parentHeight - measuredViewHeight)) / 2.0F + 0.5F);
            parentLayoutParams.leftMargin = (int) (((float) (parentWidth - measuredViewWidth)) / 2.0F + 0.5F);
        }
        mSurfaceViewParent.getLayoutParams().width = measuredViewWidth;
        mSurfaceViewParent.getLayoutParams().height = measuredViewHeight;
        int statusHeight = SystemBarUtil.getStatusHeight(this);
        int topMargin;
        // If the leftover height is exactly the status bar height, the video sits just below the
        // bar. Otherwise it is centred: measured 800 and video 600 give topMargin 100.
        if (measuredViewHeight - videoHeight == statusHeight) {
            topMargin = statusHeight;
        } else {
            topMargin = (int) (((float) (measuredViewHeight - videoHeight)) / 2.0F + 0.5F);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;

        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                SystemBarUtil.showSystemBars(this, true);
                // Below KitKat the back text gets no top padding in portrait; from KitKat on it is
                // pushed below the status bar.
                mGoBackText.setPadding(0, Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : statusHeight
                        , 0, 0);
                makeFullscreenButtonAppear();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                SystemBarUtil.showSystemBars(this, false);
                mGoBackText.setPadding(0, statusHeight, 0, 0);
                makeFullscreenButtonGone();
                break;
            case IVideoPresenter.ORIENTATION_PORTRAIT_IMMUTABLE:
                // In immutable portrait, system bars are shown only from KitKat on.
                SystemBarUtil.showSystemBars(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
                mGoBackText.setPadding(0, statusHeight, 0, 0);
                makeFullscreenButtonGone();
                break;
        }
        // The margins and sizes changed above only take effect after a new layout pass.
        requestLayout();
    }

    /**
     * Part of the view interface. It lays out only the surface's parent, not the whole window.
     */
    @Override
    public void requestLayout() {
        mSurfaceViewParent.requestLayout();
    }

    /**
     * The ad unit id comes from a string resource. onAdClosed starts the next load, so an ad can
     * be ready for the next toggle; the other callbacks only call super.
     */
    private void initAdmobInterstitial(Context ctx) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId(ctx.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Each call builds a default request.
     */
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * If the ad has not loaded, nothing is shown and no new load is started here.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Requests one native content ad and, when it arrives, inflates ad_content into the
     * fl_adplaceholder frame. Video assets start unmuted. A failed load is only logged and not
     * retried.
     */
    private void showAdmobNativeAdvance() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content, null);

                // Set ad assets.
                adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                adView.setImageView(adView.findViewById(R.id.contentad_image));
                adView.setBodyView(adView.findViewById(R.id.contentad_body));
                adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
                adView.setLogoView(adView.findViewById(R.id.contentad_logo));
                adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
                ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(contentAd.getBody());
                ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
                ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());
                List<NativeAd.Image> images = contentAd.getImages();

                // Only the first image is used. With no images, the image view keeps whatever the
                // layout gives it.
                if (images.size() > 0) {
                    ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }

                NativeAd.Image logoImage = contentAd.getLogo();

                // A missing logo is hidden with INVISIBLE, so its space stays in the layout.
                if (logoImage == null) {
                    adView.getLogoView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                    adView.getLogoView().setVisibility(View.VISIBLE);
                }

                // Assign native ad object to the native view.
                adView.setNativeAd(contentAd);
                // Earlier content is cleared so the placeholder holds only this ad view.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Log the failure.
                Log.e("h", "Failed to load native ad:: " + errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

}
