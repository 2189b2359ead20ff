package com.syvafen.android.presentation.car.show

import android.os.Bundle
import androidx.core.os.bundleOf
import com.syvafen.android.presentation.common.SectionFragment
import com.raltatia.cobalt.model.SectionList

/**
 * A car price's details (how the price of the dates is made up), shown from the section list the
 * car page gives; nothing is loaded. The price it details (its id, amount and duration) comes along.
 */
class PricingSectionFragment : SectionFragment() {

    override fun onError() {
    }

    override fun onReload() {
    }

    companion object {
        // SectionFragment shows a section list given in its arguments under this key.
        private const val SECTION_LIST = "SectionFragment.SECTION_LIST"
        private const val PRICE_ID = "PricingSectionFragment.PRICE_ID"
        private const val PRICE = "PricingSectionFragment.PRICE"
        private const val PRICE_TIME = "PricingSectionFragment.PRICE_TIME"

        fun create(args: Bundle?): PricingSectionFragment = PricingSectionFragment().apply { arguments = args }

        fun createArgs(sectionListPrice: SectionList, priceId: Long, price: Long?, priceTime: Int?): Bundle =
            bundleOf(
                SECTION_LIST to sectionListPrice,
                PRICE_ID to priceId,
                PRICE to price,
                PRICE_TIME to priceTime,
            )
    }
}
