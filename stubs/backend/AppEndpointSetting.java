// Part of the backend stand-in (see BackendServer): points the app at it through the app's own
// endpoint setting, the developer options' server choice. DeveloperOptionsFragment keeps it in the
// ListPreference "debug_server_tunnel" (default shared preferences) and hands it to
// config.Env.setTunnel; config.Env.getCurrentTunnelKey reads it back, and data.network.EndpointManager
// takes its base URLs from it. The stand-in writes its base URL there, and in Captur's events server
// setting (com.raltatia.captur.domain.Captur: server_url in the preferences com.raltatia.captur),
// so that the app's events come to it too, and in the Geocoding API setting ("debug_geocoding_url",
// which PlacesRepository reads through config.Env), so that the place lookups come to its
// GeocodingEndpoints.
package backend;

import android.content.Context;
import android.preference.PreferenceManager;

public final class AppEndpointSetting {

    /** The developer options' server setting (DeveloperOptionsFragment's preference key). */
    public static final String KEY = "debug_server_tunnel";

    /** The Geocoding API's base URL setting (config.Env.PREF_GEOCODING_URL). */
    public static final String GEOCODING_KEY = "debug_geocoding_url";

    private AppEndpointSetting() {
    }

    /** Writes the stand-in's base URL into the app's endpoint setting. */
    public static void pointAppAt(Context context, BackendServer server) {
        pointAppAt(context, server.baseUrl());
    }

    public static void pointAppAt(Context context, String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, baseUrl)
                .putString(GEOCODING_KEY, baseUrl + GeocodingEndpoints.PREFIX).commit();
        context.getSharedPreferences("com.raltatia.captur", Context.MODE_PRIVATE).edit()
                .putString("server_url", baseUrl + "/").commit();
    }
}
