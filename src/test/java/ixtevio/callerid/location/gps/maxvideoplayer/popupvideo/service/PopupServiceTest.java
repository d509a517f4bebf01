/*
 * Runs the popup service class serv under Robolectric. Each test starts it with a "mode" extra and
 * finds the window it adds through the shadow window manager. It then checks what the player,
 * layout parameters, notifications, toasts and started intents show after clicks, touches,
 * broadcasts and call-state changes. setUp creates an empty file that the shadow player and
 * metadata retriever describe as a video. It also resets the static fields of serv, MainPresenter
 * and VideoPresenter, which would otherwise carry values from one test into the next. The helpers
 * idle the main looper so that posted work has run before each assertion.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import ixtevio.callerid.location.gps.maxvideoplayer.HostSupport;
import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.setting.AppSettings;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.MainPresenter;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.VideoPresenter;
import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.MainActivity;
import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.VideoActivity;
import standin.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupServiceTest {

    /** The player screen's player, left at 42 s, that the popup takes over from. */
    static class ScreenPlayer extends MediaPlayer {
        /**
         * Only the position is overridden; the minimize test sees this 42 s again when the
         * restored window resumes there.
         */
        @Override public int getCurrentPosition() { return 42000; }
    }

    /** A player with timed-text tracks, which the host's player cannot have. */
    static class TrackPlayer extends MediaPlayer {
        /**
         * Stays null until a test assigns it; getTrackInfo returns whatever array is set at that
         * moment.
         */
        TrackInfo[] tracks;
        int selected = -1;

        @Override public TrackInfo[] getTrackInfo() { return tracks; }
        /**
         * Records the index instead of switching tracks, so a test can check which track the
         * dialog picked.
         */
        @Override public void selectTrack(int index) { selected = index; }
    }

    private Application app;
    private File video;
    /**
     * Kept so that tests can send further start commands to the same running service, or destroy
     * it.
     */
    private ServiceController<serv> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostSupport.grantManifestPermissions();
        // Overlay permission is granted by default; tests revoke it when they need the permission
        // dialog.
        ShadowSettings.setCanDrawOverlays(true);
        video = new File(app.getFilesDir(), "clip.mp4");
        // An empty file is enough, because the shadows below answer for this path, not for the
        // file's bytes.
        video.createNewFile();
        // A 100 s 1280 x 720 video, for the host's player and metadata retriever.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(100000, 0));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "100000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // Registers one frame of the video's size at time 1, so frame lookups for this path return
        // a bitmap.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        // These statics live across tests in the same JVM, so each one is reset to its starting
        // value before every test.
        MainPresenter.selectedVideoPath = video.getPath();
        MainPresenter.popupClosed = true;
        serv.popupState = 0;
        serv.repeatCounter = 0;
        serv.pos = 0;
        serv.audioFallback = false;
        serv.runningService = null;
        // A player that reports 42 s, as the player screen's player would after being stopped
        // there.
        VideoPresenter.mMediaPlayer = new ScreenPlayer();
        AppSettings settings = AppSettings.getSettings(app);
        // Subtitles, internal subtitles and background playing all start off; the tests that need
        // them switch them on.
        settings.setSubtitle(false);
        settings.setInternalSubtitle(false);
        settings.setbackgroundplayingPopup(false);
    }

    private serv start() {
        // Fullscreen mode is the starting point most tests use.
        return start(new Intent(app, serv.class).putExtra("mode", "fullscreen"));
    }

    /** Starts the popup and lets its video view prepare its player. */
    private serv start(Intent intent) {
        // The first start is delivered with flags 0 and start id 1; later starts on the same
        // controller use id 2.
        controller = Robolectric.buildService(serv.class, intent).create().startCommand(0, 1);
        // A zero-length idle runs every task already due, such as the video view's prepare
        // callback.
        idleFor(0);
        return controller.get();
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Several windows can exist, for example a dialog; the last one that contains the video view
     * is taken as the popup, and null is returned when there is none.
     */
    private View window() {
        View popup = null;
        for (View view : windows()) {
            popup = view.findViewById(R.id.videoView) != null ? view : popup;
        }
        return popup;
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) window().getLayoutParams();
    }

    private VideoView videoView() {
        return window().findViewById(R.id.videoView);
    }

    private void click(int id) {
        window().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) window().findViewById(id)).getText().toString();
    }

    /** The volume the popup set on the player that its video view prepared. */
    private float volume() {
        // VideoView offers no volume getter, so its private player field is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(videoView(), "mMediaPlayer");
        return shadowOf(player).getLeftVolume();
    }

    private int icon(int id) {
        // Icons are set as backgrounds, so they are compared by the resource id the drawable was
        // created from.
        return shadowOf(window().findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends a single-pointer event at window coordinates (x, y), with down time and event time
        // both set to now.
        window().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void pinch(int action, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The two pointers sit symmetrically around (130, 60), so their distance equals span;
            // span 200 places them at x 30 and x 230.
            coords[i].x = 130 + (i == 0 ? -span : span) / 2;
            coords[i].y = 60;
        }
        // Span 0 sends a single pointer, as used for the first down and the final up.
        int count = span == 0 ? 1 : 2;
        long now = SystemClock.uptimeMillis();
        // The trailing arguments are meta state and button state 0, x and y precision 1, then
        // device id, edge flags, source and flags all 0.
        window().dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    private Intent openSettingsFromPermissionDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Permission needed", shadowOf(dialog).getTitle().toString());
        // The negative button is the one that leads to settings; the idle afterward lets the start
        // go through before the intent is read.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        Intent settings = shadowOf(app).getNextStartedActivity();
        // The started intent must open this package's own overlay-permission page.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        return settings;
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, so timed UI changes
        // can be checked without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playerPopupButtonOpensTheWindowAtThePlayersPosition() throws Exception {
        // Gives the player screen a media provider over the files directory to answer its content
        // queries.
        MediaStoreProvider.register(app.getFilesDir());
        // Cleared so that the player read after the click is the one the player screen itself set.
        VideoPresenter.mMediaPlayer = null;
        Activity player = Robolectric.buildActivity(VideoActivity.class,
                new Intent(app, VideoActivity.class).setData(Uri.fromFile(video))).setup().get();
        // 12 s of looper time plays the video to 12 s, which the popup later shows as 0:12.
        idleFor(12000);
        player.findViewById(R.id.image_bt_poppup).performClick();
        // The popup button must pause the screen's player and start the service in fullscreen
        // mode; the popup then has to resume at the position that was handed over.
        assertFalse(VideoPresenter.mMediaPlayer.isPlaying());
        int handedOver = VideoPresenter.mMediaPlayer.getCurrentPosition();
        Intent intent = shadowOf(player).getNextStartedService();
        assertEquals("fullscreen", intent.getStringExtra("mode"));
        start(intent);
        VideoView popup = videoView();
        assertEquals(100000, popup.getDuration());
        assertEquals(handedOver, popup.getCurrentPosition());
        assertTrue(popup.isPlaying());
        idleFor(100);
        // Times are shown as m:ss, so 12000 ms is 0:12 and the 100000 ms duration is 1:40.
        assertEquals("0:12", text(R.id.mplayer_curpos));
        assertEquals("1:40", text(R.id.mplayer_maxpos));

        // The seek bar runs 0..100 over the video's length.
        SeekBar bar = window().findViewById(R.id.mplayer_seekbar);
        // The tracking callbacks are called directly around setProgress, as a drag would trigger
        // them; 50 of 100 over 100 s seeks to 50 s.
        serv service = controller.get();
        service.onStartTrackingTouch(bar);
        bar.setProgress(50);
        service.onStopTrackingTouch(bar);
        idleFor(100);
        assertEquals("0:50", text(R.id.mplayer_curpos));
        assertEquals(50, bar.getProgress());

        // With overlay permission revoked, pressing Back on the player screen must bring up the
        // permission dialog.
        ShadowSettings.setCanDrawOverlays(false);
        player.onBackPressed();
        openSettingsFromPermissionDialog();

        // A video tapped in the list while the popup is open; the player screen's player is gone.
        VideoPresenter.mMediaPlayer = null;
        // Pauses the popup, then sends a popup-mode start with id 2 to the same service; it must
        // load and play the selected video without the screen's player.
        click(R.id.play_btn);
        controller.withIntent(new Intent(app, serv.class).putExtra("mode", "popup")).startCommand(0, 2);
        idleFor(0);
        assertEquals(100000, videoView().getDuration());
        assertTrue(videoView().isPlaying());
    }

    @Test
    public void controlButtonsDriveThePlayer() {
        serv service = start();
        VideoView v = videoView();
        // The popup starts out playing, so the first tap pauses it and shows the play icon.
        click(R.id.play_btn);
        assertFalse(v.isPlaying());
        assertEquals(R.drawable.play_1, icon(R.id.play_btn));
        // Internal subtitles are off: the Subtitles button stays hidden.
        assertEquals(View.GONE, window().findViewById(R.id.subtitle_btn).getVisibility());

        // popup_btn toggles mute: the first tap sets volume 0 with the mute icon, and the second
        // sets it back to 100.
        click(R.id.popup_btn);
        idleFor(0);
        assertEquals(0f, volume(), 0);
        assertEquals(R.drawable.mute_blue_60, icon(R.id.popup_btn));
        click(R.id.popup_btn);
        idleFor(0);
        assertEquals(100f, volume(), 0);

        // Paused first, so the test shows that forward both shows the toast and starts playback
        // again.
        v.pause();
        click(R.id.forword_btn);
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());
        idleFor(0);
        assertTrue(v.isPlaying());

        // The app button opens the list screen; without overlay permission it shows the dialog
        // instead, and the settings intent must carry NEW_TASK because it is started from a
        // non-activity context.
        click(R.id.app);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.app);
        assertTrue((openSettingsFromPermissionDialog().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Close removes every window and the service stops itself.
        click(R.id.cross);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void repeatSwitchesOnAndOffAtEachTap() {
        start();
        VideoView v = videoView();
        // Each round turns repeat on and checks that the end loops back to the start, then turns
        // it off and checks that the end stops playback; the second round proves the toggle keeps
        // working.
        for (int round = 0; round < 2; round++) {
            click(R.id.suffle_btn);
            assertEquals(R.drawable.popup_reapeat_one, icon(R.id.suffle_btn));
            // Seeking to 99 s of 100 and idling 2 s runs past the end; with repeat on, playback
            // restarts and sits about 1 s in.
            v.seekTo(99000);
            idleFor(2000);
            assertTrue(v.isPlaying());
            assertEquals(1000, v.getCurrentPosition(), 100);
            assertEquals(R.drawable.pause_1, icon(R.id.play_btn));

            click(R.id.suffle_btn);
            assertEquals(R.drawable.popup_pause_one, icon(R.id.suffle_btn));
            v.seekTo(99000);
            idleFor(2000);
            assertFalse(v.isPlaying());
            assertEquals(R.drawable.play_1, icon(R.id.play_btn));
            // Restarts playback so that the next round begins from a playing video.
            click(R.id.play_btn);
        }
    }

    @Test
    public void gesturesMoveResizeAndToggleTheWindow() {
        start();
        View bottom = window().findViewById(R.id.bottom_layout);
        // A tap without movement hides the controls; the 500 ms idle lets the hide run.
        touch(MotionEvent.ACTION_DOWN, 100, 60);
        touch(MotionEvent.ACTION_UP, 100, 60);
        idleFor(500);
        assertFalse(bottom.isShown());

        touch(MotionEvent.ACTION_DOWN, 100, 60);
        // Dragging by (+30, -10) moves the window's x from 0 to 30.
        touch(MotionEvent.ACTION_MOVE, 130, 50);
        assertEquals(30, params().x);
        // A drag far past the screen is held at x 160 and y 235.
        touch(MotionEvent.ACTION_MOVE, 2000, 2000);
        touch(MotionEvent.ACTION_UP, 2000, 2000);
        assertEquals(160, params().x);
        assertEquals(235, params().y);

        // Pinch: one finger goes down, a second joins at span 200, then the span grows to 300 and
        // 600.
        pinch(MotionEvent.ACTION_DOWN, 0);
        pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200);
        pinch(MotionEvent.ACTION_MOVE, 300);
        pinch(MotionEvent.ACTION_MOVE, 600);
        // Twice the 259 px that the video view fits a 16:9 picture to in the 260 x 146 window.
        assertEquals(518, params().width);
        pinch(MotionEvent.ACTION_UP, 0);

        // After the pinch, another tap shows the controls again, and 20 s of idle hides them.
        idleFor(500);
        touch(MotionEvent.ACTION_DOWN, 100, 60);
        touch(MotionEvent.ACTION_UP, 100, 60);
        idleFor(500);
        assertTrue(bottom.isShown());
        idleFor(20000);
        assertFalse(bottom.isShown());
    }

    @Test
    public void fullscreenEnlargesOnceTheAppIsInFrontAndShrinksBack() throws Exception {
        // The app's process is first reported as cached, so fullscreen only brings the list screen
        // forward; once the process reports foreground, the window grows.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        start();
        click(R.id.fullscreenplayer);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // The growth happens only after some looper work, so the test waits for it instead of
        // idling a fixed time.
        assertTrue(HostSupport.idleUntil(() -> params().width == 470));
        // 470 wide at 16:9 gives 470 * 9 / 16 = 264.375, which truncates to 264.
        assertEquals(264, params().height);
        assertEquals(R.drawable.screen_zoomout2, icon(R.id.fullscreenplayer));
        // A second tap shrinks the window back to its 260 px width.
        click(R.id.fullscreenplayer);
        assertEquals(260, params().width);

        click(R.id.fullscreenplayer);
        assertTrue(HostSupport.idleUntil(() -> params().width == 470));
        // A home-key close-system-dialogs broadcast also returns the window to 260 x 146.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idleFor(0);
        assertEquals(260, params().width);
        assertEquals(146, params().height);
    }

    @Test
    public void minimizeKeepsTheAudioOrStopsAndTheNotificationRestores() throws Exception {
        // With background playing on, minimize removes the window, but a background player keeps
        // playing in the foreground service under a notification.
        AppSettings.getSettings(app).setbackgroundplayingPopup(true);
        // Media info is registered again for this path before the background player loads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo(100000, 0));
        serv playing = start();
        click(R.id.minimize);
        idleFor(0);
        assertTrue(windows().isEmpty());
        assertTrue(playing.backgroundPlayer.isPlaying());
        assertEquals("Video Popup Player", shadowOf(playing).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(playing).isStoppedBySelf());
        // Tapping the notification opens StartService, which starts the service again; the window
        // reopens at 42 s, the position ScreenPlayer reported.
        shadowOf(playing).getLastForegroundNotification().contentIntent.send();
        Robolectric.buildActivity(StartService.class, shadowOf(app).getNextStartedActivity()).create();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(42000, videoView().getCurrentPosition(), 100);
        assertTrue(videoView().isPlaying());
        click(R.id.cross);

        // With background playing off, minimize stops the service but leaves notification 1, which
        // reopens the popup at the 61 s it had reached.
        AppSettings.getSettings(app).setbackgroundplayingPopup(false);
        // Reset so that the second start behaves like a fresh popup.
        serv.popupState = 0;
        serv stopped = start();
        videoView().seekTo(61000);
        idleFor(0);
        click(R.id.minimize);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(stopped).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals("Video Popup Player", notification.extras.getString(Notification.EXTRA_TITLE));

        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(StartService.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(StartService.class, tapped).create();
        start(shadowOf(app).getNextStartedService());
        assertEquals(1, windows().size());
        assertEquals(100000, videoView().getDuration());
        assertEquals(61000, videoView().getCurrentPosition(), 100);
        assertTrue(videoView().isPlaying());
    }

    @Test
    public void subtitlesFollowThePlayerAndTracksAreOffered() throws Exception {
        AppSettings.getSettings(app).setSubtitle(true);
        AppSettings.getSettings(app).setInternalSubtitle(true);
        // A clip.srt next to clip.mp4 is picked up as the external subtitle file.
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "clip.srt"))) {
            w.write("1\n00:00:01,000 --> 00:00:02,000\nHello\n\n2\n00:00:03,000 --> 00:00:04,000\nWorld\n");
        }
        serv service = start();
        TextView subs = window().findViewById(R.id.subs_box);
        // Seeking into a cue's range and idling 100 ms shows that cue's text.
        videoView().seekTo(1500);
        idleFor(100);
        assertEquals(View.VISIBLE, subs.getVisibility());
        assertEquals("Hello", subs.getText().toString());
        videoView().seekTo(3500);
        idleFor(100);
        assertEquals("World", subs.getText().toString());

        // Internal subtitles on, but the video has no timed-text track: the button stays hidden.
        TrackPlayer player = new TrackPlayer();
        player.tracks = new MediaPlayer.TrackInfo[0];
        // A metadata-update info event is what makes the service check the player's tracks.
        service.onInfo(player, MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
        assertEquals(View.GONE, window().findViewById(R.id.subtitle_btn).getVisibility());

        // TrackInfo has no public constructor, so the one that takes a type and a MediaFormat is
        // reached by reflection.
        Constructor<MediaPlayer.TrackInfo> track = MediaPlayer.TrackInfo.class
                .getDeclaredConstructor(int.class, MediaFormat.class);
        track.setAccessible(true);
        player.tracks = new MediaPlayer.TrackInfo[]{
                track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, new MediaFormat()),
                track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat()),
                track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,
                        MediaFormat.createSubtitleFormat("text/3gpp-tt", "eng"))};
        service.onInfo(player, MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
        assertEquals(View.VISIBLE, window().findViewById(R.id.subtitle_btn).getVisibility());
        click(R.id.subtitle_btn);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Subtitle track", shadowOf(dialog).getTitle().toString());
        // Item 1 is the timed-text track, labelled with its language; choosing it must select
        // index 2, its position in the player's track array.
        assertEquals("Track 1 - [eng]", shadowOf(dialog).getItems()[1].toString());
        player.selected = -1;
        shadowOf(dialog).clickOnItem(1);
        assertEquals(2, player.selected);
    }

    @Test
    public void aPhoneCallPausesAndItsEndResumes() {
        start();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses playback and shows the play icon; returning to idle resumes it and shows
        // pause.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(videoView().isPlaying());
        assertEquals(R.drawable.play_1, icon(R.id.play_btn));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(videoView().isPlaying());
        assertEquals(R.drawable.pause_1, icon(R.id.play_btn));
    }

    @Test
    public void aClosedPopupLeavesNoCallListenerOrTimerBehind() {
        start();
        // The view is kept before closing, because the window is gone afterwards.
        View play = window().findViewById(R.id.play_btn);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        click(R.id.cross);
        controller.destroy();
        // After close and destroy, the call ending must not resume anything, and after 30 s no
        // task may remain scheduled on the main looper.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(R.drawable.play_1, shadowOf(play.getBackground()).getCreatedFromResId());
        idleFor(30000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void minimizeStopsWithTheReopenNotificationWhenTheAudioCannotLoad() {
        AppSettings.getSettings(app).setbackgroundplayingPopup(true);
        serv service = start();
        // Registered after start, so the video view loads normally and only the background
        // player's load throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.getPath()), new IOException());
        click(R.id.minimize);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Audio Format Not Supported in background for this video.", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getNotification(1) != null);
    }

    @Test
    public void a1080SourceThatKeepsFailingIsReloadedOnceThenClosed() {
        // A 1920 x 1080 source whose player fails 1 s in: after one reload it is still playing at
        // 1.5 s, and the next failure closes the window and stops the service.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(100000, 0);
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), info);
        serv service = start(new Intent(app, serv.class).putExtra("mode", "popup"));
        idleFor(1500);
        assertTrue(videoView().isPlaying());
        idleFor(1500);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
