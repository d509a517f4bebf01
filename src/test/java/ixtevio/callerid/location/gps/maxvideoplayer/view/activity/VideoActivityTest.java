/*
 * Tests VideoActivity playing a 16-byte file, videos/my.clip.mp4 in the app's files dir. The file
 * is registered through MediaStoreProvider and given a 60 s duration and a frame in the shadow
 * retriever and media player. open builds the activity and advances 100 ms. settle then idles
 * until the seek bar is within DRIFT ms of the static VideoPresenter.mMediaPlayer's position, and
 * drag sends a touch sequence and settles again. setUp clears the static player, Globals.isRate
 * and VideoDaoHelper's singleton; tearDown nulls the player and waits for background tasks.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import ixtevio.callerid.location.gps.maxvideoplayer.HostSupport;
import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.dao.VideoDaoHelper;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.VideoPresenter;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.smilerating.SmileRating;
import me.slideback.utils.SystemBarUtil;
import standin.MediaStoreProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private String path;
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;

    @Before
    public void setUp() throws Exception {
        HostSupport.grantManifestPermissions();
        // The player is static and shared by every screen, so one left from an earlier test would
        // make the assertions read the wrong player.
        VideoPresenter.mMediaPlayer = null;
        // With isRate false, a finished video may bring up the rate dialog; the rate test relies
        // on this.
        Globals.isRate = false;
        ReflectionHelpers.setStaticField(VideoDaoHelper.class, "sHelper", null);
        File dir = new File(app.getFilesDir(), "videos");
        dir.mkdirs();
        // The name has two dots and the title later reads my.clip, so only the last extension is
        // dropped.
        File file = new File(dir, "my.clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        path = file.getAbsolutePath();
        MediaStoreProvider.register(dir);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        // MediaInfo(60000, 100) is 60 s long with a 100 ms preparation delay, which the 100 ms
        // idle in open lets pass.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 100));
    }

    @After
    public void tearDown() {
        // Ends the player's progress loop, which polls the shared player for as long as it plays.
        VideoPresenter.mMediaPlayer = null;
        assertTrue(HostSupport.awaitAsyncTasks());
    }

    /** Opens the player on data and lets the player prepare on the surface that showing it made. */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
        // Lets the player's 100 ms preparation delay elapse before waiting for the first progress
        // report.
        idle(100);
        settle();
    }

    /** Playback, in ms, that may pass between two reports of the progress loop: each frame drawn moves the clock. */
    private static final int DRIFT = 250;

    /** Runs the main looper until the seek bar shows the player's position, as its progress loop reports it. */
    private void settle() {
        SeekBar seekBar = activity.findViewById(R.id.sb_videoProgress);
        // A null player counts as settled, which is the state for videos that cannot be played.
        assertTrue(HostSupport.idleUntil(() -> VideoPresenter.mMediaPlayer == null
                || Math.abs(seekBar.getProgress() - VideoPresenter.mMediaPlayer.getCurrentPosition()) <= DRIFT));
    }

    private void open() {
        open(new Intent().setData(Uri.parse(path)));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A one-finger gesture on view: down at the first point, then a move to each next one. */
    private void drag(View view, int... xy) {
        // Coordinates are in the view's own frame; event times and metaState are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // Up at the last point, so a single pair of coordinates makes a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        // idle(0) runs posted work without moving the clock, and settle then waits for the next
        // progress report.
        idle(0);
        settle();
    }

    /** Answers the overlay permission dialog with one of its buttons. */
    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    /**
     * The id links the progress the activity saves to the list's row for this path.
     */
    private long videoId() {
        return VideoDaoHelper.getInstance(app).queryVideoByPath(path).getId();
    }

    @Test
    public void playsFromSavedProgressAndPausesAndResumes() {
        // 5000 ms saved before opening, so playback resumes at 00:05 of 01:00.
        VideoDaoHelper.getInstance(app).setVideoProgress(videoId(), 5000);
        open();
        assertEquals("my.clip", text(R.id.text_back));
        assertTrue(VideoPresenter.mMediaPlayer.isPlaying());
        assertEquals(5000, VideoPresenter.mMediaPlayer.getCurrentPosition(), DRIFT);
        assertEquals("00:05", text(R.id.text_videoProgress));
        assertEquals("01:00", text(R.id.text_videoDuration));
        assertEquals(R.drawable.button_pause, icon(R.id.image_bt_play));

        activity.findViewById(R.id.image_bt_play).performClick();
        assertFalse(VideoPresenter.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.button_play, icon(R.id.image_bt_play));

        View surface = activity.findViewById(R.id.surfaceView);
        // Two taps on the surface resume playback and bring back the pause icon.
        surface.performClick();
        surface.performClick();
        assertTrue(VideoPresenter.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.button_pause, icon(R.id.image_bt_play));
    }

    @Test
    public void seekBarAndHorizontalDragMovePlayback() {
        open();
        SeekBar seekBar = activity.findViewById(R.id.sb_videoProgress);
        // A tap at the bar's middle seeks to about half of 60 s, checked loosely as between 20 and
        // 40 s.
        drag(seekBar, seekBar.getWidth() / 2, seekBar.getHeight() / 2);
        int progress = seekBar.getProgress();
        assertTrue(progress > 20000 && progress < 40000);
        assertEquals(progress, VideoPresenter.mMediaPlayer.getCurrentPosition(), DRIFT);

        View surface = activity.findViewById(R.id.surfaceView);
        int y = (surface.getTop() + surface.getBottom()) / 2;
        // A rightward drag of 100 px along the surface's middle seeks forward. The time text
        // (minutes:seconds), the seek bar and the bottom progress bar all follow.
        drag(surface, 100, y, 120, y, 200, y);
        int moved = seekBar.getProgress();
        assertTrue(moved > progress);
        assertEquals(moved, VideoPresenter.mMediaPlayer.getCurrentPosition(), DRIFT);
        assertEquals(String.format("%02d:%02d", moved / 60000, moved / 1000 % 60), text(R.id.text_videoProgress));
        assertEquals(moved, ((ProgressBar) activity.findViewById(R.id.mx_bottom_progress)).getProgress());
    }

    @Test
    public void verticalDragsSetBrightnessOnTheLeftAndVolumeOnTheRight() {
        open();
        View surface = activity.findViewById(R.id.surfaceView);
        int y = (surface.getTop() + surface.getBottom()) / 2;
        int left = surface.getWidth() / 4;
        // Left quarter, dragged 80 px down: brightness drops below 255. The window brightness is
        // progress / 255 and the label is progress / 2.55 rounded, e.g. 128 gives 50%.
        drag(surface, left, y - 40, left, y - 20, left, y, left, y + 40);
        SeekBar brightness = activity.findViewById(R.id.sb_brightness);
        float screenBrightness = activity.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness.getProgress() < 255);
        assertEquals(brightness.getProgress() / 255f, screenBrightness, 0.001f);
        assertEquals(Math.round(brightness.getProgress() / 2.55f) + "%", text(R.id.text_brightnessValue));
        assertEquals(View.VISIBLE, brightness.getVisibility());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int volumeBefore = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int right = surface.getWidth() * 3 / 4;
        // Right quarter, dragged 100 px up: the music stream volume rises and the label shows the
        // bar's progress in percent.
        drag(surface, right, y + 40, right, y + 20, right, y, right, y - 60);
        SeekBar volume = activity.findViewById(R.id.sb_volume);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volumeBefore);
        assertEquals(volume.getProgress() + "%", text(R.id.text_volumeValue));
        assertEquals(View.VISIBLE, volume.getVisibility());

        // After 5 s without touches, both the brightness and volume indicators hide again.
        idle(5000);
        assertEquals(View.INVISIBLE, brightness.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_volumeValue).getVisibility());
    }

    @Test
    public void fullscreenLockAndBack() {
        // Auto-rotate on and an accelerometer present, so orientation can follow sensor events.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        activity.findViewById(R.id.image_bt_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.image_bt_fullscreen).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back in fullscreen returns to portrait and shows the fullscreen button again, without
        // finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_bt_fullscreen).getVisibility());

        // Locked: a landscape reading leaves portrait in place, and the lock button stays visible.
        activity.findViewById(R.id.image_bt_lockOrientation).performClick();
        assertEquals(R.drawable.button_unlock, icon(R.id.image_bt_lockOrientation));
        // The device turned to landscape (x axis down): locked, the layout stays.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_bt_lockOrientation).getVisibility());

        // Unlocked again: gravity at x = -9.8 asks for reverse landscape.
        activity.findViewById(R.id.image_bt_lockOrientation).performClick();
        assertEquals(R.drawable.button_lock, icon(R.id.image_bt_lockOrientation));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{-9.8f, 0, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void autoRotateSwitchedDuringPlaybackIsFollowed() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        open();
        // Each step: the auto-rotate setting, the device turned to landscape (1) or upright (0),
        // and the orientation the screen then asks for.
        int[][] steps = {{0, 1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}, {1, 1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {0, 0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}, {1, 0, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}};
        // Gravity goes on x for landscape (1) or on y for upright (0). Walking the steps: off with
        // landscape keeps portrait, on with landscape turns, off with upright keeps landscape, on
        // with upright returns to portrait.
        for (int[] step : steps) {
            Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, step[0]);
            // Delivers the settings change before the sensor event, so the new setting is in force
            // when it arrives.
            idle(0);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{9.8f * step[1], 9.8f * (1 - step[1]), 0}).build());
            assertEquals(step[2], activity.getRequestedOrientation());
        }
    }

    @Test
    public void leavingWithoutOverlayPermissionEndsOnlyOnceTheDialogIsAnswered() {
        open();
        // text_back does not finish directly: it shows the overlay permission dialog first.
        activity.findViewById(R.id.text_back).performClick();
        assertFalse(activity.isFinishing());
        // The negative button opens overlay settings for a result. Coming back with
        // RESULT_CANCELED and no permission toasts and finishes.
        answer(AlertDialog.BUTTON_NEGATIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Popup mode cannot be used without this Permission", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        open();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        answer(AlertDialog.BUTTON_NEGATIVE);
        // This time the permission is granted while in settings, so the screen finishes when the
        // result comes back.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingSavesProgressForTheList() {
        open();
        SeekBar seekBar = activity.findViewById(R.id.sb_videoProgress);
        drag(seekBar, seekBar.getWidth() / 2, seekBar.getHeight() / 2);
        int progress = seekBar.getProgress();
        activity.findViewById(R.id.text_back).performClick();
        // The positive button finishes the screen at once.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Progress is saved within DRIFT of the seek point. The result code 2 and the video's _id
        // extra are what the list receives.
        assertEquals(progress, VideoDaoHelper.getInstance(app).getVideoProgress(videoId()), DRIFT);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(videoId(), shadowOf(activity).getResultIntent().getLongExtra("_id", -1));
    }

    @Test
    public void rateDialogAfterTheFirstCompletion() {
        open();
        // 60 s of clock plays the clip to its end, which brings up the rate dialog.
        idle(60000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_rateNow).performClick();
        // Rate now without a selection only toasts and keeps the dialog open.
        assertEquals("Please Select Rating.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((SmileRating) dialog.findViewById(R.id.ratingView)).getChildAt(4).performClick();
        dialog.findViewById(R.id.tv_rateNow).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());

        // Once rated in this process it is not asked again; asked again, the cross closes it.
        activity.findViewById(R.id.image_bt_play).performClick();
        idle(60000);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Clearing the flag lets the next completion ask again, with a new dialog.
        Globals.isRate = false;
        activity.findViewById(R.id.image_bt_play).performClick();
        idle(60000);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.ivCloseRate).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void unplayableVideoShowsCannotPlayAndDoesNotCrash() {
        // The media player throws when given this path, so opening shows the cannot-play toast.
        // Play and back must still work afterwards.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("no decoder"));
        open();
        assertEquals(app.getString(R.string.cannotPlayThisVideo), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.image_bt_play).performClick();
        idle(1000);
        activity.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void nothingAtTheAddressKeepsTheControlsUsableAndTheNextVideoPlays() {
        // A content URI with no row behind it. After the toast, the seek bar, fullscreen button,
        // tap and drags must not fail without a player.
        open(new Intent().setData(Uri.parse("content://media/external/video/media/999")));
        assertEquals(app.getString(R.string.cannotPlayThisVideo), ShadowToast.getTextOfLatestToast());
        SeekBar seekBar = activity.findViewById(R.id.sb_videoProgress);
        drag(seekBar, seekBar.getWidth() / 2, seekBar.getHeight() / 2);
        activity.findViewById(R.id.image_bt_fullscreen).performClick();
        View surface = activity.findViewById(R.id.surfaceView);
        drag(surface, 100, 100);
        drag(surface, 100, 400, 100, 380, 100, 300);
        drag(surface, surface.getWidth() - 100, 400, surface.getWidth() - 100, 380, surface.getWidth() - 100, 300);
        ShadowToast.reset();
        activity.findViewById(R.id.image_bt_play).performClick();
        // Play again only toasts, and no shared player has been created.
        assertEquals(app.getString(R.string.cannotPlayThisVideo), ShadowToast.getTextOfLatestToast());
        assertNull(VideoPresenter.mMediaPlayer);
        activity.findViewById(R.id.text_back).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // A valid video opened next plays normally, so nothing from the failed one remains.
        open();
        assertTrue(VideoPresenter.mMediaPlayer.isPlaying());
    }

    @Test
    public void popupButtonOnlyPausesThePlayerScreen() {
        open();
        // Without overlay permission, the popup button pauses and asks; the positive answer closes
        // the dialog.
        activity.findViewById(R.id.image_bt_poppup).performClick();
        assertFalse(VideoPresenter.mMediaPlayer.isPlaying());
        assertEquals("Permission needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ShadowSettings.setCanDrawOverlays(true);
        // With the permission, it pauses and starts the popup service in "fullscreen" mode.
        activity.findViewById(R.id.image_bt_poppup).performClick();
        assertFalse(VideoPresenter.mMediaPlayer.isPlaying());
        assertEquals("fullscreen", shadowOf(activity).getNextStartedService().getStringExtra("mode"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void conversionsLayoutSizesAndGestureLock() {
        // A 360 x 640 dp screen and system brightness 128.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        open();
        View surface = activity.findViewById(R.id.surfaceView);
        View box = activity.findViewById(R.id.rl);
        int status = SystemBarUtil.getStatusHeight(activity);
        // Portrait: the 16:9 video spans the width under the status bar.
        assertEquals(360, surface.getLayoutParams().width);
        assertEquals(203, surface.getLayoutParams().height);
        assertEquals(status, ((ViewGroup.MarginLayoutParams) surface.getLayoutParams()).topMargin);
        assertEquals(203 + status, box.getLayoutParams().height);
        // Landscape: it fills the screen.
        activity.findViewById(R.id.image_bt_fullscreen).performClick();
        // Landscape: 640 x 360 with no status bar margin.
        assertEquals(640, surface.getLayoutParams().width);
        assertEquals(360, surface.getLayoutParams().height);
        assertEquals(360, box.getLayoutParams().height);
        activity.onBackPressed();
        idle(0);

        // Brightness 128 of 255 shows as 50 %; the volume bar maps 0..100 onto the stream's steps.
        assertEquals(128, ((SeekBar) activity.findViewById(R.id.sb_brightness)).getProgress());
        assertEquals("50%", text(R.id.text_brightnessValue));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        View volume = activity.findViewById(R.id.sb_volume);
        // A touch a quarter of the way down the vertical bar gives 75 on 0..100. The stream is set
        // to round(0.75 × max), e.g. 11 when max is 15.
        drag(volume, 5, volume.getHeight() / 4);
        assertEquals(75, ((SeekBar) volume).getProgress());
        assertEquals(Math.round(0.75f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Volume set to 3 from outside the app, then the volume broadcast: the label shows
        // round(300 / max)%, e.g. 20% when max is 15.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle(0);
        assertEquals(Math.round(300f / max) + "%", text(R.id.text_volumeValue));

        // A horizontal drag of 36 px over the 360 px bar moves a 60 s video by 6 s, kept in range.
        SeekBar seekBar = activity.findViewById(R.id.sb_videoProgress);
        drag(seekBar, seekBar.getWidth() / 2, seekBar.getHeight() / 2);
        int progress = seekBar.getProgress();
        int y = (surface.getTop() + surface.getBottom()) / 2;
        // The first move to 120 crosses the touch slop and fixes the direction. The 36 px from 120
        // to 156 count: 36 / 360 × 60000 = 6000 ms.
        drag(surface, 100, y, 120, y, 156, y);
        assertEquals(progress + 6000, seekBar.getProgress(), DRIFT);
        // 300 to 280 to 30 moves back 250 px, about 41.7 s, more than the roughly 36 s position,
        // so the result is held at 0.
        drag(surface, 300, y, 280, y, 30, y);
        assertEquals(0, seekBar.getProgress(), DRIFT);
        assertEquals(0, VideoPresenter.mMediaPlayer.getCurrentPosition(), DRIFT);

        // Once a drag is locked horizontal, moving vertically changes no brightness, and once
        // vertical, moving sideways does not seek; a move under the touch slop is a tap.
        idle(10000);
        // Right 20 px, then up 60 px: locked horizontal, so the brightness bar stays hidden.
        drag(surface, 100, y, 120, y, 120, y - 60);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sb_brightness).getVisibility());
        progress = seekBar.getProgress();
        // Locked vertical by the first moves, then 200 px sideways: the position does not change.
        drag(surface, 100, y, 100, y - 20, 100, y - 30, 300, y - 30);
        assertEquals(progress, seekBar.getProgress(), DRIFT);
        // After 10 s without touches the controls hide; a 3 px move counts as a tap and shows them
        // again.
        idle(10000);
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        drag(surface, 100, y, 103, y + 3);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
    }
}
