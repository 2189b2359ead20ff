/*
 * Header for a car summary that adds a rating, a rentals count and an optional add-photo
 * placeholder to BaseCarSummaryView. Values come from XML attributes in init or from a
 * CarSummaryHeaderItem in setItem. rating and rentalsCount are also kept in fields so bindView can
 * push them to the text views again.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.CarSummaryHeaderItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.strings.R.plurals

class CarSummaryHeaderView(context: Context, attrs: AttributeSet?) :
    BaseCarSummaryView(context, attrs), ComponentView<CarSummaryHeaderItem> {

    private var rating: Float? = null
    private var rentalsCount: Int? = null
    private var showAddPhotoPlaceholder = false

    private val ratingView: TextView by bind(R.id.generic_rating)
    private val rentalCountView: TextView by bind(R.id.rentals_count)

    init {
        View.inflate(context, R.layout.view_car_summary_header, this)
        context.obtainStyledAttributes(attrs, R.styleable.CarSummaryHeaderView, 0, 0)
            .run {
                setTitle(getString(R.styleable.CarSummaryHeaderView_android_title))
                setPlateNumber(getString(R.styleable.CarSummaryHeaderView_plateNumber))
                setPhoto(getString(R.styleable.CarSummaryHeaderView_photoUrl))
                rating = getFloat(R.styleable.CarSummaryHeaderView_rating, 0f)
                rentalsCount = getInt(R.styleable.CarSummaryHeaderView_rentalsCount, 0)
                // This is read after the setPhoto call above, so the placeholder branch in
                // setPhoto cannot fire during init.
                showAddPhotoPlaceholder =
                    getBoolean(R.styleable.CarSummaryHeaderView_showAddPhotoPlaceholder, false)
                recycle()
            }
    }

    override fun setItem(item: CarSummaryHeaderItem) {
        setTitle(item.title)
        setSubtitle(item.subtitle)
        setPlateNumber(item.plateNumber)
        setPhoto(item.photoUrl)
        setRating(item.stats?.ratingsAverage)
        // With null stats the rating is set to null, but the rentals count keeps its previous
        // text, because setRentalsCount skips null.
        setRentalsCount(item.stats?.endedRentalsCount)
    }

    override fun setPhoto(url: String?) {
        // photoUrl is read before super.setPhoto(url) runs, so the placeholder depends on the
        // value held before this call, not on url.
        if (photoUrl == null && showAddPhotoPlaceholder) {
            imageView.setImageResource(R.drawable.placeholder_photo_uploader)
        }

        super.setPhoto(url)
    }

    override fun bindView() {
        super.bindView()

        setRating(rating)
        setRentalsCount(rentalsCount)
    }

    fun setImageOnClickListener(listener: OnClickListener) {
        // This turns the placeholder on and applies the current photo again, so a car with a null
        // photoUrl gets the placeholder right away.
        showAddPhotoPlaceholder = true
        setPhoto(photoUrl)

        imageView.isClickable = true
        imageView.setOnClickListener(listener)
    }

    fun setRating(rating: Float?) {
        this.rating = rating
        ratingView.setTextOrHide(rating?.toString())
    }

    fun setRentalsCount(rentalsCount: Int?) {
        this.rentalsCount = rentalsCount
        // A null count leaves the old text in place. For 3, the plural form for quantity 3 is
        // chosen and 3 is also passed as its format argument.
        rentalsCount?.apply {
            rentalCountView.text =
                resources.getQuantityString(plurals.rental_nb_rentals, this, this)
        }
    }
}
