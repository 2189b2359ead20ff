/*
 * A full-width, vertically stacked header view that inflates its own layout into itself and shows
 * a section title with a progress count formatted into a string resource.
 */
package com.syvafen.android.presentation.car.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.bind

class CarPhotosUploaderHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {
    private val headerTextView by bind<TextView>(R.id.car_photo_header)

    init {
        View.inflate(context, R.layout.car_photos_uploader_header, this)

        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * The two numbers are joined as "header/total" before formatting, so setHeader(2, 5) passes
     * "2/5" into the string; no range check is made, so header may exceed total.
     */
    fun setHeader(header: Int, total: Int) {
        headerTextView.text = context.getString(R.string.dashboard_car_photos_section_header, "$header/$total")
    }
}
