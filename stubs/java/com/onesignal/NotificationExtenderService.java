/*
 * Stand-in for the OneSignal push SDK (not served by any registry). A push arrives as a JSON
 * payload; the extender service that the app declares in its manifest is started with it and
 * hands its "data" object to onNotificationProcessing.
 */
package com.onesignal;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public abstract class NotificationExtenderService extends Service {

    /**
     * The action the app's extender declares in its manifest.
     */
    public static final String ACTION = "com.onesignal.NotificationExtender";
    static final String EXTRA_PAYLOAD = "json_payload";

    /**
     * Delivers a push as the SDK does: starts the extender that the manifest declares for ACTION
     * with the payload. Returns false when the app declares none.
     */
    public static boolean deliver(Context context, String jsonPayload) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return false;
        }
        intent.setComponent(new ComponentName(context, services.get(0).serviceInfo.name));
        context.startService(intent.putExtra(EXTRA_PAYLOAD, jsonPayload));
        return true;
    }

    /**
     * @return true when the app showed the notification itself.
     */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA_PAYLOAD);
        if (json != null) {
            OSNotificationReceivedResult result = new OSNotificationReceivedResult();
            result.payload = new OSNotificationPayload();
            try {
                result.payload.additionalData = new JSONObject(json).optJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onNotificationProcessing(result);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
