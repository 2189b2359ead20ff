/*
 * Static helpers that turn push registration on or off. Enabling needs a signed-in user and
 * available Google Play services, then starts FirebaseRegistrationService as a foreground service.
 * Resetting clears the stored "registration_id" preference and then enables again. Disabling
 * clears the same preference and deletes the Firebase instance ID on a background thread, logging
 * any IOException to the log and Crashlytics.
 */
package com.syvafen.android.fcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.system.fcm.FirebaseRegistrationService;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.GooglePlayServicesUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.PreferencesUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public abstract class FirebaseManager {

    private static final String TAG = LogUtil.makeLogTag(FirebaseManager.class);

    /**
     * The private constructor together with the abstract modifier stops any instance from being
     * created.
     */
    private FirebaseManager() {}

    public static void enablePush(Context context) {
        if (SessionManager.getInstance().getUserId() == null) return;
        if (!GooglePlayServicesUtils.isGooglePlayServiceAvailable(context)) return;

        ContextCompat.startForegroundService(context, new Intent(context, FirebaseRegistrationService.class));
    }

    public static void resetToken(Context context) {
        PreferencesUtils.putString(context, "registration_id", "");
        enablePush(context);
    }

    public static void disablePush(Context context) {
        PreferencesUtils.putString(context, "registration_id", "");
        // deleteInstanceId is a blocking network call, so it runs on its own thread rather than on
        // the caller's.
        new Thread(() -> {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                CrashlyticsUtils.logException(e);
            }
        }).start();
    }
}
