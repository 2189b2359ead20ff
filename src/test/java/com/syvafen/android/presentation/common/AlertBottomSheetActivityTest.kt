package com.syvafen.android.presentation.common

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// DRApplication does not build yet: the plain Application hosts the screen.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertBottomSheetActivityTest {

    private fun open(url: String): AlertBottomSheetActivity {
        val intent = AlertBottomSheetActivity.create(ApplicationProvider.getApplicationContext(), url)
        val activity = Robolectric.buildActivity(AlertBottomSheetActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun showsTheAlertTheUrlDescribesAndClosesWithIt() {
        val activity = open(
            "syvafen://alert?title=Cancel%20the%20booking&message=The%20owner%20is%20told" +
                "&positive_button_title=Yes"
        )
        val sheet = activity.supportFragmentManager
            .findFragmentByTag("AlertBottomSheetDialogFragment") as AlertBottomSheetDialogFragment
        val view = sheet.requireView()

        assertEquals("Cancel the booking", view.findViewById<TextView>(android.R.id.title).text.toString())
        assertTrue(view.findViewById<View>(android.R.id.content).visibility == View.VISIBLE)
        // Without a negative button title there is no second button.
        assertFalse(view.findViewById<View>(R.id.bottom_bar_buttonSecondary).visibility == View.VISIBLE)

        view.findViewById<View>(R.id.bottom_bar_buttonPrimary).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aScreenOpenedWithoutUrlClosesAtOnce() {
        val activity = Robolectric.buildActivity(AlertBottomSheetActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
    }
}
