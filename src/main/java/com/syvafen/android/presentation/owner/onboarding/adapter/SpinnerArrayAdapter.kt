/*
 * Adapts a list of estimator items for SpinnerTextView. ArrayAdapter inflates and recycles the row
 * views. The closed view and the drop-down view then both replace ArrayAdapter's default toString
 * text with the label that getItemLabel chooses for the item's type.
 */
package com.syvafen.android.presentation.owner.onboarding.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.syvafen.android.data.model.estimator.Brand
import com.syvafen.android.data.model.estimator.City
import com.syvafen.android.data.model.estimator.Mileage
import com.syvafen.android.data.model.estimator.Model
import com.syvafen.android.data.model.estimator.Year
import com.syvafen.android.presentation.common.SpinnerTextView

class SpinnerArrayAdapter<T>(context: Context, resource: Int, objects: List<T>) : ArrayAdapter<T>(context, resource, objects), SpinnerTextView.SpinnerTextViewAdapter {

    /**
     * The cast holds only when resource inflates a bare TextView, because ArrayAdapter is given no
     * text view id to look up inside a larger row layout.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): TextView {
        return (super.getView(position, convertView, parent) as TextView).apply {
            text = getItemLabel(position)
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): TextView {
        return (super.getDropDownView(position, convertView, parent) as TextView).apply {
            text = getItemLabel(position)
        }
    }

    private fun getItemLabel(position: Int): CharSequence? {
        return getItem(position)?.let { getItemLabel(it) }
    }

    /**
     * Public so SpinnerTextView can label any item by its type. Mileage shows its value and Year
     * its displayYear. Any other type yields null, which leaves the row blank.
     */
    override fun getItemLabel(o: Any): CharSequence? {
        return when (o) {
            is Brand -> o.label
            is Model -> o.label
            is City -> o.label
            is Mileage -> o.value
            is Year -> o.displayYear
            else -> null
        }
    }

}
