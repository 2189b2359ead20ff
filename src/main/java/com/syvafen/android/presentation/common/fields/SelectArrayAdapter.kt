/*
 * Supplies Choice items to a SpinnerTextView and chooses what each position displays. The closed
 * field shows a choice's label, or its prefix when the label is null. The drop-down rows show
 * labels, while getItemLabel prefers the prefix.
 */
package com.syvafen.android.presentation.common.fields

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Choice
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.presentation.common.SpinnerTextView

/**
 * Adapter with Prefix
 */
class SelectArrayAdapter(
    context: Context,
    resource: Int,
    private val list: List<Choice>,
    private val field: Field?,
) : ArrayAdapter<Choice>(context, resource, list), SpinnerTextView.SpinnerTextViewAdapter {

    init {
        setDropDownViewResource(R.layout.view_select_item_drop_down)
    }

    override fun getCount(): Int = list.size

    override fun getItemLabel(item: Any): CharSequence? {
        val choice = item as? Choice
        // Prefix wins here, e.g. prefix "+33" with label "France" yields "+33"; anything that is
        // not a Choice yields null.
        return choice?.prefix ?: choice?.label
    }

    override fun isEnabled(position: Int): Boolean {
        // Every non-negative position is reported enabled, including position 0.
        return position > -1
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(
            position,
            convertView,
            parent
        ) as TextView

        val choice = getItem(position)
        view.text = choice?.label
        // Row 0 is drawn disabled and rows 1 and up enabled, e.g. position 0 appears greyed and
        // position 2 does not.
        view.isEnabled = position > 0
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        val choice = getItem(position)
        view.text = choice?.label ?: choice?.prefix
        // The tag joins field name and choice value, e.g. field "color" with value "red" gives
        // "color:red", and a null field gives "null:red".
        view.tag = "${field?.name}:${choice?.value}"
        return view
    }
}
