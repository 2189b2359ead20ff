package com.syvafen.android.system.fcm

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.syvafen.android.AppStart
import com.syvafen.android.presentation.MainActivity
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Push messages (no screen): a message the app's push service receives is acknowledged to the server
 * (delivery receipt), shown as a notification, and a tap on it opens the screen its link names.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessageJobTest {

    @Test
    fun aPushIsAcknowledgedShownAndItsTapOpensItsScreen() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        AppStart.start()

        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("push_notification_token", "push-1")
            .addData("title", "Your rental")
            .addData("body", "Your rental starts in an hour")
            .addData("url", "https://www.carshare.example/dashboard/rentals")
            .build()
        Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(message)

        assertTrue(AppStart.backend.received().any { it.method == "PATCH" && it.path.endsWith("push_notifications/push-1/deliver") })
        val notifications = shadowOf(AppStart.app.getSystemService(NotificationManager::class.java)).allNotifications
        val notification = notifications.single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Your rental starts in an hour" }

        notification.contentIntent.send()

        val activity = AppStart.follow() as MainActivity
        assertEquals(R.id.navigation_rentals, activity.bottomNavigationView.selectedItemId)
    }
}
