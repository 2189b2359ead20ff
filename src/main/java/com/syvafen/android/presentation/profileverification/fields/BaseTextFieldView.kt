/*
 * Provides a single-line text input bound to one profile verification Field, converting between
 * the typed value and its text through the subclass's parse and format. Construction inflates the
 * layout, captures its EditText and calls the text-listener hook. Then onViewAdded loads the hint
 * and initial value from the field, and bind pushes the formatted text and notifies the
 * value-change listener. Subclasses change state by setting value and calling bind.
 */
package com.syvafen.android.presentation.profileverification.fields

import android.content.Context
import android.content.Intent
import com.google.android.material.textfield.TextInputLayout
import android.widget.TextView
import com.syvafen.android.R
import com.syvafen.android.data.model.profileverification.Field

abstract class BaseTextFieldView<T>(context: Context,
                                    override var field: Field) : FieldView<T>,
    TextInputLayout(context, null, 0) {

  /**
   * Parse the field value.
   */
  abstract fun parse(value: String?): T?

  /**
   * Format T value.
   */
  abstract fun format(value: T?): String?

  override var value: T? = null

  private var valueChangeListener: ((FieldView<*>) -> Unit)? = null

  /**
   * Open so subclasses can substitute the listener that bind notifies.
   */
  open fun getOnValueChangeListener(): ((FieldView<*>) -> Unit)? = valueChangeListener

  override fun setOnValueChangeListener(listener: ((FieldView<*>) -> Unit)?) {
    valueChangeListener = listener
  }

  /**
   * value must be set before this is read, because casting null to non-null Any throws.
   */
  override val response: Any
    get() = value as Any

  var textView: TextView

  init {
    // Passing this as the root attaches the inflated children here, which gives editText a value
    // by the time it is read below.
    inflate(context, R.layout.text_input_layout, this)
    setPadding(
        resources.getDimensionPixelSize(R.dimen.syvafen_spacing_medium),
        resources.getDimensionPixelSize(R.dimen.syvafen_spacing_regular),
        resources.getDimensionPixelSize(R.dimen.syvafen_spacing_medium),
        0)
    textView = editText!!
    textView.tag = field.name
    textView.setSingleLine()
    textView.setLines(1)
    // Runs during base-class construction, before subclass properties are initialized, so
    // overrides must not depend on them.
    addTextChangedListener()
  }

  override fun onViewAdded() {
    hint = field.label
    value = parse(field.value)
    bind()
  }

  /**
   * Called on load, restore and picker results, so the listener fires on each of these, not only
   * on typing.
   */
  fun bind() {
    textView.setText(format(value))
    getOnValueChangeListener()?.invoke(this)
  }

  open fun addTextChangedListener() = Unit

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit

}
