/*
 * Sends push payloads through NotificationExtenderService.deliver, runs the
 * CustomNotificationExtender service that the delivery starts, and inspects the notifications
 * posted to the shadow NotificationManager. Icon and banner images come from a PromoServer started
 * per test. CustomNotificationExtender.notificationCount is static and is not reset between tests,
 * so each test reads it before pushing and looks up notifications by offset from that value. Each
 * notification's RemoteViews are applied to real views to check texts, image sizes and visibility,
 * along with the tap intent.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.onesignal;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.onesignal.NotificationExtenderService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import ixtevio.callerid.location.gps.maxvideoplayer.HostSupport;
import ixtevio.callerid.location.gps.maxvideoplayer.R;
import standin.PromoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode decodes the served images for real, so bitmap widths such as 48 and 160 can
 * be asserted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomNotificationExtenderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    private PromoServer server;

    @Before
    public void setUp() throws Exception {
        server = PromoServer.start(new File(System.getProperty("promo.catalogue")));
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends a push through the SDK stand-in and runs the extender it starts, as Android would. */
    private void push(JSONObject data) throws Exception {
        // The payload is wrapped under data as a JSON string; the service intent that the delivery
        // starts is then built into the extender and run with start id 1.
        assertTrue(NotificationExtenderService.deliver(app, new JSONObject().put("data", data).toString()));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CustomNotificationExtender.class, started).create().startCommand(0, 1);
    }

    /**
     * The icon is given as a full server URL while the banner is passed as given; a null banner
     * makes put drop the banner_url key, so the payload carries no banner at all.
     */
    private JSONObject promoted(String name, String icon, String banner) throws Exception {
        return new JSONObject().put("app_name", name).put("message", "Try " + name)
                .put("icon_url", server.url(icon)).put("banner_url", banner)
                .put("play_link", "market://details?id=example." + name);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void twoAppPayloadPostsOneNotificationPerApp() throws Exception {
        // Read before the push because notification ids continue from this static counter, so the
        // two apps post under firstId and firstId + 1.
        int firstId = CustomNotificationExtender.notificationCount;
        JSONArray apps = new JSONArray()
                .put(promoted("musicbox", "/app/images/icon_music.png", "banner_games.png"))
                .put(promoted("quicknotes", "/app/images/icon_notes.png", "banner_music.png"));
        // The apps array travels as a string inside the payload, not as a nested JSON array.
        push(new JSONObject().put("apps", apps.toString()));

        assertTrue(HostSupport.idleUntil(() -> notifications.size() == 2));
        assertNotNull(manager.getNotificationChannel(NotificationHelper.CHANNEL_ONE_ID));
        String[] names = {"musicbox", "quicknotes"};
        for (int i = 0; i < 2; i++) {
            Notification n = notifications.getNotification(firstId + i);
            assertEquals(NotificationHelper.CHANNEL_ONE_ID, n.getChannelId());
            // Applying the RemoteViews inflates a real view tree, so texts and drawables can be
            // read from it.
            View content = n.contentView.apply(app, null);
            assertEquals(names[i], text(content, R.id.txtAppName));
            assertEquals("Try " + names[i], text(content, R.id.txtAppDescription));
            ImageView icon = content.findViewById(R.id.ivAppImage);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
            View big = n.bigContentView.apply(app, null);
            assertEquals(names[i], text(big, R.id.txtAppName));
            ImageView banner = big.findViewById(R.id.ivBanner);
            assertEquals(160, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
            // The PendingIntent's saved intent is what a tap would open, here a view intent for
            // the app's market link.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, tap.getAction());
            assertEquals("market://details?id=example." + names[i], tap.getDataString());
        }
        // The counter advances once per posted notification, two in all here.
        assertEquals(firstId + 2, CustomNotificationExtender.notificationCount);
    }

    @Test
    public void payloadWithoutAppsOrImagesPostsNothingOrHidesThem() throws Exception {
        push(new JSONObject().put("title", "no apps"));
        // Without "apps" nothing is fetched in the background: the push ends here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        // An icon that does not load is hidden; a banner that is not given or does not load
        // leaves no big view.
        int id = CustomNotificationExtender.notificationCount;
        // plain has a working icon but no banner key; gone names an icon and a banner that the
        // server does not have.
        push(new JSONObject().put("apps", new JSONArray().put(promoted("plain", "/app/images/icon_notes.png", null))
                .put(promoted("gone", "/app/images/missing.png", "missing.png")).toString()));
        assertTrue(HostSupport.idleUntil(() -> notifications.size() == 2));
        // With no banner given, the first notification is posted without a big view.
        assertNull(notifications.getNotification(id).bigContentView);
        Notification n = notifications.getNotification(id + 1);
        View content = n.contentView.apply(app, null);
        assertEquals("gone", text(content, R.id.txtAppName));
        // The icon that failed to load leaves the image view GONE instead of empty but visible.
        assertEquals(View.GONE, content.findViewById(R.id.ivAppImage).getVisibility());
        assertNull(n.bigContentView);
    }
}
