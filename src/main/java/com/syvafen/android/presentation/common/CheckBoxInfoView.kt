/*
 * Combines a checkbox with a title and an optional info button, inflated from a layout into this
 * ConstraintLayout. All checked-state calls (set, read, toggle, listener) are forwarded to the
 * inner CheckBox, so that CheckBox is the only holder of the state. Across instance-state saves,
 * the checked flag is written as a string inside a StringFieldViewSavedState.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.fields.StringFieldViewSavedState
import com.raltatia.cobalt.presentation.view.ext.bind

class CheckBoxInfoView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
  Checkable {

  private val checkBoxView: CheckBox by bind(R.id.checkbox_info)
  private val imageButton: ImageButton by bind(R.id.checkbox_info_button)
  private var onInfoClick: OnInfoClick? = null

  interface OnInfoClick {
    fun onInfoClick()
  }

  init {
    View.inflate(context, R.layout.view_checkbox_info, this)
    // The title attribute is read into the checkbox text, and the typed array is recycled only
    // after that read.
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxInfoView)
    val text = typedArray.getString(R.styleable.CheckBoxInfoView_title)
    checkBoxView.text = text
    imageButton.setOnClickListener {
      onInfoClick?.onInfoClick()
    }

    // A tap anywhere on the row, outside the checkbox and info button, toggles the checkbox.
    setOnClickListener {
      checkBoxView.toggle()
    }
    typedArray.recycle()
  }

  override fun setChecked(checked: Boolean) {
    checkBoxView.isChecked = checked
  }

  override fun isChecked(): Boolean = checkBoxView.isChecked

  override fun toggle() = checkBoxView.toggle()

  /**
   * Only the inner checkbox's save flag changes, because super is not called and the container's
   * own flag is left as it was.
   */
  override fun setSaveEnabled(enabled: Boolean) {
    checkBoxView.isSaveEnabled = enabled
  }

  fun setOnCheckedChangeListener(onCheckedChangeListener: CompoundButton.OnCheckedChangeListener?) {
    checkBoxView.setOnCheckedChangeListener(onCheckedChangeListener)
  }

  fun setOnInfoClick(onInfoClick: OnInfoClick?) {
    this.onInfoClick = onInfoClick
    // Every call makes the info button visible, including a call that passes null.
    imageButton.visibility = View.VISIBLE
  }

  fun setText(text: String?) {
    checkBoxView.text = text
  }

  override fun onSaveInstanceState(): Parcelable? {
    // When the parent returns null, EMPTY_STATE is used so the wrapper always gets a non-null
    // parent state.
    val superState: Parcelable = super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE
    // The checked flag is stored as the text "true" or "false".
    return StringFieldViewSavedState(superState, checkBoxView.isChecked.toString())
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    // States of any other type go to the parent unchanged.
    if (state !is StringFieldViewSavedState) {
      super.onRestoreInstanceState(state)
    } else {
      val savedState: StringFieldViewSavedState = state as StringFieldViewSavedState
      super.onRestoreInstanceState(savedState.superState)
      // A missing value restores as unchecked, and only text equal to "true" (ignoring case)
      // restores as checked.
      checkBoxView.isChecked = savedState.value?.toBoolean() ?: false
    }
  }

}
