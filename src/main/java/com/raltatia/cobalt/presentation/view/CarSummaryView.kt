/*
 * Car summary view whose layout can be swapped through the android:layout attribute, with
 * view_car_summary as the fallback. It fills the title, plate number and photo from XML attributes
 * at creation, or from a CarSummaryItem in setItem.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.CarSummaryItem

open class CarSummaryView(context: Context, attrs: AttributeSet?) :
    BaseCarSummaryView(context, attrs), ComponentView<CarSummaryItem> {

    init {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.CarSummaryView
        ).run {
            // Inflation happens inside the attribute block because the layout id itself is read
            // from the attributes.
            View.inflate(
                context,
                getResourceId(
                    R.styleable.CarSummaryView_android_layout,
                    R.layout.view_car_summary
                ),
                this@CarSummaryView
            )
            setTitle(getString(R.styleable.CarSummaryView_android_title))
            setPlateNumber(getString(R.styleable.CarSummaryView_plateNumber))
            setPhoto(getString(R.styleable.CarSummaryView_photoUrl))
            // This returns the TypedArray, so nothing may read from it after this point.
            recycle()
        }
    }

    override fun setItem(item: CarSummaryItem) {
        setTitle(item.title)
        setSubtitle(item.subtitle)
        setPlateNumber(item.plateNumber)
        setPhoto(item.photoUrl)
    }
}
