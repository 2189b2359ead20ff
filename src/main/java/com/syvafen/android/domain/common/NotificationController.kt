/*
 * Builds and posts the app's notifications on three channels, and keeps NotificationRegistry in
 * step with what is showing. Item notifications go through showNotification. It looks up or
 * allocates an id for a group and item id pair, posts with the group name as tag, and registers
 * the pair so a later show replaces it and hideNotification can cancel it. Push payloads go
 * through showNotificationWithExtras, which always takes a fresh id, builds a back stack from the
 * payload keys and posts without a tag. createNotificationChannel has to run before posting,
 * because on Android 8 and later a notification on a missing channel is not shown.
 */
package com.syvafen.android.domain.common

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.fragment.rental.AdjustmentShowFragment
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.rental.show.RentalShowActivity
import com.syvafen.android.system.fcm.NotificationDismissedReceiver
import com.facebook.FacebookSdk
import com.raltatia.timber.Timber

class NotificationController(
    context: Context
) {
    /**
     * The constant name is used both as the notification tag and inside the registry key, so
     * renaming a constant changes both.
     */
    enum class Group {
        RENTAL,
        RENTAL_AGREEMENT_UPLOAD_REMINDER
    }

    /**
     * value is the platform channel id: it is passed to NotificationChannel and to
     * NotificationCompat.Builder, and push payloads can name it directly in their channel key.
     */
    enum class Channel(val value: String) {
        DEFAULT("default"),
        BACKGROUND("background"),
        CAMPAIGN("campaign")
    }

    companion object

    /**
     * Only the application context is kept, so the controller does not hold an activity alive.
     */
    private val context = context.applicationContext
    /**
     * Each controller has its own registry object, but the registry's map and counter live in its
     * companion, so ids and registrations are shared by all controllers.
     */
    private val notificationRegistry = NotificationRegistry()
    private val notificationManager = NotificationManagerCompat.from(context)

    /**
     * Takes a fresh id but neither registers nor posts; the caller must post with the returned id.
     * No delete intent is attached, so dismissal is not reported to NotificationDismissedReceiver,
     * and a null title falls back to the app name.
     */
    fun createNotification(title: String? = null, body: String, channel: Channel, intent: Intent? = null): Pair<Notification, Int> {
        val notificationId = notificationRegistry.newId
        val actionPendingIntent = intent?.let {
            // The notification id doubles as request code, so different notifications get separate
            // PendingIntents instead of sharing one.
            PendingIntent.getActivity(
                this.context,
                notificationId,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }

        val notification = createNotification(
            title = title ?: this.context.getString(R.string.app_name),
            body = body,
            channelId = channel.value,
            actionPendingIntent = actionPendingIntent,
            deletePendingIntent = null
        )

        return Pair(notification, notificationId)
    }

    /**
     * Reuses the id already registered for the pair. For example, if RENTAL and 42 map to id 5,
     * showing that item again posts under id 5 and replaces the first notification. An
     * unregistered pair takes a new id.
     */
    private fun createNotification(title: String?, body: String, channel: Channel, group: Group, id: Long, intent: Intent?): Pair<Notification, Int> {
        val notificationId = notificationRegistry.getId(group, id) ?: notificationRegistry.newId

        val deletePendingIntent = createDeletePendingIntent(group, id)
        val actionPendingIntent = intent?.let {
            PendingIntent.getActivity(
                this.context,
                notificationId,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }

        val notification = createNotification(
            title = title ?: this.context.getString(R.string.app_name),
            body = body,
            channelId = channel.value,
            actionPendingIntent = actionPendingIntent,
            deletePendingIntent = deletePendingIntent
        )

        // Registering is what lets hideNotification find the id later; re-registering an existing
        // pair writes the same value back.
        notificationRegistry.register(group, id, notificationId)

        return Pair(notification, notificationId)
    }

    fun showNotification(title: String?, body: String, channel: Channel, group: Group, id: Long, intent: Intent?) {
        val (notification, notificationId) = createNotification(title, body, channel, group, id, intent)

        // Tag plus id identify the notification, so hideNotification must cancel with the same
        // tag.
        notificationManager.notify(group.name, notificationId, notification)
    }

    /**
     * Unknown pairs are ignored. Notifications from createNotification or
     * showNotificationWithExtras are never registered, so they cannot be hidden here.
     */
    fun hideNotification(group: Group, id: Long) {
        notificationRegistry.getId(group, id)?.let { notificationId ->
            notificationManager.cancel(group.name, notificationId)
            notificationRegistry.unregister(group, id)
        }
    }

    /**
     * Cancels every notification of the app, tagged or not, then clears the registry and restarts
     * ids at 1.
     */
    fun dismissAllNotifications() {
        notificationManager.cancelAll()
        notificationRegistry.reset()
    }

    /**
     * An id is consumed and both PendingIntents are built before the body check, so a payload
     * without a body posts nothing but still advances the counter.
     */
    fun showNotificationWithExtras(data: Map<String, String>) {
        val notificationId = notificationRegistry.newId

        Timber.d("showNotificationWithExtras $notificationId : $data")

        val actionPendingIntent = createActionPendingIntent(data)
        val deletePendingIntent = createDeletePendingIntent(data)

        val title = data["title"]
        val body = data["body"]
        val channelId = getChannel(data)

        if (body == null) return

        val notification = createNotification(
            title = title ?: context.getString(R.string.app_name),
            body = body,
            channelId = channelId,
            actionPendingIntent = actionPendingIntent,
            deletePendingIntent = deletePendingIntent
        )

        // Posted untagged and unregistered, so within this class only dismissAllNotifications
        // removes it; each push gets its own slot.
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Creating a channel whose id already exists keeps the user's settings for it, so this can run
     * on every start.
     */
    fun createNotificationChannel() {
        notificationManager.createNotificationChannel(buildDefaultChannel())
        notificationManager.createNotificationChannel(buildBackgroundChannel())
        notificationManager.createNotificationChannel(buildCampaignChannel())
    }

    /**
     * Any string under the channel key is used as is, even one matching no Channel value.
     */
    private fun getChannel(data: Map<String, String>): String {
        return data["channel"] ?: Channel.DEFAULT.value
    }

    /**
     * Only the default channel is high importance with lights on; the background and campaign
     * channels are low importance with lights off.
     */
    private fun buildDefaultChannel(): NotificationChannel {
        return buildChannel(
            R.string.app_name,
            Channel.DEFAULT,
            NotificationManager.IMPORTANCE_HIGH,
            lightsEnabled = true
        )
    }

    private fun buildBackgroundChannel(): NotificationChannel {
        return buildChannel(
            R.string.notification_channel_background_tasks,
            Channel.BACKGROUND,
            NotificationManager.IMPORTANCE_LOW,
            lightsEnabled = false
        )
    }

    private fun buildCampaignChannel(): NotificationChannel {
        return buildChannel(
            R.string.notification_channel_campaign,
            Channel.CAMPAIGN,
            NotificationManager.IMPORTANCE_LOW,
            lightsEnabled = false
        )
    }

    /**
     * The channel id is the enum value and the visible name comes from the string resource; the
     * light colour is the accent even when lights are disabled.
     */
    @SuppressLint("NewApi")
    private fun buildChannel(@StringRes nameRes: Int, channel: Channel, importance: Int, lightsEnabled: Boolean): NotificationChannel {
        return NotificationChannel(channel.value, context.getString(nameRes), importance).apply {
            lightColor = ContextCompat.getColor(context, R.color.accent)
            enableLights(lightsEnabled)
        }
    }

    /**
     * Copies every entry as a String extra onto the given intent and returns that same intent,
     * overwriting any extra with the same key.
     */
    private fun putExtras(intent: Intent, data: Map<String, String>): Intent {
        data.forEach { entry ->
            intent.putExtra(entry.key, entry.value)
        }

        return intent
    }

    /**
     * Shared builder for all posting paths. BigTextStyle shows the full body when expanded,
     * auto-cancel removes the notification on tap, and the light blinks 300 ms on and 1000 ms off
     * in the accent colour. PRIORITY_HIGH only applies before channels exist; after that, channel
     * importance governs. Null intents leave the tap or dismiss action unset.
     */
    private fun createNotification(
        title: String,
        body: String,
        channelId: String,
        actionPendingIntent: PendingIntent?,
        deletePendingIntent: PendingIntent?
    ): Notification {
        val accent = ContextCompat.getColor(context, R.color.accent)
        val builder = NotificationCompat.Builder(context, channelId)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(R.drawable.ic_notification)
            .setLights(accent, 300, 1000)
            .setContentIntent(actionPendingIntent)
            .setDeleteIntent(deletePendingIntent)
            .setColor(accent)
            .setContentText(body)
            .setContentTitle(title)
            .setAutoCancel(true)

        val audioManager = FacebookSdk.getApplicationContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Vibrate mode gets vibration instead of sound. The lights set above apply in both cases.
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE)
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND)
        }

        return builder.build()
    }

    /**
     * The back stack always starts at MainActivity. It then adds the rental screen when rental_id
     * parses as a Long, the adjustment screen when both ids parse, and the router when url is
     * present. Example: rental_id 12 with adjustment_id abc gives MainActivity then
     * RentalShowActivity, and the payload extras go onto the rental intent.
     */
    private fun createActionPendingIntent(data: Map<String, String>): PendingIntent {
        val rentalId = data["rental_id"]?.toLongOrNull()
        val adjustmentId = data["adjustment_id"]?.toLongOrNull()
        val deepLink = data["url"]

        val mainActivityIntent = Intent(context, MainActivity::class.java)

        val taskStackBuilder = TaskStackBuilder.create(context)
        taskStackBuilder.addNextIntent(mainActivityIntent)

        rentalId?.let {
            taskStackBuilder.addNextIntent(RentalShowActivity.create(context, it))
        }

        if (rentalId != null && adjustmentId != null) {
            taskStackBuilder.addNextIntent(AdjustmentShowFragment.create(context, rentalId, adjustmentId))
        }

        deepLink?.let {
            taskStackBuilder.addNextIntent(RouterActivity.create(context, deepLink, Bundle()))
        }

        // Extras go to the last intent added to the stack
        val index = taskStackBuilder.intentCount - 1
        // MainActivity is always added first, so the index is never negative.
        val intent = taskStackBuilder.editIntentAt(index)
        intent?.let { putExtras(intent, data) }

        // The clock-based request code keeps pushes arriving at different times from sharing one
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes extras when they do match.
        return taskStackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)!!
    }

    private fun createDeletePendingIntent(data: Map<String, String>): PendingIntent {
        // The timestamped action keeps each intent distinct even though every request code is -1,
        // so one dismissal PendingIntent does not overwrite another's extras.
        val deletePendingIntent = Intent(context, NotificationDismissedReceiver::class.java).setAction("NOTIFICATION_DELETE_" + System.currentTimeMillis())

        putExtras(deletePendingIntent, data)

        return PendingIntent.getBroadcast(context, -1, deletePendingIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The action is fixed per group and item, so reposting the same item reuses one PendingIntent
     * and FLAG_UPDATE_CURRENT refreshes its extras. The receiver gets the group as a serializable
     * enum and the item id as a Long.
     */
    private fun createDeletePendingIntent(group: Group, id: Long): PendingIntent {
        val deletePendingIntent = Intent(context, NotificationDismissedReceiver::class.java).apply {
            action = "NOTIFICATION_DELETE_" + group.name + "_" + id
            putExtra("NotificationController.NOTIFICATION_GROUP", group)
            putExtra("NotificationController.NOTIFICATION_ID", id)
        }

        return PendingIntent.getBroadcast(context, -1, deletePendingIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
