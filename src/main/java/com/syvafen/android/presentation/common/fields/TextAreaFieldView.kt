package com.syvafen.android.presentation.common.fields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet

/**
 * Text field for FieldType.TEXT_AREA: the text field's behaviour, its input allowed to wrap over
 * several lines.
 */
class TextAreaFieldView(
    context: Context,
    attrs: AttributeSet? = null
) : TextFieldView(context, attrs) {

    init {
        // Read by initTextView, which the form calls again once the field is set: a multi-line
        // input type keeps the text from being forced back to one line.
        styleInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    }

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
