/*
 * Reports the app's notification opt-in state as values attached to an analytics view for the
 * settings path.
 */
package com.syvafen.android.utils

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.syvafen.android.util.AnalyticsUtils

object AnalyticsNotificationsEnabled {
  @JvmStatic
  fun checkAndSend(context: Context) {
    val params = HashMap<String, Any?>()
    val manager = NotificationManagerCompat.from(context)

    params["push_notifications_opted_in"] = manager.areNotificationsEnabled()

    // Channels exist only from Android O on. Each channel gets its own key, which is true unless
    // its importance is NONE, since that level blocks the channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.notificationChannels.forEach {
        params["push_notifications_opted_in_${it.id}"] = it.importance != NotificationManager.IMPORTANCE_NONE
      }
    }

    AnalyticsUtils.sendViewWithValues("/settings", params)
  }
}
