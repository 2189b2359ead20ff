/*
 * Rebuilds a vertical stack of DetailItemView rows, one per DetailItem, each time items are bound.
 */
package com.syvafen.android.presentation.car.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.syvafen.android.data.model.common.items.DetailItem
import com.syvafen.android.presentation.common.DetailItemView

/**
 * A "technical_features" section: one detail row per item, stacked.
 */
class TechnicalFeatureView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    fun bindItems(items: List<DetailItem>?) {
        // Old rows are removed first, so rebinding never duplicates them. A null or empty list
        // leaves the view empty.
        removeAllViews()
        items?.forEach { item ->
            addView(DetailItemView(context).apply { bindItem(item) })
        }
    }
}
