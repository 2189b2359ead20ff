package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.BigInfoCardItem
import com.raltatia.cobalt.presentation.view.ext.bind

/**
 * View responsible to display a [BigInfoCardItem].
 */
open class BigInfoCardView<T : BigInfoCardItem>(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Lazy accessors.
     */
    private val cardViewLazy = bind<CardView>(R.id.info_card_view)
    /**
     * A subclass layout must provide info_card_view, text1 and text2, because setItem reads all
     * three.
     */
    private val cardView by cardViewLazy

    /**
     * Title text view.
     */
    private val titleViewLazy = bind<TextView>(android.R.id.text1)
    private val titleView by titleViewLazy

    /**
     * Text view.
     */
    private val textViewLazy = bind<TextView>(android.R.id.text2)
    private val textView by textViewLazy

    /**
     * Current data item.
     */
    protected lateinit var item: T

    /**
     * Analytics callback. Always null; setting it has no effect.
     */
    var analyticsCallback: AnalyticsCallback?
        get() = null
        set(value) {
        }

    /**
     * Callback definitions.
     */
    interface AnalyticsCallback

    /**
     * Binds item data and callback to current view.
     *
     * @param item data item to be displayed by this view.
     * @param listener callback for click interactions to be provided by
     * the enclosing container/adapter.
     */
    open fun setItem(item: T, listener: BigInfoCardViewClickListener?) {
        // The item is lateinit, so reading it before the first setItem throws
        // UninitializedPropertyAccessException.
        this.item = item
        titleView.text = item.title
        textView.text = item.text
        // The listener is replaced on every bind, so a reused view reports the item it currently
        // shows. A null listener makes the click do nothing.
        cardView.setOnClickListener {
            listener?.onClick(item)
        }
    }
}
