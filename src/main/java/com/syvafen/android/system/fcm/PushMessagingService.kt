package com.syvafen.android.system.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.raltatia.timber.Timber
import com.syvafen.android.data.model.serialization.PushDeserializer
import com.syvafen.android.data.repository.PushNotificationRepository
import com.syvafen.android.domain.action.ExecutableAction
import com.syvafen.android.domain.action.execute
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.fcm.FirebaseManager
import kotlinx.coroutines.runBlocking

/**
 * Receives the app's push messages. Each is first acknowledged to the server with its
 * push_notification_token (the delivery receipt); a message whose data is an action known to
 * [ExecutableAction.Type] is run silently, any other is shown by [NotificationController], whose
 * tap opens the screen the data names.
 */
class PushMessagingService : FirebaseMessagingService() {

    companion object {
        private const val PUSH_NOTIFICATION_TOKEN = "push_notification_token"
    }

    private val gson = GsonBuilder()
        .registerTypeAdapter(ExecutableAction::class.java, PushDeserializer())
        .create()

    override fun onMessageReceived(message: RemoteMessage) {
        val data: Map<String, String> = message.data
        Timber.d("onMessageReceived $data")

        data[PUSH_NOTIFICATION_TOKEN]?.let { sendDeliveryReceipt(it) }

        val action = try {
            gson.fromJson(gson.toJsonTree(data), ExecutableAction::class.java)
        } catch (e: RuntimeException) {
            Timber.w(e, "Push action not readable: ${e.message}")
            null
        }

        if (action != null) {
            try {
                action.execute(applicationContext)
            } catch (e: Exception) {
                Timber.e(e, "Push action failed: ${e.message}")
            }
        } else {
            NotificationController(applicationContext).showNotificationWithExtras(data)
        }
    }

    /**
     * A new token replaces the stored one and is registered with the server again.
     */
    override fun onNewToken(token: String) {
        FirebaseManager.resetToken(applicationContext)
    }

    private fun sendDeliveryReceipt(token: String) {
        // onMessageReceived runs on a worker thread, which may block for the request.
        try {
            runBlocking { PushNotificationRepository(applicationContext).patchDeliver(token) }
        } catch (e: Exception) {
            Timber.w(e, "Delivery receipt not sent: ${e.message}")
        }
    }
}
