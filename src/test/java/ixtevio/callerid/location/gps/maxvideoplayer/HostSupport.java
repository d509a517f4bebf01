package ixtevio.callerid.location.gps.maxvideoplayer;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do in the host's place: the user's answer to the permission prompt, and letting
 * the main thread run while background work (the promo server, loaders) answers.
 */
public final class HostSupport {

    private HostSupport() {
    }

    public static void grantManifestPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * Runs the main looper until condition holds, for 10 s at most; returns whether it held.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /**
     * Runs the main looper until the background tasks queued so far have ended, for 10 s at most;
     * returns whether they did. AsyncTask.execute runs its tasks one after another.
     */
    public static boolean awaitAsyncTasks() {
        AtomicBoolean ran = new AtomicBoolean();
        AsyncTask.execute(() -> ran.set(true));
        return idleUntil(ran::get);
    }
}
