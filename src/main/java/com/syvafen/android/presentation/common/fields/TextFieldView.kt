/*
 * Binds a Field to an editable text view whose value is the trimmed text, with whitespace-only
 * input stored as null. Subclasses can override format and parse to convert between text and
 * value; here both pass the string through unchanged. On every edit the watcher updates value and
 * then notifies onValueChangeListener. Saved state stores the view's text, so restoring can parse
 * it back and rebind.
 */
package com.syvafen.android.presentation.common.fields

import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.syvafen.android.data.model.common.form.Field
import com.raltatia.timber.Timber

/**
 * Simple [FieldView] presenting a [Field] value and accepting user edits on the value.
 */
open class TextFieldView(
    context: Context,
    attrs: AttributeSet? = null
) : BaseTextFieldView<String>(context, attrs) {

    override var field: Field? = null
    override var value: String? = null

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    /**
     * Because blank input becomes null in onTextChanged, text such as "  " is invalid.
     */
    override fun isValid() = value.isNullOrEmpty().not()

    override fun addTextChangedListener() {
        textView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                value = parse(s?.toString()?.trim()?.ifEmpty { null })
                onValueChangeListener?.invoke(this@TextFieldView)
            }
        })
    }

    override fun format(s: String?) = s

    override fun parse(s: String?) = s

    override fun onSaveInstanceState(): Parcelable =
        StringFieldViewSavedState(super.onSaveInstanceState()!!, textView.text?.toString())

    override fun onRestoreInstanceState(state: Parcelable?) {
        Timber.v("onRestoreInstanceState")
        if (state is StringFieldViewSavedState) {
            super.onRestoreInstanceState(state.superState)
            value = parse(state.value)
            bind()
        } else {
            super.onRestoreInstanceState(state)
        }
    }
}
