/*
 * Exercises MainActivity's video list under Robolectric. Each test writes a.mp4 (1536 bytes, 65 s)
 * and b.mp4 (3000 bytes, 3725 s) into a temporary folder, gives them shadow metadata and frames,
 * and registers the folder through MediaStoreProvider. openList builds the activity, grants the
 * storage request and waits for both rows. The tests then tap, long-press, rename, delete and play
 * rows, checking texts, dialogs, toasts, started Intents, files and the thumbnail cache.
 * VideoDaoHelper's sHelper, MainPresenter.popupClosed and MainPresenter.selectedVideoPath are
 * static, so setUp resets them; tearDown destroys any live activity and clears sHelper again.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ixtevio.callerid.location.gps.maxvideoplayer.HostSupport;
import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.dao.VideoDaoHelper;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.service.serv;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.MainPresenter;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.VideoPresenter;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity.ExitActivity;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity.SplashActivity;
import standin.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh folder per test, so the files and the media store registered on it start from the
     * same two videos each time.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File a;
    private File b;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes the next getInstance build a helper for this test's
        // application instead of reusing one built in an earlier test.
        resetDaoHelper();
        // With popupClosed true a row tap opens VideoActivity; the popup tests set it false to
        // route taps to the popup player.
        MainPresenter.popupClosed = true;
        MainPresenter.selectedVideoPath = null;
        // Worked numbers for the row texts: 1536 / 1024 = 1.5 KB and 65000 ms = 01:05; 3000 / 1024
        // ≈ 2.93, shown as 2.9 KB, and 3725000 ms = 1 h 2 min 5 s, shown as 1:02:05.
        a = video("a.mp4", 1536, "65000");
        b = video("b.mp4", 3000, "3725000");
        MediaStoreProvider.register(folder.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test destroyed the activity itself and cleared the field, so it is not
        // torn down twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        resetDaoHelper();
    }

    /**
     * sHelper is private, so it is reached by reflection and set to null on the class (static,
     * hence the null target).
     */
    private static void resetDaoHelper() throws Exception {
        Field field = VideoDaoHelper.class.getDeclaredField("sHelper");
        field.setAccessible(true);
        field.set(null, null);
    }

    private File video(String name, int size, String duration) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Shadow metadata is keyed by the file path, so only lookups made with this exact path
        // find the duration and frames.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        // What a thumbnail is made from: the size and the frame at half the duration.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        // Frame times are in microseconds: duration ms × 500 = half the duration × 1000, e.g.
        // 65000 ms gives 32,500,000 µs.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), Long.parseLong(duration) * 500, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** Opens the list, answers the storage prompt with grant and waits for the rows. */
    private MainActivity openList() throws Exception {
        return openList(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * The first started activity must be the permission request with code 1. The test grants the
     * requested permissions in the shadow application and then delivers the result to the activity
     * by hand.
     */
    private MainActivity openList(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Rows appear asynchronously, so the helper idles until both a.mp4 and b.mp4 are laid out
        // before returning.
        assertTrue(HostSupport.idleUntil(() -> list(activity).getChildCount() == 2));
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView_videos);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEveryVideo() throws Exception {
        // Opening through the splash screen's start button checks that the Intent the splash sends
        // really brings up the list.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.button_start).performClick();
        MainActivity activity = openList(shadowOf(splash).getNextStartedActivity());
        // The latest dialog is the loading ProgressDialog, already dismissed by the time rows are
        // present.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading videos…", shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
        View row = list(activity).getChildAt(0);
        assertEquals("a.mp4", text(row, R.id.text_videoName));
        assertEquals("1.5 KB", text(row, R.id.text_videoSize));
        // 0 ms played of 65000 ms. Under an hour the time reads mm:ss; b.mp4 below shows the
        // h:mm:ss form.
        assertEquals("00:00/01:05", text(row, R.id.text_videoProgressAndDuration));
        // Thumbnails arrive after the text, so the test waits for the image to be set.
        assertTrue(HostSupport.idleUntil(() -> ((ImageView) row.findViewById(R.id.image_videoThumb)).getDrawable() != null));
        View row2 = list(activity).getChildAt(1);
        assertEquals("b.mp4", text(row2, R.id.text_videoName));
        assertEquals("2.9 KB", text(row2, R.id.text_videoSize));
        assertEquals("00:00/1:02:05", text(row2, R.id.text_videoProgressAndDuration));

        // A change in the media store while shown reloads the list.
        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_display_name=?", new String[]{"a.mp4"});
        assertTrue(HostSupport.idleUntil(() -> list(activity).getChildCount() == 1));
        assertEquals("b.mp4", text(list(activity).getChildAt(0), R.id.text_videoName));

        // Back from the list starts ExitActivity, checked by the class name of the next started
        // activity.
        activity.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressShowsDetails() throws Exception {
        MainActivity activity = openList();
        // ssll_rl is the row's clickable body; the long press on row 1 shows b.mp4's details, with
        // the resolution from its 320 x 180 metadata.
        list(activity).getChildAt(1).findViewById(R.id.ssll_rl).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Name: b.mp4\nPath: " + b.getPath() + "\nSize: 2.9 KB\nResolution: 320 x 180",
                shadowOf(dialog).getMessage().toString());
    }

    /** Clicks the row's rename button, types name in the rename screen and returns its answer. */
    private void rename(MainActivity activity, int row, String name) {
        // The list starts ResetVideoNameActivity; the test builds that screen from the started
        // Intent, types the name and confirms.
        list(activity).getChildAt(row).findViewById(R.id.button_resetName).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetVideoNameActivity.class.getName(), started.getComponent().getClassName());
        ResetVideoNameActivity reset = Robolectric.buildActivity(ResetVideoNameActivity.class, started).setup().get();
        ((EditText) reset.findViewById(R.id.edit_videoName)).setText(name);
        reset.findViewById(R.id.button_ensure).performClick();
        // Confirming finishes the rename screen, and its result code and Intent are handed back to
        // the list with receiveResult.
        assertTrue(reset.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
    }

    @Test
    public void renameButtonRenamesTheVideo() throws Exception {
        MainActivity activity = openList();
        // c.mp4 gets a duration and a frame before it exists, so the row reloaded after the rename
        // can be filled in.
        File c = new File(folder.getRoot(), "c.mp4");
        ShadowMediaMetadataRetriever.addMetadata(c.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addFrame(c.getPath(), 1, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        rename(activity, 0, "c.mp4");
        // The renamed video comes back at position 1, after b.mp4, and a toast confirms it.
        assertTrue(HostSupport.idleUntil(() -> "c.mp4".equals(text(list(activity).getChildAt(1), R.id.text_videoName))));
        assertEquals("Video renamed", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists());
        assertTrue(c.exists());
        assertEquals("b.mp4", text(list(activity).getChildAt(0), R.id.text_videoName));
    }

    @Test
    public void renameKeepsTheFileWhenTheNameIsSameTakenOrTheFileIsGone() throws Exception {
        MainActivity activity = openList();
        // Renaming to its own name changes nothing and shows no toast.
        rename(activity, 0, "a.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        // A name already taken is refused: a.mp4 stays, and b.mp4 keeps its 3000 bytes instead of
        // being overwritten.
        rename(activity, 0, "b.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not rename: a file with that name exists in this folder", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
        assertEquals(3000, b.length());
        assertEquals("a.mp4", text(list(activity).getChildAt(0), R.id.text_videoName));

        assertTrue(b.delete()); // removed behind the media store's back
        // Row 1 still lists b.mp4 from the store, but its file is gone, so the rename fails and no
        // c.mp4 is created.
        rename(activity, 1, "c.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not rename: the video does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder.getRoot(), "c.mp4").exists());
    }

    @Test
    public void deleteButtonDeletesTheVideo() throws Exception {
        MainActivity activity = openList();
        // Kept so the test can show that deleting updates the list in place, with no new dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        list(activity).getChildAt(0).findViewById(R.id.button_delete).performClick();
        assertTrue(HostSupport.idleUntil(() -> list(activity).getChildCount() == 1));
        assertSame(loading, ShadowDialog.getLatestDialog()); // no "Refreshing videos…" reload
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals("b.mp4", text(list(activity).getChildAt(0), R.id.text_videoName));
        // The store now holds one video, so the delete reached MediaStore as well as the file on
        // disk.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        // The remaining row now answers for its new position.
        list(activity).getChildAt(0).findViewById(R.id.ssll_rl).performClick();
        assertEquals(b.getPath(), shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void tapPlaysTheVideo() throws Exception {
        MainActivity activity = openList();
        // Row 1 plays b.mp4 in VideoActivity, with the plain file path as the Intent data.
        list(activity).getChildAt(1).findViewById(R.id.ssll_rl).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(b.getPath(), play.getData().toString());

        // While the popup player is open, the video goes to it.
        MainPresenter.popupClosed = false;
        // Popup open and overlays allowed: the tap starts the serv service instead of an activity.
        ShadowSettings.setCanDrawOverlays(true);
        list(activity).getChildAt(0).findViewById(R.id.ssll_rl).performClick();
        Intent popup = shadowOf(activity).getNextStartedService();
        assertEquals(serv.class.getName(), popup.getComponent().getClassName());
        // The service gets mode "popup", and the chosen path is handed over through the static
        // MainPresenter.selectedVideoPath.
        assertEquals("popup", popup.getStringExtra("mode"));
        assertEquals(a.getPath(), MainPresenter.selectedVideoPath);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the player screen on the row's video as the list starts it, and lets it play to its first report. */
    private ActivityController<VideoActivity> play(MainActivity activity, int row) {
        // VideoActivity is built from the Intent the row started, and the helper waits until the
        // shared VideoPresenter.mMediaPlayer reports playing.
        list(activity).getChildAt(row).findViewById(R.id.ssll_rl).performClick();
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        assertTrue(HostSupport.idleUntil(() -> VideoPresenter.mMediaPlayer.isPlaying()));
        return player;
    }

    /**
     * Moves the main looper's clock by millis, then idles until the player's progress text reads
     * time; returns whether it did.
     */
    private static boolean showsAfter(ActivityController<VideoActivity> player, long millis, String time) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        TextView text = player.get().findViewById(R.id.text_videoProgress);
        return HostSupport.idleUntil(() -> time.equals(text.getText().toString()));
    }

    @Test
    public void aRowPlaysWithTheClockToItsEndAndBackReturnsItsProgress() throws Exception {
        // a.mp4 is made 10 s long in both the retriever and the media player, so playback can
        // reach its end within the test.
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.button_start).performClick();
        MainActivity activity = openList(shadowOf(splash).getNextStartedActivity());

        ActivityController<VideoActivity> player = play(activity, 0);
        // 4000 ms of clock time shows as 00:04.
        assertTrue(showsAfter(player, 4000, "00:04"));
        player.get().onBackPressed();
        // Without the overlay permission, the screen ends once its dialog is cancelled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.get().isFinishing());
        // The player's result goes back to the list as a real return would deliver it, carrying
        // the progress that was played.
        shadowOf(activity).receiveResult(player.get().getIntent(),
                shadowOf(player.get()).getResultCode(), shadowOf(player.get()).getResultIntent());
        player.pause().stop().destroy();
        assertTrue(HostSupport.awaitAsyncTasks()); // the player's progress loop has seen it go
        // The row now reads 4 s played of 10 s.
        assertTrue(HostSupport.idleUntil(() -> "00:04/00:10".equals(text(list(activity).getChildAt(0), R.id.text_videoProgressAndDuration))));

        // Played again from there, it ends only once its 10 s have passed.
        player = play(activity, 0);
        // Resumed from about 4 s, 5.5 s more gives 9.5 s, shown as 00:09 and still playing.
        // Another 600 ms passes 10 s, so playback has stopped.
        assertTrue(showsAfter(player, 5500, "00:09"));
        assertTrue(VideoPresenter.mMediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(VideoPresenter.mMediaPlayer.isPlaying());
        player.pause().stop().destroy();
    }

    @Test
    public void withoutPermissionsNothingLoadsOrPopsUp() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity denied = controller.get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(denied).getNextStartedActivity().getAction());
        // Denied with request code 1: no rows load and no loading dialog appears.
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(denied).getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
        // Destroyed here; openList then replaces controller, so tearDown handles only the second
        // activity.
        controller.pause().stop().destroy();

        // The popup player is open but drawing over other apps is not allowed: settings are offered.
        MainActivity activity = openList();
        MainPresenter.popupClosed = false;
        ShadowSettings.setCanDrawOverlays(false);
        // Popup open but overlays not allowed: the tap shows "Permission needed" and starts no
        // service. The negative button opens the overlay permission settings.
        list(activity).getChildAt(0).findViewById(R.id.ssll_rl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedService());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Deletes the video from the media store; the list's reload starts, its background work held by the latch. */
    private CountDownLatch reloadHeld(MainActivity activity, String name) {
        // AsyncTask.execute runs tasks one at a time. Queuing this blocking task first makes any
        // work the reload queues on the same executor wait until the latch is counted down.
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.execute(() -> await(held));
        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_display_name=?", new String[]{name});
        // Idling delivers the content-change notification, so the reload starts and shows its
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return held;
    }

    /**
     * Waits up to 10 s and returns false on timeout; an interrupt becomes a test failure.
     */
    private static boolean await(CountDownLatch latch) {
        try {
            return latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aReloadChangesTheRowsOnlyWhenItEndsAndEndsWithTheList() throws Exception {
        MainActivity activity = openList();
        // Released at once. The next task queued runs only after the reload's queued work, so it
        // shows when the store has been read.
        reloadHeld(activity, "a.mp4").countDown();
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.execute(loaded::countDown);
        assertTrue(await(loaded)); // the reload has read the store but not yet reached the main thread
        // The main thread has not yet received the reload, so the old rows remain and row 1 still
        // opens b.mp4.
        list(activity).getChildAt(1).findViewById(R.id.ssll_rl).performClick();
        assertEquals(b.getPath(), shadowOf(activity).getNextStartedActivity().getData().toString());
        assertTrue(HostSupport.idleUntil(() -> list(activity).getChildCount() == 1));

        // A second reload is held while the activity is destroyed. Its refreshing dialog closes
        // with the activity, and once released the work ends with no content observer left
        // registered.
        CountDownLatch held = reloadHeld(activity, "b.mp4");
        Dialog refreshing = ShadowDialog.getLatestDialog();
        assertTrue(refreshing.isShowing());
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy this activity again.
        controller = null;
        assertFalse(refreshing.isShowing());
        held.countDown();
        assertTrue(HostSupport.awaitAsyncTasks());
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    /**
     * The bitmap shown by the row bound to adapter position row, whichever child view holds it.
     */
    private static Bitmap thumb(MainActivity activity, int row) {
        View view = list(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.image_videoThumb);
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static Bitmap cached(File video) {
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(ImageDownloader.Scheme.FILE.wrap(video.getPath()),
                ImageLoader.getInstance().getMemoryCache());
        return cached.isEmpty() ? null : cached.get(0);
    }

    @Test
    public void aRecycledRowShowsTheThumbnailOfItsNewVideo() throws Exception {
        MainActivity activity = openList();
        // Both rows must show exactly the cached bitmaps, compared by identity.
        assertTrue(HostSupport.idleUntil(() -> cached(a) != null && thumb(activity, 0) == cached(a) && thumb(activity, 1) == cached(b)));
        // Evicting a's thumbnail forces a new load when row 1's holder is rebound to a.
        MemoryCacheUtils.removeFromCache(ImageDownloader.Scheme.FILE.wrap(a.getPath()), ImageLoader.getInstance().getMemoryCache());
        RecyclerView.ViewHolder row = list(activity).findViewHolderForAdapterPosition(1);
        list(activity).getAdapter().bindViewHolder(row, 0); // recycled for a, whose thumbnail loads afresh
        // Polls up to 1000 × 10 ms until a's thumbnail is cached again and work is pending on the
        // main looper.
        for (int i = 0; i < 1000 && (cached(a) == null || shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(10); // until the loaded thumbnail waits for the main thread
        }
        // Rebound to b before a's late result is delivered. The row must show b's cached bitmap at
        // once and still show it after idling, so a's load does not overwrite it.
        list(activity).getAdapter().bindViewHolder(row, 1); // recycled for b again, its thumbnail at hand
        assertSame(cached(b), thumb(activity, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(cached(b), thumb(activity, 1));
    }
}
