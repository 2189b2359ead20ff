package com.syvafen.android.presentation.onboarding

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.raltatia.login.LoginProvider
import com.syvafen.android.AppStart
import com.syvafen.android.data.repository.OnboardingRepository
import com.zalnorex.voiturelib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * On the first start the app shows its onboarding (two pages, then the location permission;
 * once through, it is not shown again), or, when the user is logged in to the maker's other app
 * (its content provider answers a user), the app-switch onboarding.
 */
@RunWith(RobolectricTestRunner::class)
class FirstStartOnboardingJobTest {

    @After
    fun tearDown() = LoginProvider.clear()

    @Test
    fun theFirstStartShowsTheOnboardingOnce() {
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val onboarding = AppStart.start()
        assertTrue(onboarding is AppOnboardingActivity)
        // one dot per page, the current page's in its own colour, none white on the white page
        val dots = onboarding.findViewById<ViewGroup>(R.id.onboarding_page_indicator)
        fun colours() = (0 until dots.childCount).map { (dots.getChildAt(it).background as GradientDrawable).color!!.defaultColor }
        val first = colours()
        assertTrue("$first", first.size == 2 && first[0] != first[1] && Color.WHITE !in first)

        onboarding.findViewById<View>(R.id.onboarding_next_button_1).performClick()
        assertEquals(1, onboarding.findViewById<ViewPager>(R.id.onboarding_view_pager).currentItem)
        assertEquals(first.reversed(), colours())
        onboarding.findViewById<View>(R.id.onboarding_next_button_1).performClick()

        assertTrue(onboarding.isFinishing)
        assertTrue(OnboardingRepository(AppStart.app).isAppOnboardingShown())
    }

    @Test
    fun aUserOfTheOtherAppGetsTheAppSwitchOnboarding() {
        // the other app's content provider (another package on the device)
        Robolectric.setupContentProvider(LoginProvider::class.java, LoginProvider.AUTHORITY)
        LoginProvider.setUser("42", "Dana", "google", false)

        val onboarding = AppStart.start()

        assertTrue(onboarding is AppSwitchOnboardingActivity)
        assertFalse(AppStart.texts(onboarding).isEmpty())
    }
}
