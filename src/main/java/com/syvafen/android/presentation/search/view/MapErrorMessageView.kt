/*
 * Shows an error message card, with an optional action button under the text. The constructor
 * inflates the card's own layout into it and keeps the text's initial top padding as the base
 * padding. setTextAndAction switches between the text-only state and the text-plus-button state.
 */
package com.syvafen.android.presentation.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.bind

class MapErrorMessageView(context: Context, attributeSet: AttributeSet?) :
    CardView(context, attributeSet) {

    private val textView: TextView by bind(R.id.error_message_text)
    private val buttonView: TextView by bind(R.id.error_message_action)
    private val defaultPadding: Int

    init {
        inflate(context, R.layout.view_map_error_message, this)

        // This must run after inflate, because the bound views exist only once the layout is
        // inflated. The same value is then used for all four sides.
        defaultPadding = textView.paddingTop
    }

    fun setTextAndAction(text: String?, action: String?, listener: OnClickListener?, dismissOnAction: Boolean) {
        textView.text = text

        if (action != null) {
            // The bottom padding is removed because the button sits below the text.
            textView.setPadding(defaultPadding, defaultPadding, defaultPadding, 0)

            buttonView.text = action
            buttonView.visibility = View.VISIBLE

            buttonView.setOnClickListener {
                // When dismissOnAction is set, the card is hidden before the caller's listener
                // runs.
                if (dismissOnAction) visibility = View.GONE
                listener?.onClick(this)
            }
        } else {
            // Without an action, the text gets its padding back on all sides and the button is
            // hidden.
            textView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
            buttonView.visibility = View.GONE
        }
    }
}
