/*
 * Shows an optional title stacked over an HTML-formatted body whose links are handled by a touch
 * listener. Text from XML attributes is set raw in init. setItem and setText instead go through
 * setHtmlText, which converts the string and routes clicked links either to a caller's callback
 * or, by default, to Router.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.NoteTitledItem
import com.raltatia.cobalt.presentation.view.ext.asHtml
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.router.Router

class NoteTitledView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs), ComponentView<NoteTitledItem> {

    private val titleView: TextView by bind(this, android.R.id.text1)
    private val textView: TextView by bind(this, android.R.id.text2)

    init {
        View.inflate(context, R.layout.view_note_titled, this)
        // Vertical orientation stacks the inflated title above the text.
        orientation = VERTICAL

        context.obtainStyledAttributes(attrs, R.styleable.NoteTitledView, 0, 0).apply {
            textView.text = getString(R.styleable.NoteTitledView_android_text)
            titleView.text = getString(R.styleable.NoteTitledView_android_title)
            recycle()
        }
    }

    override fun setItem(item: NoteTitledItem) {
        setText(item.text)
        titleView.setTextOrHide(item.title)
    }

    /**
     * Use `setHtmlText` when you need full control over the processing of clicked links.
     * @see setText
     */
    fun setHtmlText(text: String, onUrl: (url: String) -> Boolean) {
        // The touch listener is given a separate SpannableString built from the same converted
        // text, along with onUrl. It does not read the TextView's text.
        val htmlText = text.asHtml()
        textView.text = htmlText
        val spannable = SpannableString(htmlText)
        textView.setOnTouchListener(
            TouchableTextViewTouchListener(context, spannable, onUrl)
        )
    }

    fun setTitle(title: String?) {
        titleView.setTextOrHide(title)
    }

    /**
     * Sets the text as html; clicked links are opened with [Router].
     * See [setHtmlText]
     */
    fun setText(text: CharSequence) {
        // The lambda returns Router.open's result as the Boolean that onUrl requires.
        setHtmlText(text.toString()) { url -> Router.open(context, url) }
    }
}
