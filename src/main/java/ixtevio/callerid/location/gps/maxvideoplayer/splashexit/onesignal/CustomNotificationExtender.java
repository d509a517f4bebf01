/*
 * Turns a OneSignal push's custom data into one or more custom-layout notifications that each open
 * a link. onNotificationProcessing reads an "apps" JSON array, builds a GCMModel per entry and
 * passes each to sendNotificationLow. That method starts a MyAsyncTask, which downloads the icon
 * and optional banner off the main thread, fills RemoteViews, and prepares a builder, using
 * NotificationHelper on Android O and later. On the main thread it then posts the notification,
 * using the model's priority as the notification id. The static notificationCount is shared by
 * every push in the process, so each entry gets a new id.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.onesignal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomNotificationExtender
        extends NotificationExtenderService {

    /**
     * Starts at 1 and rises by one per app entry across all pushes; the value is both the
     * notification id and the PendingIntent request code, so a push with two apps uses 1 and 2 and
     * the next push starts at 3, and entries do not replace each other until the process restarts
     * and the count starts over.
     */
    public static int notificationCount = 1;
    public static ArrayList<GCMModel> listGcmModels = new ArrayList<>();
    /**
     * Replaced with a new helper each time a notification is built on Android O or later.
     */
    private NotificationHelper notificationHelper;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        // additionalData can be null when the push carries no custom fields; the null check below
        // then skips all processing.
        JSONObject data = receivedResult.payload.additionalData;

        Log.e("OneSignalExample", "NotificationID data: " + data);

        if (data != null) {

            try {
                Log.e("OneSignalExample", "NotificationID data: " + data);

                // getString throws if "apps" is absent; the outer catch absorbs that, so such a
                // push posts no custom notification.
                if (data.getString("apps") != null && !data.getString("apps").equals("")) {


                    try {

                        // The "apps" value is read as text and parsed again as an array of app
                        // entries.
                        JSONArray jsonArrayApps = new JSONArray(data.getString("apps"));

                        if (jsonArrayApps != null && jsonArrayApps.length() > 0) {

                            for (int i = 0; i < jsonArrayApps.length(); i++) {
                                GCMModel gcmModel = new GCMModel();
                                // message, icon_url, play_link and app_name are read with
                                // getString, so a missing one throws; the inner catch then ends
                                // the loop, leaving earlier entries already sent and skipping
                                // later ones.
                                gcmModel.setMessage(jsonArrayApps.getJSONObject(i).getString("message"));

                                // banner_url is optional; when it is absent or empty the banner
                                // stays unset and only the collapsed layout is built, otherwise it
                                // is appended to Globals.strURLBanner.
                                if (jsonArrayApps.getJSONObject(i).optString("banner_url") != null && !jsonArrayApps.getJSONObject(i).optString("banner_url").equals("")) {
                                    gcmModel.setBanner(Globals.strURLBanner + jsonArrayApps.getJSONObject(i).getString("banner_url"));
                                }

                                gcmModel.setIcon(jsonArrayApps.getJSONObject(i).getString("icon_url"));

                                gcmModel.setPlaylink(jsonArrayApps.getJSONObject(i).getString("play_link"));
                                gcmModel.setAppname(jsonArrayApps.getJSONObject(i).getString("app_name"));
                                // Post-increment: this entry takes the current count and the
                                // counter moves on for the next entry.
                                gcmModel.setPriority(notificationCount++);
                                CustomNotificationExtender.this.sendNotificationLow(gcmModel);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Returning true tells OneSignal not to show its own notification, so only the custom ones
        // built here appear, even when parsing failed.
        return true;
    }


    private void sendNotificationLow(GCMModel objGcmModel) {
        Log.e("OneSignalExample", "NotificationID objGcmModel: " + objGcmModel);

        // One task per app entry, so image downloads never block the processing callback.
        new MyAsyncTask(objGcmModel).execute(new String[0]);

    }

    /**
     * The builders and manager are filled in doInBackground and read in onPostExecute; the task's
     * result value is always null and carries nothing.
     */
    class MyAsyncTask extends AsyncTask {
        GCMModel model;
        NotificationManager notificationManager;
        NotificationCompat.Builder compatBuilder;
        Notification.Builder builder;

        public MyAsyncTask(GCMModel objGcmModel) {
            this.model = objGcmModel;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The empty String array given to execute arrives as the varargs array itself, so the
            // cast holds; its contents are never read.
            return buildNotification((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            postNotification((Bitmap) result);
        }

        protected Bitmap buildNotification(String... params) {
            try {

                // The collapsed layout is always built; it shows the icon only when it downloaded.
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);

                Bitmap bitmapIcon = getBitmapFromURL(model.getIcon());

                if (bitmapIcon != null) {
                    contentView.setImageViewBitmap(R.id.ivAppImage, bitmapIcon);
                    contentView.setViewVisibility(R.id.ivAppImage, View.VISIBLE);
                } else {

                    contentView.setViewVisibility(R.id.ivAppImage, View.GONE);
                }

                contentView.setTextViewText(R.id.txtAppName, model.getAppname());

                contentView.setTextViewText(R.id.txtAppDescription, model.getMessage());

                Bitmap bitmapbanner = null;
                RemoteViews contentViewBig = null;
                // The expanded layout is built only when a banner URL exists and its image
                // decodes; otherwise contentViewBig stays null and the builder gets no big view.
                if (model.getBanner() != null && !model.getBanner().equals("")) {
                    bitmapbanner = getBitmapFromURL(model.getBanner());
                    if (bitmapbanner != null) {

                        contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_big);

                        contentViewBig.setImageViewBitmap(R.id.ivAppImage, bitmapIcon);
                        contentViewBig.setImageViewBitmap(R.id.ivBanner, bitmapbanner);

                        contentViewBig.setTextViewText(R.id.txtAppName, model.getAppname());

                        contentViewBig.setTextViewText(R.id.txtAppDescription, model.getMessage());


                    }

                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getPlaylink()));

                // Using the priority as request code gives each notification its own
                // PendingIntent; FLAG_UPDATE_CURRENT lets a reused code, such as after a counter
                // reset, point at the new link.
                PendingIntent contentIntent = PendingIntent.getActivity(CustomNotificationExtender.this, model.getPriority(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri soundUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Android O and later need a channel, which NotificationHelper creates in its
                // constructor before returning a builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    notificationHelper = new NotificationHelper(getApplicationContext());

                    builder = notificationHelper.getNotification(contentView, contentViewBig, contentIntent, soundUri);

                } else {

                    compatBuilder = new NotificationCompat.Builder(CustomNotificationExtender.this)
                            .setSmallIcon(R.drawable.ic_bell_1)
                            .setTicker(getString(R.string.app_name))
                            .setSound(soundUri)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setContent(contentView);

                    if (contentViewBig != null)
                        compatBuilder.setCustomBigContentView(contentViewBig);
                }

                // Reached only if every step above succeeded; any exception leaves
                // notificationManager null, so postNotification posts nothing.
                notificationManager = (NotificationManager) CustomNotificationExtender.this.getSystemService(Context.NOTIFICATION_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OneSignalExample", " " + e.getMessage());
            }


            return null;
        }


        protected void postNotification(Bitmap obj) {
            super.onPostExecute(obj);

            // A null manager means building failed or was skipped, so nothing is posted.
            if (notificationManager != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // The same priority id is used here as in the PendingIntent, so notify with a
                    // new id adds a notification rather than replacing one.
                    notificationManager.notify(model.getPriority(), builder.build());

                } else {
                    notificationManager.notify(model.getPriority(), compatBuilder.build());

                }
            }


        }
    }

    /**
     * Blocking network call, so it runs only from doInBackground here; it returns null on any
     * IOException, a malformed URL included, and also when the stream cannot be decoded as an
     * image.
     */
    public static Bitmap getBitmapFromURL(String strURL) {

        Bitmap myBitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;

        } finally {
            // The connection is released on both the success and failure paths.
            if (connection != null)
                connection.disconnect();
        }

        return myBitmap;
    }
}
