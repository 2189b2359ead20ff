/*
 * Shows an error message in a card over the map, with an optional action button. setTextAndAction
 * sets the text, the button and the padding between them, and a click on the button hides the
 * whole card before passing the click on.
 */
package com.syvafen.android.presentation.search

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.syvafen.android.R
import com.raltatia.cobalt.presentation.view.ext.bind

@SuppressLint("ViewConstructor")
class MapErrorMessageView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : CardView(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val textView: TextView by bind(R.id.mapErrorMessage)
    private val buttonView: TextView by bind(R.id.mapActionButton)

    /**
     * Top padding of the inflated message view, captured once so the padding can be restored each
     * time setTextAndAction is called again.
     */
    private val defaultPadding: Int

    init {
        View.inflate(context, R.layout.view_map_error_message, this)
        defaultPadding = textView.paddingTop
    }

    fun setTextAndAction(message: String?, buttonLabel: String? = null, listener: View.OnClickListener? = null) {
        textView.text = message
        if (buttonLabel != null) {
            // With a button below the message, the bottom padding is dropped so the button sits
            // close to the text.
            textView.setPadding(defaultPadding, defaultPadding, defaultPadding, 0)
            buttonView.text = buttonLabel
            buttonView.visibility = View.VISIBLE
            buttonView.setOnClickListener {
                visibility = View.GONE
                listener?.onClick(this@MapErrorMessageView)
            }
        } else {
            textView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
            buttonView.visibility = View.GONE
        }
    }
}
