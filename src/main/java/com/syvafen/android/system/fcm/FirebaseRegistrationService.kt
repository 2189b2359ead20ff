/*
 * The service makes sure the server has this device's Firebase registration token. Each intent
 * first puts the service in the foreground with a notification. It then refetches the token when
 * none is stored under "registration_id" or when the stored "app_version" differs from this
 * build's value. A fetched token is stored with that version and then posted through
 * DevicesRepository, but only while the session is logged in. If the fetch or the post fails, the
 * stored token is removed, so the next intent fetches it again.
 */
package com.syvafen.android.system.fcm

import android.app.IntentService
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import com.syvafen.android.R
import com.syvafen.android.data.repository.DevicesRepository
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.util.CrashlyticsUtils
import com.syvafen.android.util.PreferencesUtils
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import retrofit2.Response
import rx.SingleSubscriber
import rx.schedulers.Schedulers
import java.util.Random

class FirebaseRegistrationService : IntentService("FirebaseRegistrationService") {

    /**
     * IntentService runs this on its worker thread, which is why the blocking Tasks.await further
     * down is allowed.
     */
    override fun onHandleIntent(intent: Intent?) {
        showForegroundNotification()

        val token = currentToken
        if (TextUtils.isEmpty(token) || isNewTokenNeeded) {
            requestNewToken()
        } else {
            val msg = "Firebase Registration Token: $token"
        }
    }

    private fun showForegroundNotification() {
        val notification = NotificationCompat.Builder(applicationContext, "background")
                .setSmallIcon(R.drawable.ic_stat_syvafen)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.connect_to_provide_feedback_on_app_quality))
                .build()

        // startForeground needs a non-zero id, and nextInt(2048) + 1 gives a value from 1 to 2048.
        startForeground(Random().nextInt(2048) + 1, notification)
    }

    private fun requestNewToken() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        try {
            val instanceID: FirebaseInstanceId = FirebaseInstanceId.getInstance()
            // This blocks until the instance id task finishes; a failed task throws, and the catch
            // below handles it.
            val result: InstanceIdResult = Tasks.await(instanceID.instanceId)
            val token: String = result.token
            val msg = "Firebase Token: $token"
            // The token and version are stored before sending; a failed send removes the token so
            // the next run requests and sends it again.
            setToken(token)
            sendRegistrationToServer(token)
        } catch (e: Exception) {
            CrashlyticsUtils.logException(e)
            // Only the token is removed and app_version stays, but an empty token alone is enough
            // to trigger a new request on the next run.
            sharedPreferences.edit().remove("registration_id").apply()
        }

    }

    private fun sendRegistrationToServer(token: String) {
        val msg = "sendRegistrationToServer $token"

        val sessionManager: SessionManager = SessionManager.getInstance()
        // When not logged in, the token stays stored, so a later run with the same version skips
        // both the fetch and the send.
        if (!sessionManager.isLoggedIn) {
            CrashlyticsUtils.logException(Exception("Can\'t send token : not logged in."))
            return
        }

        val devicesRepository = DevicesRepository(applicationContext)

        devicesRepository.postDeviceToken(token)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : SingleSubscriber<Response<Void>>() {
                    override fun onSuccess(response: Response<Void>) {
                        val msg = "HTTP/" + response.code() + " " + response.message()
                    }

                    // The post runs asynchronously on the io scheduler, so this removal can happen
                    // after onHandleIntent has already returned.
                    override fun onError(e: Throwable) {
                        val msg = "Can\'t push token : " + e.message + "."
                        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                                .remove("registration_id").apply()
                    }
                })
    }

    private fun setToken(token: String) {
        PreferencesUtils.putString(applicationContext, "registration_id", token)
        // This literal must match currentVersionCode in isNewTokenNeeded; otherwise every run
        // would request a new token.
        PreferencesUtils.putInt(applicationContext, "app_version", 4851)
    }

    private val currentToken: String?
        get() = PreferencesUtils.getString(applicationContext, "registration_id")

    // A new token is requested whenever the stored app version differs from this build's
    private val isNewTokenNeeded: Boolean
        get() {
            val savedVersionCode = PreferencesUtils.getInt(applicationContext, "app_version")
            val currentVersionCode = 4851
            return savedVersionCode != currentVersionCode
        }

    companion object
}
