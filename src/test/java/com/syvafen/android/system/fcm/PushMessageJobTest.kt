package com.syvafen.android.system.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.work.WorkManager
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.storage.FirebaseStorage
import com.syvafen.android.AppStart
import com.syvafen.android.activity.BaseWebViewActivity
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.rental.show.RentalShowActivity
import com.syvafen.android.system.worker.agreement.MobileAgreementWorker
import com.syvafen.android.system.worker.rental.AgreementWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID
import java.util.zip.ZipInputStream

/**
 * Push messages (no screen), delivered as Firebase's receiver hands them on: its broadcast processor
 * queues the message and starts the app's messaging service, which takes it from the queue. The
 * message is acknowledged to the server (delivery receipt), then shown as a notification whose tap
 * opens the screen it names, or run silently when it is an action.
 */
// a tall screen, so that the whole rental page shows without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner::class)
class PushMessageJobTest {

    /** A data message from the app's sender, as Google Play services broadcasts it (high priority). */
    private fun deliver(vararg data: Pair<String, String>) {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
            .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
            .putExtra("from", "1234567890")
            .putExtra("google.message_id", "0:${UUID.randomUUID()}")
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        val processed = FcmBroadcastProcessor(AppStart.app).process(intent)
        AppStart.waitFor { processed.isComplete }
        val service = shadowOf(AppStart.app).nextStartedService
        Robolectric.buildService(PushMessagingService::class.java, service).create().startCommand(0, 1)
    }

    private fun notifications(): List<Notification> =
        shadowOf(AppStart.app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun delivered(token: String) =
        AppStart.backend.received().any { it.method == "PATCH" && it.path.endsWith("push_notifications/$token/deliver") }

    @Test
    fun aPushIsAcknowledgedShownAndItsTapOpensTheRental() {
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        AppStart.start()
        shadowOf(AppStart.app).clearNextStartedActivities()

        deliver(
            "push_notification_token" to "push-1",
            "title" to "Your rental",
            "body" to "Your Renault Zoe is ready",
            "rental_id" to "1001",
        )

        AppStart.waitFor { notifications().any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Your Renault Zoe is ready" } }
        assertTrue(delivered("push-1"))
        val notification = notifications().single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Your Renault Zoe is ready" }
        assertEquals("Your rental", notification.extras.getCharSequence(Notification.EXTRA_TITLE))

        // The tap starts the notification's stack (the main screen, then the rental); Android shows
        // its top, its last intent (the ones below are made when the user goes back).
        notification.contentIntent.send()
        val started = generateSequence { shadowOf(AppStart.app).nextStartedActivity }.toList()
        val top = shadowOf(notification.contentIntent).savedIntents.last()
        assertTrue(started.any { it.filterEquals(top) })
        val page = AppStart.start(top)
        assertTrue(page is RentalShowActivity)
        AppStart.waitFor { "Messages" in AppStart.texts(page) }
        assertTrue(AppStart.backend.received().any { it.path.endsWith("dashboard/rentals/1001") })
    }

    @Test
    fun anActionRunsSilentlyAndAnUnknownOneIsShown() {
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        AppStart.start()

        // upload_agreement: the rental's agreement is sent again (both uploads queued), nothing shown
        deliver("push_notification_token" to "push-2", "type" to "upload_agreement", "rental_id" to "1001")
        AppStart.waitFor { delivered("push-2") }
        val workManager = WorkManager.getInstance(AppStart.app)
        listOf(AgreementWorker::class.java, MobileAgreementWorker::class.java).forEach { worker ->
            AppStart.waitFor { workManager.getWorkInfosByTag(worker.name).get().isNotEmpty() }
        }
        assertTrue(notifications().isEmpty())

        // upload_bug_report: the app's report zip is uploaded to storage, under its user's path
        deliver("push_notification_token" to "push-6", "type" to "upload_bug_report", "user_id" to "41", "device_id" to "7")
        fun reports() = FirebaseStorage.getInstance().files.entries.filter { it.key.matches(Regex("bug-reports/41/7-.+\\.zip")) }
        AppStart.waitFor { reports().isNotEmpty() }
        val report = reports().single()
        val entries = ZipInputStream(report.value.inputStream()).use { zip -> generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes() } }
        // its files: the app's log, its databases and the listing of its private files
        assertTrue(entries.keys.toString(), entries.keys.containsAll(listOf("logs/app.log", "databases/", "/files.txt")))
        assertTrue("databases/" in String(entries.getValue("/files.txt")))
        assertTrue(notifications().isEmpty())

        // a type the app does not know is no action: the message is shown
        deliver("push_notification_token" to "push-3", "type" to "rental_reminder", "body" to "Your rental starts soon")
        AppStart.waitFor { notifications().any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Your rental starts soon" } }
        assertTrue(delivered("push-3"))
    }

    @Test
    fun aPushNamesItsChannelAndTheStackItsTapOpens() {
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        AppStart.start()

        deliver("push_notification_token" to "push-4", "channel" to "campaign", "body" to "Spring offer",
            "url" to "https://www.carshare.example/search")
        deliver("push_notification_token" to "push-5", "body" to "A new adjustment", "rental_id" to "1001",
            "adjustment_id" to "7")
        fun shown(text: String) = notifications().singleOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT) == text }
        AppStart.waitFor { shown("Spring offer") != null && shown("A new adjustment") != null }

        // a link: the main screen, then the router with the link
        val offer = shown("Spring offer")!!
        assertEquals("campaign", offer.channelId)
        val offerStack = shadowOf(offer.contentIntent).savedIntents
        assertEquals(listOf(MainActivity::class.java.name, RouterActivity::class.java.name), offerStack.map { it.component?.className })
        assertEquals("https://www.carshare.example/search", offerStack.last().getStringExtra("RouterActivity.URL"))

        // an adjustment, opened inside its rental; no channel named: the default one
        val adjustment = shown("A new adjustment")!!
        assertEquals("default", adjustment.channelId)
        val adjustmentStack = shadowOf(adjustment.contentIntent).savedIntents
        assertEquals(
            listOf(MainActivity::class.java.name, RentalShowActivity::class.java.name, BaseWebViewActivity::class.java.name),
            adjustmentStack.map { it.component?.className },
        )
    }
}
