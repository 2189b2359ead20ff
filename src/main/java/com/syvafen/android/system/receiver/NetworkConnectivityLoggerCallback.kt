/*
 * Logs what ConnectivityManager reports about networks: availability and loss at info level, and
 * capability changes at verbose level with whether the network offers internet and whether it has
 * been validated.
 */
package com.syvafen.android.system.receiver

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.raltatia.timber.Timber

/**
 * Logs the default network coming and going, so logs show when a failure met no connection.
 */
class NetworkConnectivityLoggerCallback : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        Timber.i("Network available", mapOf("network" to network.toString()))
    }

    override fun onLost(network: Network) {
        Timber.i("Network lost", mapOf("network" to network.toString()))
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        // Logged at verbose level because capability changes can be reported repeatedly for the
        // same network.
        Timber.v(
            "Network capabilities changed",
            mapOf(
                "network" to network.toString(),
                "internet" to networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                "validated" to networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            )
        )
    }
}
