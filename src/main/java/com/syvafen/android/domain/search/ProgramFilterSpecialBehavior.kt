package com.syvafen.android.domain.search

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.order.OrderFilter
import com.syvafen.android.data.model.order.OrderFilterValue
import com.syvafen.android.data.model.order.Program
import com.syvafen.android.data.model.order.selectedValueOf
import com.google.android.material.chip.Chip

/**
 * The "program" filter (the regular offer or the Uber one) changes more than the query: the
 * selected program tells the result cards and markers how to look, and the Uber choice has its
 * own tint on the filter pill.
 */
object ProgramFilterSpecialBehavior {

    const val PROGRAM_FILTER_IDENTIFIER = "program"

    /** The program selected in the filters, or null when there is none or it is unknown. */
    @JvmStatic
    fun extractSelectedValue(filters: List<OrderFilter>?): Program? {
        val value = filters.selectedValueOf(PROGRAM_FILTER_IDENTIFIER) ?: return null
        return Program.values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }

    /** A pill showing the Uber program gets the Uber tint on its icon; other pills keep theirs. */
    @JvmStatic
    fun maybeApplySpecialUberTint(pill: Chip, radioValue: OrderFilterValue) {
        if (!Program.UBER.name.equals(radioValue.value, ignoreCase = true)) return
        pill.chipIconTint = ColorStateList.valueOf(ContextCompat.getColor(pill.context, R.color.search_program_uber_tint))
    }
}
