/*
 * Maps a notification group and item id to the integer id it was posted under, and hands out new
 * ids from a counter. Map and counter sit in the companion, so every instance shares them. Map
 * access is synchronized on the map, and the counter is atomic.
 */
package com.syvafen.android.domain.common

import java.util.concurrent.atomic.AtomicInteger

class NotificationRegistry {
    companion object {
        private val map: MutableMap<String, Int> = mutableMapOf()

        private val notificationIdCounter = AtomicInteger(1)
    }

    /**
     * Each read returns a new value, starting at 1 and rising until reset.
     */
    val newId: Int
        get() = notificationIdCounter.getAndIncrement()

    fun register(group: NotificationController.Group, id: Long, notificationId: Int) {
        synchronized(map) {
            map[createKey(group, id)] = notificationId
        }
    }

    fun unregister(group: NotificationController.Group, id: Long) {
        synchronized(map) {
            map.remove(createKey(group, id))
        }
    }

    /**
     * Restarting the counter means ids handed out after a reset can repeat earlier ones.
     */
    fun reset() {
        synchronized(map) {
            map.clear()
            notificationIdCounter.set(1)
        }
    }

    fun getId(group: NotificationController.Group, id: Long): Int? {
        synchronized(map) {
            return map[createKey(group, id)]
        }
    }

    /**
     * The key is the group name, a colon and the id, for example RENTAL:42.
     */
    private fun createKey(group: NotificationController.Group, id: Long): String {
        return "${group.name}:$id"
    }
}
