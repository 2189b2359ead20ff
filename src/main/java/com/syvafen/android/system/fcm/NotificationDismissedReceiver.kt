package com.syvafen.android.system.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.domain.common.NotificationRegistry

/**
 * Told when the user swipes a notification away: one shown for a group and id leaves the
 * registry, so showing that group and id again posts a new notification.
 */
class NotificationDismissedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        val group = intent.getSerializableExtra("NotificationController.NOTIFICATION_GROUP") as? NotificationController.Group
        val id = intent.getLongExtra("NotificationController.NOTIFICATION_ID", -1L)
        if (group != null && id != -1L) {
            NotificationRegistry().unregister(group, id)
        }
    }
}
