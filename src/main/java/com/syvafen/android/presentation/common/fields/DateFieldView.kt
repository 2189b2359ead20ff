/*
 * Shows a date field whose text cannot be edited directly. A tap opens a date picker limited to
 * past dates, and the chosen date comes back through onActivityResult, which stores it in value
 * and calls bind to refresh the text. Dates are displayed in the device's locale date format but
 * parsed from yyyy-MM-dd strings. The hosting fragment, request code and field come from the
 * secondary constructor, which must be used before the picker can be shown. The value survives
 * recreation as epoch milliseconds.
 */
package com.syvafen.android.presentation.common.fields

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment

import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.fragment.dialog.DatePickerDialogFragment
import com.raltatia.timber.Timber

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateFieldView(
    context: Context,
    attrs: AttributeSet? = null
) : BaseTextFieldView<Date>(context, attrs) {

    private val dateFormatter: DateFormat by lazy { android.text.format.DateFormat.getDateFormat(context) }
    /**
     * The parser is fixed to English and a yyyy-MM-dd pattern, so it does not depend on the device
     * locale, unlike dateFormatter above.
     */
    private val dateParser: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH) }

    override var value: Date? = null

    private lateinit var fragment: Fragment
    private var requestCode: Int = -1

    /**
     * The init block has already run by the time this body executes, and field was still null
     * then, so the tag is set again here with the real field name.
     */
    constructor(fragment: Fragment, field: Field?, requestCode: Int) : this(fragment.requireContext()) {
        this.fragment = fragment
        this.field = field
        textView.tag = field?.name
        this.requestCode = requestCode
    }

    init {
        Timber.v("init")
        textView = editText!!
        textView.tag = field?.name
        // Blocking focus keeps the keyboard from opening, so the picker dialog is the only way to
        // set a date.
        editText?.apply {
            isFocusable = false
            isLongClickable = false
            isFocusableInTouchMode = false
            setOnClickListener {
                DatePickerDialogFragment.Builder()
                    .setFutureAllowed(false).setPastAllowed(true).setAncientDateStyle(true)
                    .setTime(value)
                    .show(
                        fragment.fragmentManager,
                        "DatePickerDialogFragment${field?.name}",
                        fragment,
                        requestCode,
                        Bundle().apply {
                            // onActivityResult compares this name with the result's
                            // DATE_PICKER_KEY extra, so only the field that opened the picker
                            // accepts the date.
                            putString(DATE_PICKER_KEY, field?.name)
                        }
                    )
            }
        }
    }

    override fun format(value: Date?): String? {
        return value?.let { dateFormatter.format(it) }
    }

    override fun parse(str: String?): Date? {
        // A string not in yyyy-MM-dd form makes SimpleDateFormat.parse throw ParseException; null
        // input gives null.
        return str?.let { dateParser.parse(str) }
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()!!
        // Stores only the epoch milliseconds, or null when no date is set.
        return LongFieldViewSavedState(superState, value?.time)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any other state type is passed to the superclass unchanged.
        if (state is LongFieldViewSavedState) {
            super.onRestoreInstanceState(state.superState)
            value = state.value?.let { Date(it) }
            bind()
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun isValid(): Boolean = value != null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both the request code and the field name must match; otherwise the result is ignored.
        if (requestCode == this.requestCode && field?.name == data?.getStringExtra(DATE_PICKER_KEY)) {
            value = DatePickerDialogFragment.getDate(data)
            bind()
        }
    }

    companion object {
        @VisibleForTesting
        const val DATE_PICKER_KEY = "DateFieldWrapper.DATE_PICKER_KEY"
    }
}
