package com.syvafen.android.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.raltatia.timber.Timber

/**
 * Firebase Remote Config for the app: set up once at start, then the values fetched from the
 * server are activated in the background.
 */
object RemoteConfigManager {

    private var remoteConfig: FirebaseRemoteConfig? = null

    fun setup() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
    }

    /** Fetches the server's values and activates them; a failure keeps the values in use. */
    fun updateAsync() {
        val config = remoteConfig ?: return
        config.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Timber.d("Remote config fetched, activated: ${task.result}")
            } else {
                Timber.w(task.exception, "Remote config fetch failed")
            }
        }
    }
}
