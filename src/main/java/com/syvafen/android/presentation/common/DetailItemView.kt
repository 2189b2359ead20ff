/*
 * Displays one DetailItem as a title line and a detail line, and when the item carries an alert,
 * makes the whole row a button that opens that alert in a dialog. bindItem is the only entry point
 * and can be called again on a recycled view, because it resets the icon and click state before it
 * applies the new item.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.widget.TextView
import com.syvafen.android.R
import com.syvafen.android.data.model.common.items.DetailItem
import com.syvafen.android.router.Router
import com.syvafen.android.util.AlertUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

class DetailItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Both text views are resolved through the bind delegate by the platform text1 and text2 ids,
     * so the layout inflated in init must provide views with both ids.
     */
    private val titleView: TextView by bind(android.R.id.text1)
    private val detailView: TextView by bind(android.R.id.text2)

    init {
        inflate(context, R.layout.view_detail_item, this)
    }

    fun bindItem(item: DetailItem) {
        titleView.setTextOrHide(item.title)
        detailView.setTextOrHide(item.detailText)

        // Only items with an alert get the trailing info icon and a click handler. Binding an item
        // without one clears both.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        setOnClickListener(null)
        isClickable = false
        item.alert?.let { alert ->
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_circle, 0)

            // A non-null action from either dialog callback goes to Router.open. If getAlertDialog
            // returns null, the tap shows nothing.
            setOnClickListener {
                AlertUtils.getAlertDialog(
                        alert,
                        context,
                        AlertUtils.ActionCallBack { action -> action?.let { Router.open(context, it) } },
                        AlertUtils.ActionCallBack { action -> action?.let { Router.open(context, it) } }
                )?.show()
            }
        }
    }
}
