package com.syvafen.android.config

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The developer-options server setting ("debug_server_tunnel", the ListPreference of
 * DeveloperOptionsFragment, stored in the default shared preferences). Its value is the base URL of
 * the server the app talks to (for instance http://127.0.0.1:8080); unset means the production
 * servers. EndpointManager reads it. Beside it, "debug_geocoding_url" is the base URL of the
 * Geocoding API PlacesRepository asks (unset means Google's).
 */
@Suppress("DEPRECATION")
object Env {

    const val PREF_SERVER_TUNNEL = "debug_server_tunnel"

    const val PREF_GEOCODING_URL = "debug_geocoding_url"

    private var preferences: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
    }

    @JvmStatic
    fun getCurrentTunnelKey(): String? = preferences?.getString(PREF_SERVER_TUNNEL, null)

    @JvmStatic
    fun getGeocodingUrl(): String? = preferences?.getString(PREF_GEOCODING_URL, null)

    /** Stores the server and points EndpointManager at it. */
    @JvmStatic
    fun setTunnel(tunnelKey: String?) {
        preferences?.edit()?.putString(PREF_SERVER_TUNNEL, tunnelKey)?.commit()
        com.syvafen.android.data.network.EndpointManager.applyTunnel(tunnelKey)
    }
}
