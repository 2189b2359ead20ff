/*
 * Checks that PaymentCdwActivity, opened with a list of CDW levels and one of them passed as the
 * current choice, ticks that level's row and moves the tick when another row is tapped.
 */
package com.syvafen.android.presentation.payment.cdw

import android.view.ViewGroup
import com.syvafen.android.AppStart
import com.syvafen.android.data.model.common.Item
import com.syvafen.android.data.model.payment.CdwItem
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The CDW levels of a payment: the level chosen before shows ticked, and another pick unticks it. */
@RunWith(RobolectricTestRunner::class)
class PaymentCdwTest {

    @Test
    fun theLevelChosenBeforeShowsTickedUntilAnotherIsPicked() {
        // The first argument is true for basic alone, yet the tick is expected to follow premium,
        // the level passed to create.
        val levels = listOf("basic", "premium").map { CdwItem(it == "basic", it, it, null, null, "12 €", Item(title = it)) }
        val screen = Robolectric.buildActivity(PaymentCdwActivity::class.java,
            PaymentCdwActivity.create(AppStart.app, "picks", 5L, levels[1], levels)).setup().get()
        val rows = screen.findViewById<ViewGroup>(R.id.radio_group).let { g -> (0 until g.childCount).map { g.getChildAt(it) as CdwView } }

        assertEquals(listOf(false, true), rows.map { it.mCheckBox.isChecked })
        // Tapping basic ticks it and unticks premium, so only one row is ticked at a time.
        rows[0].performClick()
        assertEquals(listOf(true, false), rows.map { it.mCheckBox.isChecked })
    }
}
