/*
 * Shows the end compound drawable inline right after the last character instead of at the view's
 * edge. The drawable is taken out of the compound slots at construction, and every setText appends
 * it as an ImageSpan.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class EndDrawableTextView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val endDrawable: Drawable?

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(makeBulletList(text), type)
    }

    private fun makeBulletList(text: CharSequence?): CharSequence? {
        if (text == null) {
            return text
        }
        if (endDrawable == null) {
            return text
        }
        val finalText = SpannableStringBuilder(text)
        // The space leaves a gap and the underscore is the character the span draws over; e.g.
        // "Hi" becomes "Hi _" with the span on index 3 to 4.
        finalText.append(" _")
        finalText.setSpan(
            ImageSpan(endDrawable, ImageSpan.ALIGN_BASELINE),
            text.length + 1,
            text.length + 2,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return finalText
    }

    init {
        // Index 2 of compoundDrawablesRelative is the end slot.
        endDrawable = compoundDrawablesRelative[2]
        setCompoundDrawablesRelative(
            compoundDrawablesRelative[0], compoundDrawablesRelative[1],
            null,
            compoundDrawablesRelative[3]
        )
        // Text set while the superclass constructor ran was passed through before endDrawable was
        // assigned, so it is set again here to get the span.
        if (endDrawable != null) setText(text)
    }
}
