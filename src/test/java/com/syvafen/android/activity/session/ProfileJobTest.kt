package com.syvafen.android.activity.session

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.user.UserShowActivity
import com.syvafen.android.domain.router.RouterActivity
import com.syvafen.android.presentation.MainActivity
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Profiles: the account tab's profile menu opens the user's own profile as the server holds it;
 * another user's page (a link the router opens) shows their card with the name others see, since
 * when they are a member and their "about" text (also when they wrote none) and asks for their reviews.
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

        Taps.tap("Edit my profile")
        val edit = AppStart.follow()
        assertEquals("Edit my profile", edit.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun anotherUsersPage() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")

        val page = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/users/3", Bundle()))

        assertTrue(page is UserShowActivity)
        assertTrue(AppStart.texts(page).toString(), AppStart.texts(page).containsAll(listOf("Camille P.", "Member since 2021")))
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/users/3/reviews") })

        // a user who wrote about themselves: their text shows on their card
        val owner = AppStart.start(RouterActivity.create(AppStart.app, "https://www.carshare.example/users/2", Bundle()))
        assertTrue(AppStart.texts(owner).toString(), AppStart.texts(owner).containsAll(listOf("I share my two cars in Paris.", "Member since 2022")))
    }
}
