/*
 * Receives push messages, copies each entry of the message data into a string map and hands it to
 * a new notification controller to display.
 */
package com.syvafen.android.gcm;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import com.syvafen.android.controller.NotificationController;
import com.syvafen.android.util.LogUtil;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    private static final String TAG = LogUtil.makeLogTag(GcmListenerService.class);

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        // The controller takes the message's data as a map of strings.
        Map<String, String> extras = new HashMap<>();
        // Entries whose value is not a String are stored as null, because Bundle.getString returns
        // null for a mapping of another type.
        for (String key : data.keySet()) extras.put(key, data.getString(key));
        NotificationController notificationController = new NotificationController(this);
        notificationController.showNotificationWithExtras(extras);
    }
}
