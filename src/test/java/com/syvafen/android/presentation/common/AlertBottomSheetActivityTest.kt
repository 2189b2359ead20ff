/*
 * Drives the alert sheet the way the app opens it: a bottom_sheet deep link started through
 * AppStart, with its texts read and its button tapped through Taps. A second test builds the
 * screen bare with Robolectric to check that it closes when no link comes with it.
 */
package com.syvafen.android.presentation.common

import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.help.home.HelpHomeActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The alert bottom sheet: a bottom_sheet link shows the alert its query describes;
 * its button closes the sheet with its screen and opens the action's link.
 */
@RunWith(RobolectricTestRunner::class)
class AlertBottomSheetActivityTest {

    @Test
    fun aBottomSheetLinkShowsItsAlertAndItsButtonOpensTheAction() {
        AppStart.returningUser()
        // The query is percent-encoded, and the sheet shows the decoded values, so the asserts
        // below look for plain texts such as "Need help?".
        val sheet = AppStart.start(
            "syvafen://bottom_sheet?title=Need%20help%3F&message=Our%20team%20answers%20every%20day" +
                "&positive_button_title=Contact%20us&positive_action=syvafen%3A%2F%2Fcustomer_support"
        )
        assertTrue(sheet is AlertBottomSheetActivity)
        val texts = Taps.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Need help?", "Our team answers every day", "Contact us")))
        assertFalse(texts.toString(), "Show more" in texts)

        Taps.tap("Contact us")
        // Tapping the button finishes the sheet, and only then is the action's link followed to
        // the help home.
        assertTrue(sheet.isFinishing)
        assertTrue(AppStart.follow() is HelpHomeActivity)
    }

    @Test
    fun aScreenOpenedWithoutUrlClosesAtOnce() {
        // setup() runs create, start and resume on an intent that has no data, so the screen has
        // no link to show.
        val activity = Robolectric.buildActivity(AlertBottomSheetActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
    }
}
