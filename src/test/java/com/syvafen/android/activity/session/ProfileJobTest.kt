package com.syvafen.android.activity.session

import android.os.Bundle
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.user.UserShowActivity
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.presentation.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J26 profiles: the account tab's profile menu opens the user's own profile as the server holds it;
 * another user's page (a link the router opens) shows their card with the name others see (also
 * when they wrote no "about" text) and asks for their reviews.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileJobTest {

    @Test
    fun ownProfileFromTheAccountTab() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        val main = AppStart.start(MainActivity.create(AppStart.app, "https://www.carshare.example/account"))

        Taps.tap("Profile")
        val profile = AppStart.follow()

        assertTrue(profile is ProfileShowActivity)
        assertTrue(AppStart.texts(profile).toString(), AppStart.texts(profile).contains("Dana Martin"))
    }

    @Test
    fun anotherUsersPage() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")

        val page = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/users/3", Bundle()))

        assertTrue(page is UserShowActivity)
        assertTrue(AppStart.texts(page).toString(), AppStart.texts(page).contains("Camille P."))
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/users/3/reviews") })
    }
}
