/*
 * Edits a free-text field whose value is the trimmed text, or null when nothing but whitespace
 * remains. Each text change parses the text into value and then notifies the listener. Saved state
 * keeps the raw displayed text, and restoring parses it back and calls bind. format and parse
 * return their input unchanged here, so subclasses can override them to convert between text and
 * value.
 */
package com.syvafen.android.presentation.profileverification.fields

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher

@SuppressLint("ViewConstructor")
open class TextFieldView(context: Context, field: com.syvafen.android.data.model.profileverification.Field) : BaseTextFieldView<String>(context, field) {
  override var value: String? = null

  override fun addTextChangedListener() {
    textView.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // "  ab " becomes "ab", and "   " becomes null before parse runs.
        value = parse(s?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        getOnValueChangeListener()?.invoke(this@TextFieldView)
      }

    })
  }

  override fun onSaveInstanceState(): Parcelable {
    val superState = super.onSaveInstanceState()!!
    return StringFieldViewSavedState(superState, textView.text?.toString())
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    if (state is StringFieldViewSavedState) {
      super.onRestoreInstanceState(state.superState)
      value = parse(state.value)
      bind()
    } else {
      super.onRestoreInstanceState(state)
    }
  }

  override fun format(s: String?): String? = s
  override fun parse(s: String?): String? = s
}
