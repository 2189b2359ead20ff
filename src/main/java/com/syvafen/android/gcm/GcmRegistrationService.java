/*
 * Background job that makes sure a registration token is stored and posted to the server.
 * onHandleWork reads the stored token and asks for a new one when it is empty or was saved under a
 * different app version. requestNewToken fetches the token, stores it with the version, and posts
 * it through the devices repository. A failed fetch, store or post removes the stored token, so
 * the next run starts over.
 */
package com.syvafen.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.core.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.zalnorex.voiturelib.BuildConfig;
import com.syvafen.android.data.repository.DevicesRepository;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.PreferencesUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import retrofit2.Response;

import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

public class GcmRegistrationService extends JobIntentService {
    private static final String TAG = LogUtil.makeLogTag(GcmRegistrationService.class);

    public static void enqueueWork(Context context) {
        // JobIntentService requires the same job id on every enqueue for a given service class.
        enqueueWork(context, GcmRegistrationService.class, 1000, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String currentToken = getCurrentToken();
        // Either an empty stored token or one saved under another version triggers a fresh
        // request; otherwise nothing is sent.
        boolean reloadToken = TextUtils.isEmpty(currentToken) || isNewTokenNeeded();

        if (reloadToken) {
            requestNewToken();
        } else {
            Log.i(TAG, "GCM Registration Token already stored");
        }
    }

    private void requestNewToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String senderId = BuildConfig.GCM_SENDER_ID;

            // getToken blocks on network I/O; this is acceptable here because onHandleWork runs on
            // the job's worker thread.
            String token = instanceID.getToken(senderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // The token is stored before posting; a failed post removes it so the next run
            // requests and posts it again.
            setToken(token);
            sendRegistrationToServer(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token reload", e);
            sharedPreferences.edit().remove("registration_id").apply();
        }
    }

    private void sendRegistrationToServer(final String token) {
        // When no one is logged in, only an exception is reported and the token stays stored.
        // Later runs therefore skip posting until the token is cleared or the version number
        // changes.
        if (!SessionManager.getInstance().isLoggedIn()) {
            CrashlyticsUtils.logException(new Exception("Can't send token : not logged in."));
            return;
        }

        DevicesRepository devicesRepository = new DevicesRepository(getApplicationContext());
        // The post runs asynchronously on the io scheduler, so the job may finish before the
        // server answers.
        devicesRepository.postDeviceToken(token)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(new SingleSubscriber<Response<Void>>() {
            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, throwable.getMessage(), throwable);
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .remove("registration_id").apply();
            }

            @Override
            public void onSuccess(Response<Void> voidResponse) {
            }
        });
    }

    private void setToken(String token) {
        Context context = getApplicationContext();
        PreferencesUtils.putString(context, "registration_id", token);
        // The version number saved with the token is what isNewTokenNeeded later compares against.
        PreferencesUtils.putInt(context, "app_version", 4082);
    }

    private String getCurrentToken() {
        return PreferencesUtils.getString(getApplicationContext(), "registration_id");
    }

    // A token stored by another app version must be renewed.
    private boolean isNewTokenNeeded() {
        return PreferencesUtils.getInt(getApplicationContext(), "app_version")
                != 4082;
    }
}
