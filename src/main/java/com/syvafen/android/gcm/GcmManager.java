/*
 * Static entry points that start, reset or stop push registration. enablePush queues the
 * registration job only when a user id is set and Google Play services is available. resetToken
 * clears the stored token first, so the job sees it as empty and fetches a new one. disablePush
 * clears the stored token and deletes the instance ID token on a separate thread; a failed
 * deletion is only logged.
 */
package com.syvafen.android.gcm;

import android.content.Context;
import android.util.Log;

import com.zalnorex.voiturelib.BuildConfig;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.util.GooglePlayServicesUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.PreferencesUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public abstract class GcmManager {
    private static final String TAG = LogUtil.makeLogTag(GcmManager.class);

    private GcmManager() {
    }

    public static void enablePush(Context context) {
        // Without a logged-in user id, nothing is queued, so no token is fetched or posted.
        if (SessionManager.getInstance().getUserId() == null) {
            return;
        }

        if (!GooglePlayServicesUtils.isGooglePlayServiceAvailable(context)) {
            return;
        }

        GcmRegistrationService.enqueueWork(context);
    }

    public static void resetToken(Context context) {
        PreferencesUtils.putString(context, "registration_id", "");
        enablePush(context);
    }

    public static void disablePush(Context context) {
        PreferencesUtils.putString(context, "registration_id", "");

        final Context applicationContext = context.getApplicationContext();
        // deleteToken is a blocking network call, so it runs on its own thread using the
        // application context rather than the caller's.
        new Thread(() -> {
            InstanceID instanceID = InstanceID.getInstance(applicationContext);
            String senderId = BuildConfig.GCM_SENDER_ID;
            try {
                instanceID.deleteToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }).start();
    }
}
