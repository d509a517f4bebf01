/*
 * Runs a floating video player in a system overlay window and shares its state with the presenters
 * through static fields. onCreate measures the screen, builds the overlay through inflateview and
 * registers home-key and call-state listeners. onStartCommand then loads
 * MainPresenter.selectedVideoPath into the VodView and installs a prepared listener that sizes the
 * window to the video. The window switches between a small floating size and a popupMode size
 * fitted to the screen. Minimizing saves the position, index and subtitle flags in static fields
 * and sets popupState 100, and a later start with popupState 200 reads them back. A 100 ms handler
 * loop keeps the seek bar and time labels in step, and a 20 s task hides the controls.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.HomeWatcher;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.OnHomePressedListener;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.SubtitleView;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.config.InputLibraryConfig;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.player.ScreenOrientationEnforcer;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.player.VodView;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.setting.AppSettings;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.MainPresenter;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.VideoPresenter;
import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.MainActivity;

/**
 * Implements OnInfoListener so onInfo can build the subtitle track list, and the seek bar listener
 * so that dragging stops the update loop and releasing the thumb seeks.
 */
public class serv extends Service implements MediaPlayer.OnInfoListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Adds, resizes and removes popupView. onCreate also keeps its own local reference to read the
	 * display size.
	 */
	WindowManager windowManager;
	/**
	 * longerSide and shorterSide are measured once in onCreate, so a later rotation does not
	 * change them. They bound both the drag range and the popupMode size.
	 */
	int longerSide;
	int shorterSide;
	/**
	 * One LayoutParams object is shared by every sizing path and by the touch listener. A change
	 * only reaches the screen once updateViewLayout is called with it.
	 */
	private WindowManager.LayoutParams params;
	/**
	 * Static and set on every prepare through onStartCommand's listener. onError compares the
	 * height with 1080, and minimizeMethod and the pinch listener compare height with width to
	 * tell portrait video from landscape video.
	 */
	public static int videoHeight, videoWidth;
	VodView videoView;
	TextView curPositionText;
	Utilities utilities;
	RelativeLayout upLayout;
	Button playbackBtn;
	Button repeatButton;
	Button backwardButton;
	Button forwardButton;
	Button volumeButton, appButton;
	RelativeLayout videoFrame;
	Button fullscreenButton;
	private View popupView;
	LinearLayout bottomLayout;
	public static AppSettings settings;
	InputLibraryConfig inputConfig;

	/**
	 * Static, so the repeat mode outlives a single service instance. A non-popup start also
	 * overwrites it from the intent's repeatCounter extra.
	 */
	static int repeatCounter = 0;
	public static int app_flag = 0;
	/**
	 * Width divided by height, taken from the last prepare. For 1920x1080 it is about 1.778, so a
	 * 1080 px height gives a 1920 px width.
	 */
	float videoAspectRatio;
	protected ScreenOrientationEnforcer orientationEnforcer;
	private GestureDetector mGestureDetector;
	public boolean Flag_show;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private AudioManager mAudioManager;

	private static int auxCounter = 0;
	TextView maxPositionText;
	SeekBar seekBar;
	/**
	 * savedSongIndex, pos and the two saved subtitle flags are written by the minimize button and
	 * read back when popupState is 200.
	 */
	static int savedSongIndex = 0;
	Button minimizeButton;
	/**
	 * Playback position in milliseconds, handed from minimize to the restore path. onStartCommand
	 * sets it back to 0 after it has seeked.
	 */
	public static int pos = 0;
	static boolean savedInternalSubtitle = false,
			savedSubtitleEnabled = false;
	Button crossButton;
	/**
	 * The path given by MainPresenter when the popup starts. It is set on both start modes.
	 */
	public static String startedVideoPath = "";
	/**
	 * A Boolean object, so every read checks it for null first. It is set true when the audio-only
	 * player could not play the source.
	 */
	static Boolean audioFallback = false;
	/**
	 * 100 after minimize. A start with 200 restores the saved state and then sets 3, so the next
	 * start takes the fresh-start path again.
	 */
	public static int popupState = 0;
	/**
	 * Current source. It is null after the cross button or a fatal error, and both notification
	 * builders take the file name from it with new File(path).getName().
	 */
	public static String popupVideoPath;
	/**
	 * Reused by appButton each time it builds the launch intent for MainActivity.
	 */
	private Intent intent;
	// player whose track info was last reported through onInfo
	MediaPlayer trackInfoPlayer;
	private ScaleGestureDetector mScaleGestureDetector;
	public boolean muted;

	/**
	 * Set to this in onCreate and cleared before each stopSelf in the close paths. The fullscreen
	 * button hands it to StaaticVariable.OpenApp.
	 */
	public static Context runningService;
	/**
	 * Audio-only player used while the window is removed. It is replaced in startAudioOnlyPlayback
	 * and released on restore or on failure.
	 */
	MediaPlayer backgroundPlayer;

	@Override
	public void onCreate() {
		// Order matters here. Settings must load before inflateview reads them, and params must
		// exist before inflateview adds the window with them.
		super.onCreate();

		utilities = new Utilities();

		runningService = this;

		settings = AppSettings.getSettings(this);
		inputConfig = InputLibraryConfig.getSettings(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Assigns the sides by orientation so that longerSide is always the long edge. A portrait
		// 1080x1920 display gives shorterSide 1080 and longerSide 1920.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			longerSide = wm.getDefaultDisplay().getWidth();
			shorterSide = wm.getDefaultDisplay().getHeight();
		} else {
			shorterSide = wm.getDefaultDisplay().getWidth();
			longerSide = wm.getDefaultDisplay().getHeight();
		}

		orientationEnforcer = new ScreenOrientationEnforcer(this);

		// Starts at WRAP_CONTENT as a TYPE_PHONE overlay. FLAG_NOT_FOCUSABLE keeps key focus with
		// the app below, and FLAG_LAYOUT_NO_LIMITS lets the window be dragged partly past the
		// screen edge.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		// With CENTER gravity, x and y are offsets from the screen center. That is why the drag
		// code clamps them to plus or minus half a side.
		params.gravity = Gravity.CENTER;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		inflateview();

		watchHomeKey();

		mGestureDetector = new GestureDetector(this,
				new MySimpleOnGestureListener());

		// A foreground notification keeps the service from being treated as an idle background
		// service. It is posted only from API 14 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final Notification notification = new NotificationCompat.Builder(
                    getApplicationContext())
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Video Popup player").build();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			startForeground(400, notification);

		}

		// Pauses on ringing and off-hook, and on idle resumes only what a call paused.
		// popupState 100 means minimized, and then only the background audio player is
		// touched. That player is skipped when audioFallback is set, because it could not play.
		phoneStateListener = new PhoneStateListener() {
			// The states are checked in this order: ringing, then idle (only when pausedByCall is
			// set), then off-hook. An idle event with nothing paused does nothing.
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					if (popupState == 100) {
						if (audioFallback != null && !audioFallback)
							if (backgroundPlayer != null
									&& backgroundPlayer.isPlaying()) {
								backgroundPlayer.pause();
								pausedByCall = true;
							}
					} else {
						if (videoView != null && videoView.isPlaying()) {
							videoView.pause();
							pausedByCall = true;
							playbackBtn
									.setBackgroundResource(R.drawable.play_1);
						}
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
					pausedByCall = false;
					if (popupState != 100) {
						videoView.start();
						playbackBtn.setBackgroundResource(R.drawable.pause_1);
					} else {
						if (audioFallback != null && !audioFallback) {
							if (backgroundPlayer != null) {
								backgroundPlayer.start();
							}
						}
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					if (popupState == 100) {
						if (audioFallback != null && !audioFallback) {
							if (backgroundPlayer != null
									&& backgroundPlayer.isPlaying()) {
								backgroundPlayer.pause();
								pausedByCall = true;
							}
						}
					} else {
						if (videoView != null && videoView.isPlaying()) {
							playbackBtn
									.setBackgroundResource(R.drawable.play_1);
							videoView.pause();
							pausedByCall = true;
						}
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// The listener stays registered until onDestroy passes LISTEN_NONE.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	HomeWatcher homeWatcher;
	PhoneStateListener phoneStateListener;
	/**
	 * Set only when a call actually paused something, so the idle branch never starts playback
	 * that the user had paused.
	 */
	boolean pausedByCall;

	@Override
	public void onDestroy() {
		if (homeWatcher != null)
			homeWatcher.stopWatch();
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null)
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHideControlsHandler.removeCallbacks(hideControlsTask);
        super.onDestroy();

		// Runs after super.onDestroy and only logs whether the system still lists the service as
		// running.
		if (isMyServiceRunning(serv.class, getApplicationContext())) {
			Log.i("jj", "onStartCommand: " + isMyServiceRunning(serv.class, getApplicationContext()));
		}

	}

	/**
	 * Called once from onCreate. It inflates the overlay, finds every control, wires all listeners
	 * and finally adds the window, so everything it touches must be ready before the addView at
	 * the end.
	 */
	public void inflateview() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		popupView = layoutInflater.inflate(R.layout.pop_xml, null);

		// Created here, before the touch listener that feeds it, which is attached further down.
		mScaleGestureDetector = new ScaleGestureDetector(this,
				new MyScaleGestureListener());

		videoView = popupView.findViewById(R.id.videoView);
		seekBar = popupView.findViewById(R.id.mplayer_seekbar);
		curPositionText = popupView.findViewById(R.id.mplayer_curpos);
		maxPositionText = popupView.findViewById(R.id.mplayer_maxpos);
		repeatButton = popupView.findViewById(R.id.suffle_btn);
		volumeButton = popupView.findViewById(R.id.popup_btn);
		playbackBtn = popupView.findViewById(R.id.play_btn);
		bottomLayout = popupView.findViewById(R.id.bottom_layout);
		upLayout = popupView.findViewById(R.id.up_layout);
		forwardButton = popupView.findViewById(R.id.forword_btn);
		backwardButton = popupView.findViewById(R.id.backword_btn);
		videoFrame = popupView.findViewById(R.id.video_frame);
		fullscreenButton = popupView.findViewById(R.id.fullscreenplayer);
		subtitleView = popupView.findViewById(R.id.subs_box);
		subtitleTextView = popupView.findViewById(R.id.SubtitleTextView);
		subtitleButton = popupView.findViewById(R.id.subtitle_btn);

		// The range is 0–100. The update loop writes getProgressPercentage into it, and
		// onStopTrackingTouch converts it back to milliseconds.
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(0);
		seekBar.setMax(100);

		appButton = popupView.findViewById(R.id.app);

		// Read before any source is set, so the labels show whatever the view reports at that
		// point until the update loop overwrites them.
		final long duration = videoView.getDuration();

		final long currentPosition = videoView.getCurrentPosition();

		curPositionText.setText(""
				+ utilities.milliSecondsToTimer(currentPosition));

		maxPositionText.setText(""
				+ utilities.milliSecondsToTimer(duration));

		// Only hides the controls. If they are already hidden it does nothing, because
		// togglevisibility would show them again.
		hideControlsTask = new Runnable() {
			@Override
			public void run() {
				if (upLayout.isShown() && bottomLayout.isShown()) {
					togglevisibility();
				}
			}
		};

		// On restore the index and subtitle flags come from the static saved fields.
		// backgroundPlayingPopup then keeps its current value in this instance instead of being
		// read from settings.
		if (popupState == 200) {
			currentSongIndex = savedSongIndex;
			subtitleEnabled = savedSubtitleEnabled;
			internalSubtitleEnabled = savedInternalSubtitle;
		} else {
			backgroundPlayingPopup = settings.getbackgroundplayingPopup();
			subtitleEnabled = settings.getSubtitle();
			currentSongIndex = MainPresenter.selectedPosition;
			internalSubtitleEnabled = settings.getInternalSubtitle();
		}
		if (subtitleEnabled) {
			subtitleView.setVisibility(View.VISIBLE);
		} else if (internalSubtitleEnabled) {

		}
		// In popupMode a tap shrinks back to the floating size. Otherwise it brings the app
		// forward, dims and locks every button, and polls until the app is in the foreground
		// before it enlarges the window.
		fullscreenButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (popupMode) {
					minimizeMethod();
					return;
				}

				StaaticVariable.OpenApp(runningService);
				fullscreenButton.setClickable(false);
				appButton.setClickable(false);
				minimizeButton.setClickable(false);
				backwardButton.setClickable(false);
				forwardButton.setClickable(false);
				playbackBtn.setClickable(false);
				repeatButton.setClickable(false);
				volumeButton.setClickable(false);
				crossButton.setClickable(false);
				fullscreenButton.setAlpha(0.5f);
				appButton.setAlpha(0.5f);
				minimizeButton.setAlpha(0.5f);
				backwardButton.setAlpha(0.5f);
				forwardButton.setAlpha(0.5f);
				playbackBtn.setAlpha(0.5f);
				repeatButton.setAlpha(0.5f);
				volumeButton.setAlpha(0.5f);
				crossButton.setAlpha(0.5f);

				// Set before the thread starts. Clearing it from minimizeMethod or after the
				// switch ends the loop within one 100 ms sleep.
				watchingBackground = true;
				backgroundWatchThread = new Thread(new Runnable() {

					@Override
					public void run() {
						while (watchingBackground) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// Runs once the app has left the background. The window change is
							// posted to the main looper because views and window updates must be
							// made on the UI thread.
							if (!StaaticVariable.isAppIsInBackground(getApplicationContext())) {
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												popupMode = true;
												orientationEnforcer.start();
												videoFrame
														.setBackgroundResource(R.color.popup_background_transparent);
												params.x = 0;
												params.y = 0;
												params.gravity = Gravity.CENTER;

												// Fits the height to the short side and caps the
												// width at the long side. With shorterSide 1080,
												// longerSide 1800 and ratio 1.778, the width of 1920
												// is capped to 1800, giving a height of (int)(1800 /
												// 1.778) = 1012.
												params.height = shorterSide;
												params.width = (int) ((params.height) * videoAspectRatio);
												if (params.width > longerSide) {
													params.width = longerSide;
													params.height = (int) ((params.width) / videoAspectRatio);
												}
												fullscreenButton
														.setBackgroundResource(R.drawable.screen_zoomout2);
												windowManager
														.updateViewLayout(
																popupView, params);
												videoView
														.setFixedVideoSize(
																params.width,
																params.height);

												fullscreenButton
														.setClickable(true);
												appButton
														.setClickable(true);
												minimizeButton
														.setClickable(true);
												backwardButton
														.setClickable(true);
												forwardButton
														.setClickable(true);
												playbackBtn
														.setClickable(true);
												repeatButton
														.setClickable(true);
												volumeButton
														.setClickable(true);
												crossButton.setClickable(true);
												fullscreenButton
														.setAlpha(1.0f);
												appButton.setAlpha(1.0f);
												minimizeButton.setAlpha(1.0f);
												backwardButton.setAlpha(1.0f);
												forwardButton.setAlpha(1.0f);
												playbackBtn.setAlpha(1.0f);
												repeatButton.setAlpha(1.0f);
												volumeButton.setAlpha(1.0f);
												crossButton.setAlpha(1.0f);
											}
										});
								// Ends the polling after one switch has been posted, so it is
								// applied only once.
								watchingBackground = false;
								break;
							}

						}
					}
				});
				backgroundWatchThread.start();

			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// errorState 2 is what lets the backward button step currentSongIndex back. It is
				// still 1 at the first error only.
				boolean firstError = errorState == 1;
				// Assigned before the reload, so a second error on the reloaded source, or the
				// recursive call below, takes the removal branch.
				errorState = 2;
				// On the first error, a source whose last prepared height was 1080 is reloaded from
				// MainPresenter.selectedVideoPath. Any other error, or a reload that throws, removes
				// the window and stops the service.
				if (videoHeight == 1080 && firstError) {
					try {
						String url = loadedVideoPath = MainPresenter.selectedVideoPath;
						Uri videoUri = Uri.parse(url);
						popupVideoPath = url;
						videoView.setVideoURI(videoUri);
						seekBar.setProgress(0);
						seekBar.setMax(100);
						videoView.start();
						updateProgressBar();
					} catch (Exception e) {
						// Re-entering onError works because errorState is already 2, so this pass
						// removes the window and stops the service.
						onError(mp, what, extra);
					}
				} else {
					popupVideoPath = null;
					stopSelf();
					runningService = null;
					windowManager.removeView(popupView);
				}

				return true;
			}
		});
		// Always plays index 0 and shows the first-video toast. It hides the controls and detaches
		// subtitles first so that the old source's cues do not stay on screen.
		forwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bottomLayout.setVisibility(View.GONE);
				upLayout.setVisibility(View.GONE);
				if (subtitleView != null) {
					subtitleView.setText("");
					subtitleView.setVisibility(View.GONE);
					subtitleView.setPlayer(null);
				}
				Toast.makeText(serv.this, "First Video of Folder",
						Toast.LENGTH_LONG).show();

				playVideobyItsPosition(0);

			}
		});
		// Loads nothing. It hides the controls and subtitles, and steps currentSongIndex back only
		// once an error has set errorState to 2.
		backwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bottomLayout.setVisibility(View.GONE);
				upLayout.setVisibility(View.GONE);
				if (subtitleView != null) {
					subtitleView.setText("");
					subtitleView.setVisibility(View.GONE);
					subtitleView.setPlayer(null);
				}
				if (errorState == 2) {
					currentSongIndex = currentSongIndex - 1;
				}

			}
		});
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeRepeatCounter();
				setRepeatButton();
			}
		});

		subtitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubtitleTrackDialog();
			}
		});

		// With repeatCounter 1 the same index is reloaded through playVideobyItsPosition.
		// Otherwise playback stays stopped and the play icon is shown.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {

				if (repeatCounter == 1) {
					playVideobyItsPosition(currentSongIndex);
				} else {
					playbackBtn.setBackgroundResource(R.drawable.play_1);
				}
			}
		});

		appButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings.canDrawOverlays exists only from API 23 on, so older versions launch
				// MainActivity without the check. FLAG_ACTIVITY_NEW_TASK is needed because the
				// launch comes from a Service context.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					intent = new Intent(serv.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("flag", inputConfig
							.get_Videocount_Type());
					intent.putExtra("inputType", inputConfig
							.get_Input_Type());
					intent.putExtra("fullscreenmode", "popumode");
					startActivity(intent);
				} else {
					if (Settings.canDrawOverlays(serv.this)) {
						intent = new Intent(serv.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("flag", inputConfig
								.get_Videocount_Type());
						intent.putExtra("inputType", inputConfig
								.get_Input_Type());
						intent.putExtra("fullscreenmode", "popumode");
						startActivity(intent);
					} else {
						showAlertDialog(
								serv.this,
								"Permission needed",
								getString(R.string.System_permission_dialog_message));

					}
				}
			}
		});

		volumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the current source at the same position. The prepared listener below
				// uses volumeToggling to flip mute once for this prepare, and otherwise re-applies
				// the current mute state.
				volumeToggling = true;

				// Any exception in the reload is swallowed, but the prepared listener below is
				// installed either way.
				try {
					int pos = videoView.getCurrentPosition();
					Uri videoUri = Uri.parse(popupVideoPath);
					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					videoView.setVideoURI(videoUri);
					videoView.seekTo(pos);
					playbackBtn.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				} catch (Exception e) {
				}
				// This replaces the listener set in onStartCommand, so every later prepare of this
				// view runs this one, which does not resize the window or attach internal
				// subtitles.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (subtitleEnabled && popupVideoPath != null) {
							if (StaaticVariable.isFileExist(subtitlePathFor(popupVideoPath))) {
						        subtitleView.setVisibility(View.VISIBLE);
						        subtitleView.setPlayer(mp);
						        subtitleView.setSubSource(subtitlePathFor(popupVideoPath),
						        		"application/x-subrip");
							} else {
								subtitleView.setText("");
								subtitleView.setVisibility(View.GONE);
								subtitleView.setPlayer(mp);
						        subtitleView.setSubSource(null, "application/x-subrip");
							}
						}
						if (volumeToggling) {
							volumeToggling = false;
							if (muted) {
								volumeButton
										.setBackgroundResource(R.drawable.volume_icon);
								mp.setVolume(100, 100);
								muted = false;
							} else {
								mp.setVolume(0, 0);
								volumeButton
										.setBackgroundResource(R.drawable.mute_blue_60);
								muted = true;
							}
						} else {
							if (muted) {
								mp.setVolume(0, 0);
								volumeButton
										.setBackgroundResource(R.drawable.mute_blue_60);
							} else {
								volumeButton
										.setBackgroundResource(R.drawable.volume_icon);
								mp.setVolume(100, 100);
							}
						}

					}

				});
			}
		});

		// Toggles from the view's own playing state, and the icon shows the action the next tap
		// will take.
		playbackBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (videoView.isPlaying()) {
					playbackBtn.setBackgroundResource(R.drawable.play_1);
					videoView.pause();
				} else {
					playbackBtn.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				}

			}
		});

		// Looked up after the fullscreen listener that uses them. That works because the listener
		// reads them only when it is clicked.
		minimizeButton = popupView.findViewById(R.id.minimize);
		crossButton = popupView.findViewById(R.id.cross);

		// Cancels the pending hide task first so that it cannot run against a removed window.
		// Every step is inside a try whose failures are swallowed.
		minimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHideControlsHandler.removeCallbacks(hideControlsTask);
				try {
					if (popupMode)
						orientationEnforcer.stop();

					// State saved here is read back when the service starts with popupState
					// 200. The index and subtitle flags are read in inflateview, and the position
					// in onStartCommand or startAudioOnlyPlayback.
					pos = videoView.getCurrentPosition();
					popupState = 100;
					savedSongIndex = currentSongIndex;
					savedSubtitleEnabled = subtitleEnabled;
					savedInternalSubtitle = internalSubtitleEnabled;
					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					// With background playback on, the window is removed but the service keeps
					// running for the audio-only player. Otherwise a reopen notification is posted
					// and the service stops.
					if (backgroundPlayingPopup) {
						windowManager.removeView(popupView);
						startAudioOnlyPlayback();
					} else {

						Toast.makeText(getApplicationContext(),
								"You can reopen the Popup From Notifications",
								Toast.LENGTH_LONG).show();
						// Posted with notify rather than as the foreground notification, so it
						// stays after stopSelf. Tapping it opens StartService.
						showNotification(1);
						windowManager.removeView(popupView);
						runningService = null;
						stopSelf();

					}
				} catch (Exception e) {

				}
			}

		});

		// Close the Service
		crossButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the pending hide task so that it does not run after the window is
				// removed.
				mHideControlsHandler.removeCallbacks(hideControlsTask);
				try {
					if (popupMode)
						orientationEnforcer.stop();
					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					// Tells MainPresenter the popup was closed by the user. inflateview resets it
					// to false when a new popup opens.
					MainPresenter.popupClosed = true;
					popupVideoPath = null;
					windowManager.removeView(popupView);
					runningService = null;
					stopSelf();

				} catch (Exception e) {

				}
			}

		});

		MainPresenter.popupClosed = false;

		// Feeds every event to both gesture detectors before the drag logic, so taps and pinches
		// are seen even while the window moves.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			// The same object as params, so a drag changes the values that later sizing code
			// starts from.
			WindowManager.LayoutParams layoutParams = params;
			double startX, startY, rawDownX, rawDownY;

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				mScaleGestureDetector.onTouchEvent(event);
				mGestureDetector.onTouchEvent(event);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = layoutParams.x;
					startY = layoutParams.y;
					rawDownX = event.getRawX();
					rawDownY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves by the finger's raw offset since the press. A press at raw x 500 with
					// params.x 0, followed by a move to 620, gives x = 120.
					layoutParams.x = (int) (startX + (event.getRawX() - rawDownX));
					layoutParams.y = (int) (startY + (event.getRawY() - rawDownY));
					// popupMode allows the wide range, for example y within ±540 when shorterSide
					// is 1080. The floating size swaps the bounds, allowing y up to half the long
					// side.
					if (popupMode) {
						if (layoutParams.y > shorterSide / 2)
							layoutParams.y = shorterSide / 2;
						if (layoutParams.y < -shorterSide / 2)
							layoutParams.y = -shorterSide / 2;
						if (layoutParams.x > longerSide / 2)
							layoutParams.x = longerSide / 2;
						if (layoutParams.x < -longerSide / 2)
							layoutParams.x = -longerSide / 2;
					} else {
						if (layoutParams.y > longerSide / 2)
							layoutParams.y = longerSide / 2;
						if (layoutParams.y < -longerSide / 2)
							layoutParams.y = -longerSide / 2;
						if (layoutParams.x > shorterSide / 2)
							layoutParams.x = shorterSide / 2;
						if (layoutParams.x < -shorterSide / 2)
							layoutParams.x = -shorterSide / 2;
					}
					windowManager.updateViewLayout(popupView, layoutParams);
					break;
				default:
					break;
				}
				return false;
			}
		});

		// A BadTokenException from adding the overlay is swallowed, so the service carries on with
		// no window shown.
		try {
			windowManager.addView(popupView, params);
		} catch (WindowManager.BadTokenException e) {

		}
	}

	/**
	 * The positive button is labeled Cancel and only closes the dialog, and the negative button
	 * opens the overlay setting. setCancelable(false) leaves those two buttons as the only ways
	 * out.
	 */
	public void showAlertDialog(Context context, String title,
			CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new android.view.ContextThemeWrapper(context,
						R.style.MyAlertDialogStyle));
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton("Open Settings",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						requestManageOverlayPermission();
					}
				});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Does nothing below API 23 or when the permission is already granted. NEW_TASK is required to
	 * start an activity from a Service context.
	 */
	public void requestManageOverlayPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);

	}

	/**
	 * Posts one tick 100 ms later, and each tick reposts itself. The loop runs until
	 * removeCallbacks in onDestroy or in the seek bar touch handlers.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Both handlers bind to the looper of the thread that constructs the service, so their tasks
	 * run there.
	 */
	private Handler mHandler = new Handler();
	private Handler mHideControlsHandler = new Handler();

	/**
	 * Refreshes both labels and the bar on every tick. Because the bar's max is 100, the
	 * getProgressPercentage value is read as a share of 100.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();

			maxPositionText.setText("" + utilities.milliSecondsToTimer(totalDuration));
			curPositionText.setText("" + utilities.milliSecondsToTimer(currentDuration));

			int progress = (utilities.getProgressPercentage(currentDuration,
					totalDuration));

			seekBar.setProgress(progress);
			mHandler.postDelayed(this, 100);
		}
	};

	protected Notification currentNotification;
	protected int notificationId = 1;

	@SuppressLint("WrongConstant")
	protected Notification showNotification(int id) {

        currentNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(popupVideoPath).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(
                        PendingIntent.getActivity(
                                this,
                                notificationId,
                                new Intent(this, StartService.class),
                                PendingIntent.FLAG_UPDATE_CURRENT))
				.setOngoing(true)
				.setAutoCancel(false)
				.setSmallIcon(R.drawable.notification)
				.build();
		currentNotification.flags = currentNotification.flags
				| Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted through NotificationManager rather than startForeground, so it is not tied to the
		// service's lifetime.
		notificationManager.notify(notificationId, currentNotification);
		return currentNotification;

	}

	private boolean isShuffle = false;

	@SuppressLint("WrongConstant")
	protected Notification startForegroundNotification(int id) {
		Intent reopenIntent = new Intent(this, StartService.class);
		reopenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		currentNotification = new NotificationCompat.Builder(this)
				.setContentTitle("Video Popup Player")
				.setContentText(
						new File(popupVideoPath).getName())
				.setTicker("Notification!")
				.setWhen(System.currentTimeMillis())
				.setContentIntent(
						PendingIntent.getActivity(this, 5, reopenIntent, 0))
				.setOngoing(true)
				.setAutoCancel(false)
				.setSmallIcon(R.drawable.notification)
				.build();
		startForeground(id, currentNotification);
		return currentNotification;
	}

	/**
	 * Index of the current item. The play methods store it but load
	 * MainPresenter.selectedVideoPath whatever it holds.
	 */
	private int currentSongIndex = 0;
	/**
	 * Starts at 1 and becomes 2 at the first player error. It never returns to 1 within the
	 * instance.
	 */
	int errorState = 1;
	boolean popupMode = false;
	private String loadedVideoPath = "";

	@SuppressLint({ "NewApi", "WrongConstant" })
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Detaches any subtitles left from the previous source before a new one loads.
		if (subtitleView != null) {
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
			subtitleView.setPlayer(null);
		}

		// A missing mode extra leaves mode null. The mode.equals calls below then throw inside
		// their try blocks, which swallow the error, so nothing is loaded or started on a fresh
		// start.
		mode = intent.getStringExtra("mode");
		try {
			// Each start schedules its own 20 s hide, on top of any already pending.
			mHideControlsHandler.postDelayed(hideControlsTask, 20000);
		} catch (Exception e) {

		}
		try {

			if (popupState == 200) {
				// When audio kept playing, the window is added back and the position is taken from
				// the audio player, which overrides the saved pos, before that player is released.
				if (backgroundPlayingPopup) {
					try {
						windowManager.addView(popupView, params);
					} catch (WindowManager.BadTokenException e) {
					}
					pos = backgroundPlayer.getCurrentPosition();
					backgroundPlayer.stop();
					backgroundPlayer.release();
					// Clears only the muted flag and the icon, since the prepared listener
					// restores full volume on the reload.
					if (muted) {
						volumeButton
								.setBackgroundResource(R.drawable.volume_icon);
						muted = false;
					}
					// A restored popup always comes back at the floating size.
					if (popupMode)
						minimizeMethod();
				}
				Uri videoUri = Uri.parse(popupVideoPath);
				videoView.setVideoURI(videoUri);
				videoView.seekTo(pos);
				playbackBtn.setBackgroundResource(R.drawable.pause_1);
				videoView.start();
				pos = 0;
				updateProgressBar();
			} else {
				if (mode.equals("popup")) {
					String url = MainPresenter.selectedVideoPath;
					popupVideoPath = url;
					startedVideoPath = url;
					Uri videoUri = Uri.parse(url);

					videoView.setVideoURI(videoUri);

				} else {
					String url = MainPresenter.selectedVideoPath;
					popupVideoPath = url;
					startedVideoPath = url;
					// Only the non-popup start reads repeatCounter from the intent, and it then
					// continues from the in-app player's position below.
					repeatCounter = intent.getIntExtra("repeatCounter", 0);
					Log.i("serv", "onStartCommand: " + url);
					Uri videoUri = Uri.parse(url);
					videoView.setVideoURI(videoUri);
				}
			}
		} catch (Exception e) {

		}

		try {
			if (popupState == 200) {

				// After an audio-only failure, the background setting is read again and the flag
				// is cleared, so the next minimize tries background playback again.
				if (audioFallback != null && audioFallback) {
					backgroundPlayingPopup = settings.getbackgroundplayingPopup();
					audioFallback = false;
				}
				// Leaves the restore state, so the next start is treated as a fresh one.
				popupState = 3;
			} else {
				if (mode.equals("popup")) {
					videoView.start();
					seekBar.setProgress(0);
					seekBar.setMax(100);
					updateProgressBar();
				} else {
					// Picks up where VideoPresenter's in-app player stands, so playback continues
					// in the popup without jumping.
					videoView.seekTo(VideoPresenter.mMediaPlayer
							.getCurrentPosition());
					videoView.start();
					seekBar.setProgress(0);
					seekBar.setMax(100);
					updateProgressBar();
				}
			}
		} catch (Exception e) {

		}

		// onInfo relies on getTrackInfo, which needs API 16, and the listener is only attached
		// from API 17 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(this);
		}

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Timed-text listeners need API 16. The text goes to subtitleTextView, which is
				// separate from the .srt SubtitleView below.
				if (internalSubtitleEnabled) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						setTimedTextListener(mp);
					}
				}
				// An .srt file beside the video with the same base name is loaded into
				// subtitleView. Without one, the view is cleared and given a null source.
				if (subtitleEnabled && popupVideoPath != null) {
					if (StaaticVariable.isFileExist(subtitlePathFor(popupVideoPath))) {
				        subtitleView.setVisibility(View.VISIBLE);
				        subtitleView.setPlayer(mp);
				        subtitleView.setSubSource(subtitlePathFor(popupVideoPath),
				        		"application/x-subrip");
					} else {
						subtitleView.setText("");
						subtitleView.setVisibility(View.GONE);
						subtitleView.setPlayer(mp);
						subtitleView.setSubSource(null, "application/x-subrip");
					}
				}
				videoHeight = mp.getVideoHeight();
				videoWidth = mp.getVideoWidth();
				videoAspectRatio = (float) videoWidth / (float) videoHeight;
				// popupMode uses the same fit as the fullscreen switch. Otherwise the width is a
				// fixed dp value that depends on orientation, and the height follows the aspect
				// ratio.
				if (popupMode) {
					params.x = 0;
					params.y = 0;
					params.gravity = Gravity.CENTER;
					params.height = shorterSide;
					params.width = (int) ((params.height) * videoAspectRatio);
					if (params.width > longerSide) {
						params.width = longerSide;
						params.height = (int) ((params.width) / videoAspectRatio);
					}
					videoView.setFixedVideoSize(params.width, params.height);
					fullscreenButton
							.setBackgroundResource(R.drawable.screen_zoomout2);
					windowManager.updateViewLayout(popupView, params);
				} else {
					if (videoHeight > videoWidth) {
						params.width = convertToDp(StaaticVariable.Portrait_Width);
						params.height = (int) ((params.width) / videoAspectRatio);
						videoView.setFixedVideoSize(params.width, params.height);
						windowManager.updateViewLayout(popupView, params);
					} else {
						params.width = convertToDp(StaaticVariable.Landscape_width);
						params.height = (int) ((params.width) / videoAspectRatio);
						videoView.setFixedVideoSize(params.width, params.height);
						windowManager.updateViewLayout(popupView, params);
					}
				}
				// Every prepare through this listener restores full volume and the volume icon and
				// shows both control bars.
				volumeButton.setBackgroundResource(R.drawable.volume_icon);
				mp.setVolume(100, 100);
				bottomLayout.setVisibility(View.VISIBLE);
				upLayout.setVisibility(View.VISIBLE);
			}

		});

		// Syncs the icon with repeatCounter, which a non-popup start may just have replaced.
		setRepeatButton();

		return START_NOT_STICKY;
	}

	/**
	 * Scans the running services list for an entry with this class's name.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Left empty so that only the final thumb position seeks, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the loop so its 100 ms updates do not move the thumb while the user drags it.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);

		// Converts the 0–100 progress back into milliseconds of the current duration, seeks there,
		// then restarts the loop.
		int totalDuration = videoView.getDuration();
		int currentPosition = utilities.progressToTimer(seekBar.getProgress(),
				totalDuration);

		videoView.seekTo(currentPosition);

		updateProgressBar();
	}

	/**
	 * Multiplies by display density and rounds half up. At density 2.0, 200 gives (int)(400.5) =
	 * 400.
	 */
	public int convertToDp(int pixel) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pixel * scale + 0.5f);
	}

	public void togglevisibility() {
		// isShown also requires every ancestor to be visible, so if either bar is hidden both are
		// shown.
		if (upLayout.isShown() && bottomLayout.isShown()) {
			upLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			upLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			upLayout.invalidate();
			bottomLayout.invalidate();
		}
	}

	/**
	 * Resizes the floating window with a pinch, starting from the video view's size when the pinch
	 * begins.
	 */
	private class MyScaleGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener {

		private int scaledHeight;
		private int scaledWidth;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The compound assignment truncates back to int at each step. 400 * 1.02 gives 408,
			// and many small steps can lose a pixel each.
			scaledWidth *= detector.getScaleFactor();
			scaledHeight *= detector.getScaleFactor();

			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);

			// A new size is applied only while the width stays above the base dp width and the
			// height stays below longerSide. Otherwise the window keeps its last accepted size.
			if (videoHeight > videoWidth) {
				if ((scaledWidth > convertToDp(StaaticVariable.Portrait_Width))
						&& (scaledHeight < longerSide)) {
					params.width = scaledWidth;
					params.height = scaledHeight;
					videoView.setFixedVideoSize(params.width, params.height);

					// The frame is given the same size as the window so the video area grows with
					// it.
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(
							params.width, params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();
					windowManager.updateViewLayout(popupView, params);
				}
			} else {
				if ((scaledWidth > convertToDp(StaaticVariable.Landscape_width))
						&& (scaledHeight < longerSide)) {
					params.width = scaledWidth;
					params.height = scaledHeight;
					videoView.setFixedVideoSize(params.width, params.height);

					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(
							params.width, params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();
					windowManager.updateViewLayout(popupView, params);
				}
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			videoFrame
					.setBackgroundResource(R.color.popup_background_transparent);
			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);
			// The current view size is the base that later onScale factors multiply.
			scaledWidth = videoView.getWidth();
			scaledHeight = videoView.getHeight();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

		}
	}

	private void watchHomeKey() {

		homeWatcher = new HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				if (popupState != 100)
					minimizeMethod();
			}

			@Override
			public void onHomeLongPressed() {
			}
		});
		homeWatcher.startWatch();

	}

	Thread backgroundWatchThread;
	/**
	 * Shared between the main thread and the polling thread. Each side only sets it false, which
	 * ends the loop.
	 */
	Boolean watchingBackground = true;

	@SuppressLint("NewApi")
	public void minimizeMethod() {
		if (popupMode) {
			popupMode = false;
			orientationEnforcer.stop();
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton
					.setBackgroundResource(R.drawable.screen_zoomin_popup);
			if (videoHeight > videoWidth) {
				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.width = convertToDp(StaaticVariable.Portrait_Width);
				params.height = (int) ((params.width) / videoAspectRatio);
				videoView.setFixedVideoSize(params.width, params.height);
				// An IllegalArgumentException from a view that is no longer attached is ignored,
				// so only the stored params change.
				try {
					windowManager.updateViewLayout(popupView, params);
				} catch (IllegalArgumentException e) {

				}
			} else {
				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.width = convertToDp(StaaticVariable.Landscape_width);
				params.height = (int) ((params.width) / videoAspectRatio);
				videoView.setFixedVideoSize(params.width, params.height);
				try {
					windowManager.updateViewLayout(popupView, params);
				} catch (IllegalArgumentException e) {

				}
			}
		} else {
			fullscreenButton.setClickable(true);
			appButton.setClickable(true);
			minimizeButton.setClickable(true);
			backwardButton.setClickable(true);
			forwardButton.setClickable(true);
			playbackBtn.setClickable(true);
			repeatButton.setClickable(true);
			volumeButton.setClickable(true);
			crossButton.setClickable(true);
			fullscreenButton.setAlpha(1.0f);
			appButton.setAlpha(1.0f);
			minimizeButton.setAlpha(1.0f);
			backwardButton.setAlpha(1.0f);
			forwardButton.setAlpha(1.0f);
			playbackBtn.setAlpha(1.0f);
			repeatButton.setAlpha(1.0f);
			volumeButton.setAlpha(1.0f);
			crossButton.setAlpha(1.0f);
			// The thread sees the cleared flag after its next 100 ms sleep and exits.
			if (backgroundWatchThread != null && backgroundWatchThread.isAlive()) {
				watchingBackground = false;
			}
		}
	}

	boolean backgroundPlayingPopup = false;
	/**
	 * Holds a player track index, with 0 meaning none chosen. The dialog converts between this
	 * index and list slots.
	 */
	int selectedSubtitleTrack = 0;
	boolean internalSubtitleEnabled = false, subtitleEnabled = false;
	boolean volumeToggling = false;
	/**
	 * Number of audio and video tracks counted in the last onInfo pass. It sets the offset between
	 * track indexes and dialog slots.
	 */
	int audioVideoTrackCount = 0;
	ArrayList<String> subtitleTracks = new ArrayList<String>();
	Button subtitleButton;
	String mode = "";

	@SuppressLint("WrongConstant")
	protected void startAudioOnlyPlayback() {
		// Plays the current source in a separate MediaPlayer while the window is gone. prepare()
		// blocks until ready. Errors are only printed, and start() is reached only when prepare()
		// succeeded, so isPlaying() tells whether this source plays without video.
		backgroundPlayer = new MediaPlayer();

		// The seek uses the position saved by the minimize button.
		try {
			backgroundPlayer.setDataSource(popupVideoPath);
			backgroundPlayer.prepare();
			backgroundPlayer.seekTo(pos);
			backgroundPlayer.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// If the popup was paused when minimized, the audio is paused too, so minimizing does not
		// start playback on its own.
		if (backgroundPlayer.isPlaying()) {
			try {
				if (muted) {
					backgroundPlayer.setVolume(0, 0);
				}
				if (!videoView.isPlaying())
					backgroundPlayer.pause();
			} catch (Exception e) {

			}
			// Becomes the foreground notification under id 11, replacing the one from onCreate.
			startForegroundNotification(11);
			Toast.makeText(getApplicationContext(),
					"You can reopen the Popup From Notifications",
					Toast.LENGTH_LONG).show();
			// With repeatCounter 1 the audio reloads through playAudiobyItsPosition. Otherwise it
			// stops at the end.
			backgroundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {

					if (repeatCounter == 1)
						playAudiobyItsPosition(currentSongIndex);
				}
			});
		} else {
			// The source cannot play audio-only, so the player is released. audioFallback makes the
			// phone listener leave it alone, and makes the restore path reload the setting.
			backgroundPlayer.release();
			audioFallback = true;
			showNotification(1);
			Toast.makeText(getApplicationContext(),
					"Audio Format Not Supported in background for this video.",
					Toast.LENGTH_LONG).show();
			runningService = null;
			stopSelf();
		}
	}

	SubtitleView subtitleView;
	TextView subtitleTextView;

	/**
	 * Swaps the extension after the last dot, so "/videos/clip.mp4" becomes "/videos/clip.srt". A
	 * path with no dot makes substring throw, and a dot only in a folder name cuts the path there.
	 */
	protected String subtitlePathFor(String path) {
		return path.substring(0, path.lastIndexOf(".")) + ".srt";
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i("jj", "onLowMemory: ");
	}

	@SuppressLint("NewApi")
	protected void setTimedTextListener(MediaPlayer mp) {
		mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
			@Override
			public void onTimedText(MediaPlayer mp, TimedText text) {
				if (text != null) {
					if (text.getText() != null) {
						subtitleTextView.setText(text.getText());
					} else {
						subtitleTextView.setText("");
					}
				}
			}
		});
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Does nothing unless internal subtitles are enabled, and it always returns true. The list
		// and counts are rebuilt on every info event.
		if (internalSubtitleEnabled) {
			// A track chosen on this player is kept. A new player (a new source) starts with none.
			if (trackInfoPlayer != mp)
				selectedSubtitleTrack = 0;
			// Kept so the dialog can select a track on this same player.
			trackInfoPlayer = mp;
			MediaPlayer.TrackInfo[] trackInfos = mp.getTrackInfo();
			if (!subtitleTracks.isEmpty())
				subtitleTracks.clear();
			boolean firstTrack = true;
			// Slot 0 is always "Disable", so the list is never empty when the dialog opens.
			subtitleTracks.add(0, "Disable");
			audioVideoTrackCount = 0;
			// Builds the chooser list with "Disable" at slot 0. Audio and video tracks are counted
			// in audioVideoTrackCount, so a timed-text track at player index i lands at slot i -
			// (audioVideoTrackCount - 1). With tracks [video, audio, timed text], the text track has
			// i = 2 and count = 2, so it becomes slot 1, "Track 1". The offset only lines up when
			// all audio and video tracks come before the timed-text tracks.
			for (int i = 0; i < trackInfos.length; i++) {
				if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					audioVideoTrackCount++;
				}
				if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {

				}
				if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {

				}
				if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					subtitleTracks.add(i - (audioVideoTrackCount - 1), "Track "
							+ (i - (audioVideoTrackCount - 1)) + " - ["
							+ trackInfos[i].getLanguage() + "]");
					// The first timed-text track is selected automatically while none is chosen.
					// selectedSubtitleTrack stays 0 when the media has none, which hides the
					// subtitle view and button below.
					if (firstTrack && selectedSubtitleTrack == 0) {
						mp.selectTrack(i);
						selectedSubtitleTrack = i;
						firstTrack = false;
					}
				}
				if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {

				}
				if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					audioVideoTrackCount++;
				}
			}
			// Both the text view and the subtitle button are shown only while a track is selected.
			if (selectedSubtitleTrack != 0) {
				subtitleTextView.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			} else {
				subtitleTextView.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
			}
		}
		return true;
	}

	@SuppressLint("InlinedApi")
	protected void showSubtitleTrackDialog() {
		// A service has no activity window, so the dialog's window is set to TYPE_SYSTEM_ALERT
		// before it is shown.
		AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom));
		b.setTitle("Subtitle track");
		// Copies the current list, so the dialog does not follow later changes made by onInfo.
		String[] types = new String[subtitleTracks.size()];
		subtitleTracks.toArray(types);
		// The checked item is the inverse of the slot mapping in onInfo: player track 2 with
		// audioVideoTrackCount 2 shows slot 1 as checked.
		b.setSingleChoiceItems(types, selectedSubtitleTrack
				- (audioVideoTrackCount - 1),
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog,
							int which) {
						// Maps the chosen slot back to a player track index, e.g. slot 1 with
						// audioVideoTrackCount 2 gives track 2. Slot 0 ("Disable") only hides the
						// text view and selects no track in the player.
						selectedSubtitleTrack = audioVideoTrackCount - 1 + which;
						// Slot 0 hides the text and leaves the player's selection unchanged. Any
						// other slot selects the mapped track on trackInfoPlayer.
						if (which == 0) {
							subtitleTextView.setVisibility(View.GONE);
						} else {
							subtitleTextView.setVisibility(View.VISIBLE);
							trackInfoPlayer.selectTrack(audioVideoTrackCount - 1
									+ which);
						}
						dialog.dismiss();
					}
				});
		AlertDialog alert = b.create();
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	Runnable hideControlsTask;

	private void playVideobyItsPosition(int currentSongIndex) {
		try {
			// The index only updates currentSongIndex. The source is always
			// MainPresenter.selectedVideoPath.
			loadedVideoPath = MainPresenter.selectedVideoPath;
			// The index is stored before the reload. Any failure in the reload is swallowed,
			// leaving the icon and the loop unchanged.
			this.currentSongIndex = currentSongIndex;
			popupVideoPath = loadedVideoPath;
			videoView.setVideoURI(Uri.parse(loadedVideoPath));
			seekBar.setProgress(0);
			seekBar.setMax(100);
			videoView.start();
			updateProgressBar();
			playbackBtn.setBackgroundResource(R.drawable.pause_1);
		} catch (Exception e) {

		}
	}

	private void playAudiobyItsPosition(int currentSongIndex) {
		// Reuses the existing audio player through reset() instead of creating a new one. It uses
		// the same playing check as startAudioOnlyPlayback to decide between the foreground
		// notification and stopping.
		loadedVideoPath = MainPresenter.selectedVideoPath;
		this.currentSongIndex = currentSongIndex;
		popupVideoPath = loadedVideoPath;
		try {
			backgroundPlayer.reset();
			backgroundPlayer.setDataSource(popupVideoPath);
			backgroundPlayer.prepare();
			backgroundPlayer.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (backgroundPlayer.isPlaying()) {
			try {
				if (muted) {
					backgroundPlayer.setVolume(0, 0);
				}
			} catch (Exception e) {

			}
			startForegroundNotification(11);
		} else {
			backgroundPlayer.release();
			audioFallback = true;
			showNotification(1);
			Toast.makeText(getApplicationContext(),
					"Audio Format Not Supported in background for this video.",
					Toast.LENGTH_LONG).show();
			runningService = null;
			stopSelf();
		}
	}

	/**
	 * Switches between 0 (no repeat) and 1 (repeat one). Only 1 replays on completion.
	 */
	private void changeRepeatCounter() {
		if (repeatCounter == 0) {
			repeatCounter = 1;
		} else if (repeatCounter == 1) {
			repeatCounter = 0;
		}
		// Logs the new value at error level on every toggle.
		Log.e("DefaultServ", "repeatCounter==" + repeatCounter);
	}

	/**
	 * The icon tells the state: 0 no repeat, 1 repeat one.
	 */
	private void setRepeatButton() {
		// Any value other than 0 or 1 leaves the icon unchanged.
		if (repeatCounter == 0) {
			repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
		} else if (repeatCounter == 1) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
		}
	}

	/**
	 * Ties taps on the overlay to the controls. Only a confirmed single tap, not part of a double
	 * tap, toggles them.
	 */
	private class MySimpleOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTapEvent(final MotionEvent event) {
			// Passes the event to the default handler unchanged.
			return super.onDoubleTapEvent(event);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Each tap restarts the 20 s hide timer, so the controls stay visible for 20 s after
			// the last tap.
			mHideControlsHandler.removeCallbacks(hideControlsTask);
			mHideControlsHandler.postDelayed(hideControlsTask, 20000);
			togglevisibility();
			return true;
		}
	}
}
