package com.syvafen.android.presentation.common.fields

import android.content.Context
import android.util.AttributeSet

/**
 * Text field for FieldType.TEXT_AREA: the text field's behaviour, its input allowed to wrap over
 * several lines.
 */
class TextAreaFieldView(
    context: Context,
    attrs: AttributeSet? = null
) : TextFieldView(context, attrs) {

    override fun addTextChangedListener() {
        super.addTextChangedListener()
        // Runs from initTextView, after its single-line setup: let the text wrap instead.
        textView.setSingleLine(false)
        textView.maxLines = Int.MAX_VALUE
        textView.minLines = MIN_LINES
    }

    private companion object {
        const val MIN_LINES = 3
    }
}
