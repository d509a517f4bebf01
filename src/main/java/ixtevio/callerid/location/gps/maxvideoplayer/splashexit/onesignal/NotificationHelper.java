/*
 * Registers the app's notification channel on Android O and later and builds channel-bound
 * Notification.Builder objects from prepared RemoteViews. The constructor registers the channel at
 * once, so any builder from getNotification targets a channel that already exists. The builder is
 * returned unbuilt; the caller calls build and posts it.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;

import ixtevio.callerid.location.gps.maxvideoplayer.R;

public class NotificationHelper extends ContextWrapper {
    /**
     * The system keeps the channel's user settings under this id, so changing the string creates a
     * separate channel.
     */
    public static final String CHANNEL_ONE_ID = "ixtevio.callerid.location.gps.maxvideoplayer.ONE";
    public static final String CHANNEL_ONE_NAME = "Channel One";
    private NotificationManager notifManager;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationHelper(Context base) {
        super(base);
        createChannels();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannels() {

        // create android channel
        NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);

        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true);

        // Sets the notification light color for notifications posted to this channel
        androidChannel.setLightColor(Color.RED);
        androidChannel.setShowBadge(true);

      // VISIBILITY_PUBLIC lets the full notification content show on the lock screen.
      androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Runs on every construction; for an id that already exists the system keeps the user's
        // chosen settings.
        getManager().createNotificationChannel(androidChannel);

    }

    /**
     * Looks up the manager once and caches it for later calls.
     */
    private NotificationManager getManager() {

        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getNotification(RemoteViews contentView,RemoteViews contentViewBig,PendingIntent contentIntent,Uri soundUri) {

        // The two branches differ only in the custom big view, added when a banner image exists;
        // on Android O and later the channel's sound setting applies rather than the soundUri
        // passed here.
        if (contentViewBig != null)
          return  new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setSmallIcon(R.drawable.ic_bell_1)
                    .setTicker(getString(R.string.app_name))
                    .setSound(soundUri)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setContent(contentView).setCustomBigContentView(contentViewBig);
            else   return  new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setSmallIcon(R.drawable.ic_bell_1)
                    .setTicker(getString(R.string.app_name))
                    .setSound(soundUri)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setContent(contentView);

    }

}
