/*
 * Base layout for a car summary showing a photo, a title, a subtitle and a plate number. Each
 * setter stores its value in a field and then pushes it to its view, through setTextOrHide for
 * text or Picasso for the photo. onAttachedToWindow calls bindView to push the stored title, plate
 * number and photo again. Subclasses can override bindView to bind their own data and setPhoto to
 * change how the image loads.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout

import com.raltatia.cobalt.R
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.squareup.picasso.Picasso

/**
 * @suppress
 */
abstract class BaseCarSummaryView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    protected val imageView: ImageView by bind(R.id.generic_image)
    private val titleView: TextView by bind(R.id.generic_title)
    private val subtitleView: TextView by bind(R.id.generic_subtitle)
    private val plateNumberView: TextView by bind(R.id.car_plate_number)
    val tagView: ComposeView by bind(R.id.car_tags)

    private var title: CharSequence? = null
    private var subtitle: CharSequence? = null
    private var plateNumber: CharSequence? = null
    /**
     * Protected so subclasses can read the last URL passed to setPhoto; it is stored even when
     * null.
     */
    protected var photoUrl: String? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindView()
    }

    /**
     * Set the title
     */
    fun setTitle(title: CharSequence?) {
        this.title = title
        titleView.setTextOrHide(this.title)
    }

    /**
     * Set the subtitle
     */
    fun setSubtitle(subtitle: CharSequence?) {
        this.subtitle = subtitle
        subtitleView.setTextOrHide(this.subtitle)
    }

    /**
     * Set the license plate
     */
    fun setPlateNumber(plateNumber: CharSequence?) {
        this.plateNumber = plateNumber
        plateNumberView.setTextOrHide(this.plateNumber)
    }

    /**
     * Set the photo url
     */
    open fun setPhoto(uri: String?) {
        this.photoUrl = uri
        // A null URL is stored but starts no load, so imageView keeps whatever image it already
        // shows.
        if (uri == null) return

        // Shows placeholder_photo_uploader while loading and placeholder_car if the load fails,
        // and noFade skips the fade-in.
        Picasso.get()
            .load(Uri.parse(this.photoUrl))
            .noFade()
            .transform(CircleTransform())
            .placeholder(R.drawable.placeholder_photo_uploader)
            .error(R.drawable.placeholder_car)
            .into(imageView)
    }

    /**
     * Allows to bind custom data
     */
    open fun bindView() {
        setTitle(title)
        setPlateNumber(plateNumber)
        setPhoto(photoUrl)
    }
}
