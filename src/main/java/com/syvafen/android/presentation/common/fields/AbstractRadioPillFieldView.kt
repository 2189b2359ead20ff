/*
 * Builds a form field from a title and a Material chip group, inflating one chip per choice from
 * the layout a subclass supplies. addChipChoice tags each chip with its name and value, checks it
 * if the choice is selected, and records it in valueViewMap by value. In single-selection mode
 * every chip gets equal side padding, sized so that three of the widest labels fill the group's
 * width. That padding is computed once, from the group's measured width, and cached in
 * chipPadding.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Choice
import com.raltatia.cobalt.presentation.view.ChipGroupItemView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

@SuppressLint("ViewConstructor")
abstract class AbstractRadioPillFieldView(
    context: Context,
    val singleSelection: Boolean = false
) : LinearLayout(
    context,
    null,
    0
) {

    var titleView: TextView
    var chipGroup: ChipGroup
    // -1f means the padding has not been computed yet
    private var chipPadding: Float = -1f
    protected val valueViewMap: HashMap<String, Chip> = hashMapOf()

    init {
      View.inflate(context, R.layout.view_form_radio_pill, this)
        orientation = VERTICAL
        titleView = ViewCompat.requireViewById(this, android.R.id.title)
        chipGroup = ViewCompat.requireViewById(this, R.id.form_radio_pill_chip_group)
        chipGroup.isSingleSelection = singleSelection
    }

    fun addChipChoice(name: String?, choices: List<Choice>?, inflater: LayoutInflater, listener: CompoundButton.OnCheckedChangeListener? = null) {
        choices?.forEach { choice ->
            val chip =
                inflater.inflate(chipLayout, chipGroup, false) as Chip
            chip.text = choice.label
            choice.iconUrl?.let {
                ChipGroupItemView.loadDrawable(
                    chip,
                    it
                )
            }
            // Combines the field name and choice value, for example "size:m". A null name yields
            // "null:m".
            chip.tag = "$name:${choice.value}"
            chip.setTag(R.id.form_radio_pill_chip_value, choice.value)
            chip.setOnCheckedChangeListener(listener)
            chip.isChecked = choice.selected

            if (singleSelection) {
                val padding = getChipHorizontalPadding(choices, chip)
                chip.chipStartPadding = padding
                chip.chipEndPadding = padding
            }

            chipGroup.addView(chip)
            if (singleSelection && choice.selected) {
                chip.isChecked = true
            }
            // Choices with a null value are shown but not mapped, and a repeated value replaces
            // the earlier chip.
            choice.value?.let { valueViewMap[it] = chip }
        }
    }

    private fun getChipHorizontalPadding(
        choices: List<Choice>?,
        chip: Chip
    ) : Float {

        return if (chipPadding != -1f) {
            chipPadding
        } else {
            // Labels are measured with a plain TextView's default text size, not the chip's own
            // text size.
            val textPaint = Paint().apply {
                textSize = TextView(context).textSize
            }

            var longestText = 0f
            choices?.forEach {
                val length = textPaint.measureText(it.label)
                if (length > longestText) {
                    longestText = length
                }
            }

            val totalChipLength =
                chipGroup.chipSpacingHorizontal * 2 +
                    chip.textEndPadding * 2 * 3 +
                    longestText * 3 +
                    chip.chipStrokeWidth * 2 * 3

            // Before layout the group's width is 0, so the chip keeps its own padding and nothing
            // is cached, which lets a later call compute the value.
            if (chipGroup.measuredWidth == 0) {
                return chip.chipStartPadding
            }
            // Spreads the spare width over the six side paddings of three chips. For width 900,
            // spacing 8, textEndPadding 4, longest label 100 and stroke 1, the total is 16 + 24 +
            // 300 + 6 = 346, giving (900 - 346) / 6 ≈ 92.3.
            chipPadding = (chipGroup.measuredWidth - totalChipLength)/6

            chipPadding
        }

    }

    @get:LayoutRes
    abstract val chipLayout: Int

    fun clearCheck() {
        chipGroup.clearCheck()
    }

    companion object

}
