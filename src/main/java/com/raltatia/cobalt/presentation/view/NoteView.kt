/*
 * Shows a single HTML-formatted note whose colours depend on a status: ERROR gets the error
 * background and text colours, and every other value gets the info ones. init reads the text
 * attribute and applies the info colours. setItem converts the item text through setHtmlText and
 * then applies its status. Clicked links go to a TouchableTextViewTouchListener, which by default
 * opens them with Router. setUrlsClickable separately turns web-URL auto-linking on or off.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.text.SpannableString
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.NoteItem
import com.raltatia.cobalt.presentation.view.ext.asHtml
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router

/**
 * An inline view to display plain text information.
 */
class NoteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs), ComponentView<NoteItem> {

    private val textView: TextView by bind(this, android.R.id.text1)

    init {
        View.inflate(context, R.layout.view_note, this)
        context.obtainStyledAttributes(attrs, R.styleable.NoteView, 0, 0).apply {
            textView.text = getString(R.styleable.NoteView_android_text)
            // The status here is always INFO, so a note declared in XML starts with the info
            // colours.
            setStatus(NoteItem.Status.INFO)
            recycle()
        }
    }

    override fun setItem(item: NoteItem) {
        setText(item.text)
        setStatus(item.status)
    }

    fun setHtmlText(text: String, onUrl: (url: String) -> Boolean) {
        val htmlText = text.asHtml()
        textView.text = htmlText
        val spannable = SpannableString(htmlText)
        textView.setOnTouchListener(
            TouchableTextViewTouchListener(context, spannable, onUrl)
        )
    }

    /**
     * Sets the text as html; clicked links are opened with [Router].
     * See [setHtmlText]
     */
    fun setText(text: CharSequence) {
        setHtmlText(text.toString()) { url -> Router.open(context, url) }
    }

    fun setUrlsClickable(clickable: Boolean) {
        // A mask of 0 turns auto-linking off. Reassigning the text below applies the mask to the
        // current content.
        textView.setAutoLinkMask(if (clickable) Linkify.WEB_URLS else 0)
        // Set text after auto link mask configuration
        textView.text = textView.text
    }

    private fun setStatus(status: NoteItem.Status?) {

        val backgroundColorRes: Int
        val textColorRes: Int
        // A null status falls into the else branch, so it is shown as info.
        when (status) {
            NoteItem.Status.ERROR -> {
                // Error
                backgroundColorRes = R.color.background_errorAlt
                textColorRes = R.color.text_error
            }
            else -> {
                // Info
                backgroundColorRes = R.color.background_info
                textColorRes = R.color.text_info
            }
        }
        // Tinting is skipped when the text view has no background. The link colour is set to the
        // same value as the text colour, so links are not told apart by colour.
        textView.background?.let { background ->
            DrawableCompat.setTint(
                background,
                ContextCompat.getColor(textView.context, backgroundColorRes)
            )
        }
        textView.setTextColor(ContextCompat.getColor(textView.context, textColorRes))
        textView.setLinkTextColor(ContextCompat.getColor(textView.context, textColorRes))
    }
}
