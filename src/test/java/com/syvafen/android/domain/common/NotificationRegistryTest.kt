/*
 * Checks NotificationRegistry, which hands out notification ids and maps a group plus an object id
 * to one of them. Ids count up by one, lookups are per group and object, and reset empties the map
 * and restarts numbering at 1. The second test sends NotificationDismissedReceiver intents and
 * expects the entry to be dropped only when both the group and the id extras are present.
 */
package com.syvafen.android.domain.common

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.system.fcm.NotificationDismissedReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationRegistryTest {

    /**
     * The receiver never gets this instance, yet it must clear the entry registered here, so the
     * entries live in state shared across instances.
     */
    private val registry = NotificationRegistry()
    /**
     * Tests use the first group; another group is checked only if a second one exists.
     */
    private val group = NotificationController.Group.values().first()

    @Before
    fun clear() = registry.reset()

    @Test
    fun idsAreKeptPerGroupAndObjectAndResetRestartsNumbering() {
        val first = registry.newId
        val second = registry.newId
        assertEquals(first + 1, second)

        registry.register(group, 42L, first)
        assertEquals(first, registry.getId(group, 42L))
        assertNull(registry.getId(group, 43L))
        // Runs only when a second group exists: an id registered under one group must not show up
        // under another.
        NotificationController.Group.values().drop(1).firstOrNull()?.let { other ->
            assertNull(registry.getId(other, 42L))
        }

        registry.reset()
        assertNull(registry.getId(group, 42L))
        // After reset the next id handed out is 1.
        assertEquals(1, registry.newId)
    }

    @Test
    fun dismissingANotificationForgetsItsIdOnlyWithGroupAndId() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        registry.register(group, 7L, 3)

        // Group extra only: the entry must stay, and getId still returns 3.
        NotificationDismissedReceiver().onReceive(
            context,
            Intent().putExtra("NotificationController.NOTIFICATION_GROUP", group)
        )
        assertEquals(3, registry.getId(group, 7L))

        NotificationDismissedReceiver().onReceive(
            context,
            Intent()
                .putExtra("NotificationController.NOTIFICATION_GROUP", group)
                .putExtra("NotificationController.NOTIFICATION_ID", 7L)
        )
        assertNull(registry.getId(group, 7L))
    }
}
