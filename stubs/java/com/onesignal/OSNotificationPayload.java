/*
 * Stand-in for the OneSignal push SDK (not served by any registry). A push arrives as a JSON
 * payload; the extender service that the app declares in its manifest is started with it and
 * hands its "data" object to onNotificationProcessing.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    /**
     * The payload's "data" object, or null when it has none.
     */
    public JSONObject additionalData;
}
