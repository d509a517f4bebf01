/*
 * The start: runs the app under Robolectric, its host here, as Android starts it. It starts the
 * promo server stand-in, registers the media store stand-in over the folder of videos given as
 * -Dvideos, grants what the manifest asks for (the user's answer to the system prompt), launches
 * the MAIN/LAUNCHER activity, prints the texts that its screen shows and saves a screenshot to
 * target/launcher-screen.png. It runs under the host stand-ins of this package: the device's
 * surface, video view, clock and back key.
 *
 *   mvn -q test -Dtest=AppStart -Dvideos=/path/to/videos
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostSurfaceView.class, HostVideoView.class, HostVideoView.Player.class, HostClock.class, HostBackKey.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PromoServer.start(new File(System.getProperty("promo.catalogue")));
        MediaStoreProvider.register(new File(System.getProperty("videos", ".")));
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The screen fills in as the promo server's answers arrive on the main thread. The clock
        // moves with the waits and the screen is drawn at each step as a display draws its frames:
        // Glide's cross-fade from the placeholder to a loaded icon starts at the first draw.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(new Canvas(bitmap));
        }

        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);
        File png = new File("target/launcher-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
