/*
 * Provides a number input field that regroups its text with the locale's separators as the user
 * types and paints a unit suffix inside its right padding. The constructor reads the suffix
 * padding attribute and builds one NumberFormatter for the first configured locale. That formatter
 * is shared between an input filter, which drops insertions that don't end in a digit, and a text
 * watcher, which reformats the text after each change. getCompoundPaddingRight reserves room for
 * the suffix measured in onLayout, and onDraw paints it there.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.graphics.Canvas
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.os.ConfigurationCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.utils.MeasurementSystem
import com.raltatia.timber.Timber
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

class NumberEditText : AppCompatEditText {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.NumberEditText, 0, 0)
        setSuffixPadding(styledAttrs.getDimensionPixelOffset(R.styleable.NumberEditText_suffixPadding, 0))
        styledAttrs.recycle()

        val locale = ConfigurationCompat.getLocales(resources.configuration).get(0)!!
        numberFormatter = NumberFormatter(locale)

        val watcher = NumberTextWatcher(numberFormatter, this)
        filters = filters.plus(NumberFilter(numberFormatter))
        // The text set in XML is formatted once before the watcher is attached; because this is
        // the formatter's first run, the cursor also moves to the end.
        watcher.afterTextChanged(text!!)
        addTextChangedListener(watcher)
    }

    /**
     * Its width is measured in onLayout, so setSuffix requests a layout to update the reserved
     * space.
     */
    private var suffix = MeasurementSystem.SI.lengthUnit.label

    fun setSuffix(suffix: String) {
        this.suffix = suffix
        requestLayout()
    }

    private var suffixWidth = 0f
    private var suffixPadding = 0

    /**
     * Text stops before the suffix; for example, paddingRight 16, suffixPadding 8 and suffixWidth
     * 20.5 give 44 after truncation.
     */
    override fun getCompoundPaddingRight(): Int {
        return (paddingRight + this.suffixPadding + suffixWidth).toInt()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        suffixWidth = paint.measureText(suffix)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val savedScrollX = scrollX

        canvas.save()
        // x = scrollX + view width − paddingRight − suffixWidth, so the suffix ends at the inner
        // edge of the right padding and follows horizontal scrolling, with suffixPadding left as a
        // gap between text and suffix.
        canvas.translate(
            savedScrollX + right - left - paddingRight - suffixWidth,
            0f
        )
        canvas.drawText(suffix, 0, suffix.length, 0f, baseline.toFloat(), paint)
        canvas.restore()
    }

    val number: Number?
        get() = numberFormatter.getNumber(text)

    private fun setSuffixPadding(mSuffixPadding: Int) {
        this.suffixPadding = mSuffixPadding
        requestLayout()
    }

    private val numberFormatter: NumberFormatter

    private class NumberTextWatcher(
        private val numberFormatter: NumberFormatter,
        private val editText: EditText
    ) : TextWatcher {
        /**
         * formatEditText calls setText, which fires afterTextChanged again; this flag stops that
         * nested call from formatting a second time.
         */
        private var isInAfterTextChanged = false

        override fun beforeTextChanged(
            sequence: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            if (!isInAfterTextChanged &&
                !TextUtils.isEmpty(editable) &&
                numberFormatter.canFormat(editable)
            ) {
                isInAfterTextChanged = true
                numberFormatter.formatEditText(editText, editable)
                isInAfterTextChanged = false
            }
        }
    }

    private class NumberFilter(private val numberFormatter: NumberFormatter) : InputFilter {

        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Returning "" discards inserted text that ends in a non-digit, and null keeps it
            // unchanged; deletions pass, since their source is empty and canFormat accepts empty
            // input.
            return if (source != null && !numberFormatter.canFormat(source)) "" else null
        }
    }

    private class NumberFormatter(locale: Locale) {

        /**
         * Only the first format moves the cursor to the end; later ones keep it at the same place
         * relative to the digits.
         */
        private var firstFormat = true
        private val decimalFormat: NumberFormat
        private val groupingSeparator: String
        private val decimalSeparator: String

        init {
            val decimalFormatSymbols = DecimalFormatSymbols(locale)
            decimalFormat = NumberFormat.getInstance(locale)
            groupingSeparator = decimalFormatSymbols.groupingSeparator.toString()
            decimalSeparator = decimalFormatSymbols.decimalSeparator.toString()
        }

        fun formatEditText(editText: EditText, editable: Editable?) {
            Timber.i("NumberFormatter $editable")
            try {
                val length = editText.text.length
                val number = decimalFormat.parse(plainText(editable))
                val selectionStart = editText.selectionStart

                editText.setText(decimalFormat.format(number))

                if (this.firstFormat) {
                    this.firstFormat = false
                    editText.setSelection(editText.text.length)
                } else {
                    // The cursor moves by the change in length, clamped to the text; for example,
                    // in Locale.US typing a fifth digit gives "12345" (length 5, cursor 5), which
                    // is reformatted to "12,345" (length 6), so the cursor goes to 6.
                    editText.setSelection(
                        ((selectionStart + (Math.max(editText.text.length, 0) - length)).coerceAtLeast(
                            0
                        )).coerceAtMost(editText.text.length)
                    )
                }
            } catch (e: Exception) {
                Timber.e(e)
            }

        }

        fun canFormat(value: CharSequence): Boolean {
            // Only the last character is checked, and an empty value counts as formattable.
            return value.lastOrNull()?.toString()?.let { TextUtils.isDigitsOnly(it) } ?: true
        }

        fun plainText(editable: Editable?): String {
            // Grouping separators are removed before "." is mapped to the locale's decimal
            // separator, so in Locale.GERMANY "1.234" becomes "1234", while in Locale.US "1,234.5"
            // becomes "1234.5".
            return editable.toString()
                .replace(groupingSeparator, "")
                .replace(".", decimalSeparator)
        }

        fun getNumber(editable: Editable?) : Number? = try {
            decimalFormat.parse(plainText(editable))
        } catch (e: Exception) {
            null
        }
    }
}
