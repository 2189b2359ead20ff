package com.syvafen.android.fragment

import android.preference.ListPreference
import android.preference.PreferenceFragment
import com.syvafen.android.AppStart
import com.syvafen.android.activity.DeveloperOptionsActivity
import com.syvafen.android.config.Env
import com.syvafen.android.data.network.EndpointManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The endpoint setting: the server chosen in the developer options' list is where the app's
 * requests and web pages go from then on.
 */
@RunWith(RobolectricTestRunner::class)
class DeveloperOptionsFragmentTest {

    @Test
    fun theServerChosenInTheListIsWhereTheAppTalks() {
        val options = Robolectric.buildActivity(DeveloperOptionsActivity::class.java).setup().get()
        AppStart.settle(500)
        @Suppress("DEPRECATION")
        val fragment = options.fragmentManager.findFragmentByTag("DeveloperOptionsFragment") as PreferenceFragment
        @Suppress("DEPRECATION")
        val list = fragment.findPreference(Env.PREF_SERVER_TUNNEL) as ListPreference
        // The entry picked in the list's dialog, handed on as the list does
        val device = list.entries.indexOfFirst { it.toString() == "This device, port 3000" }
        list.onPreferenceChangeListener.onPreferenceChange(list, list.entryValues[device].toString())
        AppStart.settle(500)

        assertEquals("http://127.0.0.1:3000", Env.getCurrentTunnelKey())
        assertEquals("http://127.0.0.1:3000/api/v1/", EndpointManager.apiBaseUrl)
        assertEquals("http://127.0.0.1:3000", EndpointManager.webviewBaseUrl)
    }
}
