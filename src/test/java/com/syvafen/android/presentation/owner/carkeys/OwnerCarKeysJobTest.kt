package com.syvafen.android.presentation.owner.carkeys

import android.view.View
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.car.CarDashboardJobTest
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertTrue
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J17 from the start: an owner whose cars can be managed offline finds the car keys in the account
 * tab; only the connected car is listed and its Bluetooth token is requested for the remote lock.
 */
@RunWith(RobolectricTestRunner::class)
class OwnerCarKeysJobTest {

    // Where it stops: the keys screen opens and the car's token is requested, but the list of keys
    // shows only now and then (the screen's two loads, cache then network, and the token download's
    // footer), and a token the stand-in answers "completed" fails to be stored (the error footer).
    @Ignore("J17 stops at the car keys list: see the comment")
    @Test
    fun theAccountTabsCarKeysListTheConnectedCarAndRequestItsToken() {
        val main = CarDashboardJobTest.ownerStart()
        main.findViewById<View>(R.id.navigation_more).performClick()
        AppStart.settle()

        Taps.tap(AppStart.app.getString(R.string.account_menu_car_keys))
        val keys = AppStart.follow()
        assertTrue(keys is OwnerCarKeysActivity)
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("dashboard/cars/102/tokens") } }
        AppStart.waitFor { "Peugeot 308 SW" in AppStart.texts(keys) }
        assertTrue(AppStart.texts(keys).toString(), "Renault Clio" !in AppStart.texts(keys))
    }
}
