/*
 * Shows a read-only date field that opens a date picker on tap and accepts the chosen date back
 * through the hosting fragment's activity result. The field value is parsed from yyyy-MM-dd text
 * and displayed in the device's locale date format. The picker result comes back only if the
 * fragment forwards onActivityResult here. The field name travels in the result bundle, so several
 * date fields can share one request code. The value survives recreation as epoch milliseconds in
 * LongFieldViewSavedState.
 */
package com.syvafen.android.presentation.profileverification.fields

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.syvafen.android.data.model.profileverification.Field
import com.syvafen.android.fragment.dialog.DatePickerDialogFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("ViewConstructor")
class DateFieldView(private val fragment: Fragment,
                    field: Field,
                    private val requestCode: Int)
  : BaseTextFieldView<Date>(fragment.requireContext(), field) {

  companion object {
    /**
     * Bundle key under which the picker returns this field's name, so the result can be matched to
     * the right field.
     */
    private const val DATE_PICKER_KEY = "DateFieldWrapper.DATE_PICKER_KEY"
    private const val DATE_FRAGMENT_TAG = "DatePickerDialogFragment"
  }

  private val dateFormatter by lazy { android.text.format.DateFormat.getDateFormat(context) }
  /**
   * The locale is fixed so that the same text, such as 2020-03-05, parses the same way on every
   * device; it becomes midnight of that day in the default time zone.
   */
  private val dateParser by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH) }

  init {
    textView = editText!!
    textView.tag = field.name
    editText?.run {
      // With focus turned off, a tap gives no keyboard and goes to the click listener instead.
      isFocusable = false
      isLongClickable = false
      isFocusableInTouchMode = false
      setOnClickListener {
        // Limits the picker to today or earlier and preselects the current value; the tag includes
        // the field name so each field's dialog stays distinct.
        DatePickerDialogFragment.Builder()
            .setFutureAllowed(false)
            .setPastAllowed(true)
            .setAncientDateStyle(true)
            .setTime(value)
            .show(fragment.fragmentManager,
                DATE_FRAGMENT_TAG + field.name,
                fragment,
                requestCode,
                Bundle().apply { putString(DATE_PICKER_KEY, field.name) })
      }
    }
  }

  override fun format(value: Date?): String? = value?.let {
    dateFormatter.format(it)
  }

  override fun parse(value: String?): Date? = value?.let {
    // A null value gives null; text not in yyyy-MM-dd form makes parse throw ParseException.
    dateParser.parse(it)
  }

  override fun onSaveInstanceState(): Parcelable? = super.onSaveInstanceState().let {
    // Stores the date as milliseconds; a null date stays null.
    LongFieldViewSavedState(it!!, value?.time)
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    if (state is LongFieldViewSavedState) {
      super.onRestoreInstanceState(state.superState)
      value = state.value?.let { Date(it) }
      bind()
    } else super.onRestoreInstanceState(state)
  }

  override fun onActivityResult(resultRequestCode: Int, resultCode: Int, data: Intent?) {
    // Checking both the request code and the field name stops another date field's result from
    // being applied here.
    if (resultRequestCode == requestCode
        && field.name == data?.getStringExtra(DATE_PICKER_KEY)) {
      value = DatePickerDialogFragment.getDate(data)
      bind()
    }
  }
}
