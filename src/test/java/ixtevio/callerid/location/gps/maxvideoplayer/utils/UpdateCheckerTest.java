/*
 * Runs UpdateChecker inside a Robolectric activity against a PromoServer that serves the catalogue
 * directory named by the promo.catalogue system property, downloading into an "updates" folder
 * under the activity's external files dir. setUp starts a new server and activity for each test,
 * and tearDown stops the server. awaitUpdateDialog builds a checker for one catalogue JSON path,
 * calls checkUpdate and returns the first dialog shown. The tests then press the dialog's buttons.
 * Confirming leads to a progress dialog, then a downloaded APK and an install Intent. Cancelling,
 * a version that is not newer, or unmounted storage start nothing and leave the folder absent.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ixtevio.callerid.location.gps.maxvideoplayer.HostSupport;
import ixtevio.callerid.location.gps.maxvideoplayer.R;
import standin.PromoServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private PromoServer server;
    private Activity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // server.url later turns a catalogue path such as /update/newer.json into the address
        // handed to UpdateChecker, so every test reads from this one directory.
        server = PromoServer.start(new File(System.getProperty("promo.catalogue")));
        // Mounted is the default for every test; the storage test switches to unmounted only after
        // the activity exists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only a path: nothing creates the folder here, because several tests assert it still does
        // not exist after an aborted or declined update.
        dir = new File(activity.getExternalFilesDir(null), "updates");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts a check for the given catalogue JSON and fails the test unless HostSupport.idleUntil
     * reports that a dialog came up; that dialog is returned.
     */
    private Dialog awaitUpdateDialog(String json) throws Exception {
        new UpdateChecker(activity, server.url(json), dir.getPath()).checkUpdate();
        assertTrue(HostSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        Dialog update = awaitUpdateDialog("/update/newer.json");
        assertEquals("MaxVideoPlayer 2.0 is available", text(update, R.id.text_updateLogsTitle));
        // Release notes come one per line, each ending in a newline, the last one included.
        assertEquals("Faster video list\nPopup player remembers its size\n", text(update, R.id.text_updateLogs));

        update.findViewById(R.id.button_ensure).performClick();
        assertFalse(update.isShowing());
        // Confirming has replaced the update dialog with a progress dialog, so the latest dialog
        // is now the progress one.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Downloading the update…", text(progress, R.id.title));

        // The install Intent marks the end of the download; by then the progress dialog is closed
        // and its last text reads 100%.
        assertTrue(HostSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertFalse(progress.isShowing());
        assertEquals("100%", text(progress, R.id.text_progressPercent));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider's root-path "root" serves the downloaded file.
        File apk = new File(dir, "MaxVideoPlayer.apk");
        assertEquals("content://" + activity.getPackageName() + ".provider/root" + apk.getCanonicalPath(),
                install.getDataString());
        // The downloaded file must hold exactly the bytes of files/update/app.apk in the
        // catalogue, so a short or partial download fails here.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("promo.catalogue"), "files/update/app.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void withoutStorageTheDownloadAsksForAnSdCard() throws Exception {
        // Unmounted only after setUp built the activity, so the check still finds the update and
        // the failure comes when the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        awaitUpdateDialog("/update/newer.json").findViewById(R.id.button_ensure).performClick();
        String text = activity.getString(R.string.pleaseInsertSdCardOnYourDeviceFirst);
        assertTrue(HostSupport.idleUntil(() -> ShadowToast.showedToast(text)));
        // With no storage the download never creates its target folder.
        assertFalse(dir.exists());
    }

    @Test
    public void nothingIsInstalledWhenVersionIsNotNewerOrUpdateIsCancelled() throws Exception {
        // current.json offers no newer version, so the checker must stay silent; awaitAsyncTasks
        // lets its background work end and the idle delivers any posted result before asserting
        // that no dialog appeared.
        new UpdateChecker(activity, server.url("/update/current.json"), dir.getPath()).checkUpdate();
        assertTrue(HostSupport.awaitAsyncTasks());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        Dialog update = awaitUpdateDialog("/update/newer.json");
        update.findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isShowing());
        // Only the update dialog was ever shown: cancelling opens no progress dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dir.exists());
    }
}
