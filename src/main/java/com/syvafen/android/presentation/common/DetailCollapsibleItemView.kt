/*
 * Shows a title and detail text above a list of child views built from the item's entries;
 * clicking the header area expands or collapses the list and swaps the arrow icon.
 * bindPriceDetails fills the texts, builds the children into linearLayout through
 * GenericViewFactory and installs the toggle listener. The list's own visibility is the only
 * record of whether the view is expanded or collapsed.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.items.DetailCollapsibleItem
import com.syvafen.android.presentation.common.generic.GenericViewFactory
import com.raltatia.cobalt.presentation.view.ext.bind

class DetailCollapsibleItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView by bind(android.R.id.text1)
    private val detailView: TextView by bind(android.R.id.text2)
    private val linearLayout: LinearLayout by bind(R.id.linearLayout)
    private val content: ConstraintLayout by bind(android.R.id.content)

    init {
        inflate(context, R.layout.view_detail_collapsible_item, this)
    }

    fun bindPriceDetails(detailCollapsibleItem: DetailCollapsibleItem) {
        titleView.text = detailCollapsibleItem.title
        detailView.text = detailCollapsibleItem.detailText

        GenericViewFactory(context).buildViews(linearLayout, detailCollapsibleItem.items)
        content.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only GONE counts as collapsed, so an INVISIBLE list is treated as expanded and
                // gets collapsed.
                if (linearLayout.visibility == View.GONE) expand() else collapse()
            }
        })
    }

    private fun expand() {
        setContentVisibilityAndArrow(View.VISIBLE, R.drawable.ic_arrow_up)
    }

    private fun collapse() {
        setContentVisibilityAndArrow(View.GONE, R.drawable.ic_arrow_down)
    }

    private fun setContentVisibilityAndArrow(visibility: Int, arrowRes: Int) {
        // The arrow goes in the right-hand compound slot, and the other three slots are cleared.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowRes, 0)
        linearLayout.visibility = visibility
    }
}
