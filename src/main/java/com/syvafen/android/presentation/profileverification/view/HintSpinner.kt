/*
 * Shows a hint as the spinner's first row without counting it as a choice. HintArrayAdapter puts
 * the hint item at row 0 and shifts the real objects down by one row. It also draws row 0 as hint
 * text. HintSpinner undoes the shift when its selection is read, so callers see indices into the
 * objects array. While performClick opens the popup, it reports raw adapter rows instead.
 */
package com.syvafen.android.presentation.profileverification.view

import android.content.Context
import androidx.appcompat.widget.AppCompatSpinner
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class HintSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatSpinner(context, attrs, defStyleAttr) {

    // The popups read the position to highlight, which is the adapter row.
    private var isShowingPopup = false

    /**
     * With objects [A, B], the rows are hint 0, A 1 and B 2. Selecting B returns 1, its index in
     * objects, and the hint returns -1. While the popup opens, the raw row is returned unchanged.
     */
    override fun getSelectedItemPosition(): Int {
        return super.getSelectedItemPosition() - if (isShowingPopup) 0 else 1
    }

    // The chosen item, read at its adapter row; the hint reads as nothing chosen.
    override fun getSelectedItem(): Any? {
        val position = super.getSelectedItemPosition()
        return if (position > 0) adapter?.getItem(position) else null
    }

    /**
     * The flag is only true during the call that opens the popup, and finally clears it even if
     * that call throws.
     */
    override fun performClick(): Boolean {
        isShowingPopup = true
        try {
            return super.performClick()
        } finally {
            isShowingPopup = false
        }
    }

    class HintArrayAdapter<T>(context: Context, textViewResourceId: Int,
                              dropDownViewResource: Int, private val objects: Array<T>, private val hintItem: T?)
        : ArrayAdapter<T>(context, textViewResourceId, objects) {

        init {
            setDropDownViewResource(dropDownViewResource)
        }

        /**
         * The extra row is the hint at position 0.
         */
        override fun getCount(): Int = super.getCount() + 1

        override fun getItem(position: Int): T {
            // Every other row maps to the object one index earlier.
            return if (position == 0) hintItem as T else super.getItem(position - 1)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            bind(position, view)
            return view
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getDropDownView(position, convertView, parent)
            bind(position, view)
            return view
        }

        // Bind TextView as hint
        private fun bind(position: Int, view: View) {
            // Moving the text into the hint makes row 0 render in the hint style, both in the
            // closed spinner and in the dropdown.
            if (position == 0 && view is TextView) {
                view.hint = view.text
                view.text = null
            }
        }
    }
}
