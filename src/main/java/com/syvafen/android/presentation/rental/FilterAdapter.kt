/*
 * Adapts FilterValue items for a spinner: the closed view puts the label, lowercased in the
 * default locale, into one distance string resource, and each dropdown row puts the unchanged
 * label into a fuller one. The closed view keeps its TextView in the view tag, while the dropdown
 * inflates a new row for every call.
 */
package com.syvafen.android.presentation.rental

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.syvafen.android.R
import com.syvafen.android.data.model.filter.FilterValue

class FilterAdapter(context: Context, resource: Int, textViewResourceId: Int, list: MutableList<FilterValue>) :
        ArrayAdapter<FilterValue>(context, resource, textViewResourceId, list) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val filterValue = getItem(position)
        // The layout's root view is cast to TextView further down, so spinner_item must be a bare
        // TextView.
        val view: View = if (convertView != null) convertView else inflater.inflate(R.layout.spinner_item, parent, false)

        // A recycled view is handed back with the text it already has; text is written only when
        // the view is freshly inflated.
        if (convertView != null) {
            val textViewConvert = convertView.tag as TextView

            view.tag = textViewConvert
            return view
        } else {
            val textView: TextView = view as TextView
            textView.text = view.context.getString(R.string.rental_list_tool__distance_value, filterValue?.label?.lowercase(java.util.Locale.getDefault()))
            view.tag = textView
            return view
        }

    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val filterValue = getItem(position)
        // No recycling here: convertView is ignored, so every dropdown row is a new inflation.
        val view = inflater.inflate(R.layout.spinner_dropdown_item, parent, false) as TextView
        view.text = view.context.getString(R.string.rental_list_tool__distance_value_full, filterValue?.label)
        return view
    }
}
