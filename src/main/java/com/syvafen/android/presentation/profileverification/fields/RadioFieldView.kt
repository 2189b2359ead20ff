/*
 * Shows a labelled single-choice field as a radio group built from the field's choices, and
 * exposes the selected choice's value as a string. Each button is tagged with its raw value, and
 * the group's checked callback reads that tag into value, whose setter notifies the listener. A
 * map from value to button lets restored state re-check the matching button.
 */
package com.syvafen.android.presentation.profileverification.fields

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.syvafen.android.R

@SuppressLint("ViewConstructor")
class RadioFieldView(context: Context, override val field: com.syvafen.android.data.model.profileverification.Field) : LinearLayout(context, null, 0), FieldView<String> {

  private lateinit var titleView: TextView
  private lateinit var radioGroup: RadioGroup
  /**
   * Maps each choice value to its button; if two choices share a value, the later button replaces
   * the earlier entry.
   */
  private val valueViewMap = hashMapOf<String, RadioButton>()
  override var value: String? = null
    set(value) {
      field = value
      onValueChangeListener?.invoke(this)
    }
  private var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

  override fun setOnValueChangeListener(listener: ((FieldView<*>) -> Unit)?) {
    onValueChangeListener = listener
  }

  init {
    LinearLayout.inflate(context, R.layout.layout_profile_verification_list_item_radio, this)
    dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_horizontal_padded_start)
    showDividers = SHOW_DIVIDER_MIDDLE
    orientation = LinearLayout.VERTICAL

    titleView = ViewCompat.requireViewById(this, android.R.id.title)
    titleView.text = field.label

    radioGroup = ViewCompat.requireViewById(this, R.id.profile_verification_radio_choices)
    // Reads the raw choice value stored under the radioValue key rather than the button text, so
    // labels can differ from the values that are kept.
    radioGroup.setOnCheckedChangeListener { group, checkedId ->
      @Suppress("UNCHECKED_CAST") val selectedValue: String = ViewCompat.requireViewById<RadioButton>(group, checkedId).getTag(R.id.radioValue) as String
      value = selectedValue
    }

    val inflater = LayoutInflater.from(context)
    field.choices?.forEach { choice ->
      val radioButton = inflater.inflate(R.layout.item_radio_button, radioGroup, false) as RadioButton
      radioButton.text = choice.label
      // The plain tag joins the field name and the choice value, so name "size" and value "m" give
      // "size:m".
      radioButton.tag = "${field.name}:${choice.value}"
      radioButton.setTag(R.id.radioValue, choice.value)
      radioGroup.addView(radioButton)
      valueViewMap[choice.value] = radioButton

      // keep the button id positive on older platforms
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        radioButton.id = Math.abs(radioButton.id)
      }
    }
  }

  override val response: Any
    get() = value as Any

  override fun onViewAdded() {
    value = field.value
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit

  /**
   * Falls back to the empty state because the saved-state constructor needs a non-null parent
   * state.
   */
  override fun onSaveInstanceState(): Parcelable {
    val superState = super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE
    return StringFieldViewSavedState(superState, value)
  }

  override fun onRestoreInstanceState(state: Parcelable) {
    if (state is StringFieldViewSavedState) {
      super.onRestoreInstanceState(state.superState)
      // Assigning value does not change the buttons, so the matching button is checked next; a
      // value with no matching button leaves every button as it was.
      value = state.value
      // update view
      value?.let { value -> valueViewMap[value]?.isChecked = true }
    } else {
      super.onRestoreInstanceState(state)
    }
  }
}
