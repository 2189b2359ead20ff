/*
 * A ConstraintLayout card that shows a car's title, plate number and photo, with initial values
 * taken from XML attributes. Each setter stores its value and updates its child view, and bindView
 * replays the stored values each time the view is attached. Picasso loads the photo from its URL
 * into the ImageView.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.items.CarSummaryItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.squareup.picasso.Picasso

class CarSummaryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView by bind(R.id.title)
    private val plateNumberView: TextView by bind(R.id.plateNumber)
    private val imageView: ImageView by bind(R.id.image)

    private var title: CharSequence? = null
    private var plateNumber: CharSequence? = null
    private var photoUrl: String? = null

    /**
     * Title, plate number and photo URL are only kept here; the child views get them in
     * onAttachedToWindow through bindView.
     */
    init {
        ConstraintLayout.inflate(context, R.layout.view_car_summary_common, this)

        val a = context.obtainStyledAttributes(attrs, R.styleable.CarSummaryViewCommon, defStyleAttr, 0)
        title = a.getString(R.styleable.CarSummaryViewCommon_android_title)
        plateNumber = a.getString(R.styleable.CarSummaryViewCommon_plateNumber)
        photoUrl = a.getString(R.styleable.CarSummaryViewCommon_photoUrl)

        a.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Because this runs on every attach, the photo request is made again each time.
        bindView()
    }

    fun bindItem(item: CarSummaryItem?) {
        setTitle(item?.title)
        setPlateNumber(item?.plateNumber)
        setPhoto(item?.photoUrl)
    }

    fun setTitle(text: CharSequence?) {
        title = text
        titleView.setTextOrHide(text)
    }

    fun setPlateNumber(text: CharSequence?) {
        plateNumber = text
        plateNumberView.setTextOrHide(text)
    }

    fun setPhoto(photoUrl: String?) {
        this.photoUrl = photoUrl
        // A null URL returns before loading, so the ImageView keeps whatever image it had before.
        if (this.photoUrl == null) return

        // The same placeholder shows while the image loads and stays if the load fails.
        Picasso.get()
                .load(Uri.parse(this.photoUrl))
                .placeholder(R.drawable.common_car_summary_placeholder)
                .error(R.drawable.common_car_summary_placeholder)
                .into(imageView)
    }

    private fun bindView() {
        setTitle(title)
        setPlateNumber(plateNumber)
        setPhoto(photoUrl)
    }

}
