/*
 * Shows a pricing section screen by placing PricingSectionFragment in the base layout. create
 * packs the section list, price id, price and time into extras through the fragment's createArgs,
 * and onCreate hands those extras unchanged to the fragment.
 */
package com.syvafen.android.presentation.car.show

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity
import com.raltatia.cobalt.model.SectionList

class PricingSectionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        setFragment(PricingSectionFragment.create(intent.extras), null)
    }

    companion object {
        fun create(context: Context, sectionListPrice: SectionList, priceId: Long, price: Long?, priceTime: Int?) =
                Intent(context, PricingSectionActivity::class.java).apply {
                    putExtras(PricingSectionFragment.createArgs(sectionListPrice, priceId, price, priceTime))
                }

    }
}
