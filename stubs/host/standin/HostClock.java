/*
 * Stand-in for the device's clock as SystemClock.sleep uses it. The host's stock clock is one fake
 * clock that a sleep moves forward, from any thread: a background thread that polls with
 * SystemClock.sleep races it ahead of the app. Here, as on a device, a sleep off the main thread
 * waits for real time and leaves the clock alone; on the main thread it moves the clock as before.
 */
package standin;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class HostClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().isCurrentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // As SystemClock.sleep does, the interrupt is kept for the next interruptible call.
            Thread.currentThread().interrupt();
        }
    }
}
