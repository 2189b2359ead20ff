/*
 * Enumerates the connection methods, each with a lowercase tracking value.
 */
package com.syvafen.android.domain.rental

enum class ConnectionMethod {
    BLUETOOTH, OTA;

    fun toTrackingValue(): String = name.lowercase()

}
