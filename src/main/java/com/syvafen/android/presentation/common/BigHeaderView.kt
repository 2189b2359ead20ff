/*
 * A ConstraintLayout header that inflates a title, subtitle, image and Lottie animation, taking
 * initial title, subtitle and drawable from XML attributes. Each setter stores its value in a
 * field and updates the child view at once, and bindView replays all stored fields when the view
 * is attached. setItem turns the item's image and animation names into resource ids. The image and
 * the animation exclude each other, because showing one hides the other.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.RawRes
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.items.BigHeaderItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

class BigHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView by bind(R.id.title)
    private val subtitleView: TextView by bind(R.id.subtitle)
    private val imageView: ImageView by bind(R.id.image)
    private val animationView: LottieAnimationView by bind(R.id.animation)

    /**
     * Kept values are replayed by bindView on attach; a resource id of 0 means nothing to show.
     */
    private var title: CharSequence? = null
    private var subtitle: CharSequence? = null
    private var imageResId: Int = 0
    private var animationResId: Int = 0

    init {
        ConstraintLayout.inflate(context, R.layout.view_header_big_common, this)

        // Only title, subtitle and drawable come from XML, so animationResId stays 0 until
        // setAnimation or setItem sets it.
        val a = context.obtainStyledAttributes(attrs, R.styleable.BigHeaderView, defStyleAttr, 0)
        title = a.getString(R.styleable.BigHeaderView_android_title)
        subtitle = a.getString(R.styleable.BigHeaderView_android_subtitle)
        imageResId = a.getResourceId(R.styleable.BigHeaderView_android_drawable, 0)

        a.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        bindView()
    }

    fun setItem(item: BigHeaderItem?) {
        setTitle(item?.title)
        setSubtitle(item?.subtitle)
        bindImageName(item?.imageName)
        bindAnimationName(item?.animationName)
    }

    /**
     * Any name without a case, including null, maps to 0, which hides the image.
     */
    private fun bindImageName(imageName: String?) {
        setImage(when (imageName) {
            "channeling_header" -> R.drawable.il_channeling_header
            else -> 0
        })
    }

    private fun bindAnimationName(animationName: String?) {
        setAnimation(when (animationName) {
            // NOTE: Put animation resIds here
            "trip_started" -> R.raw.trip_started
            else -> 0
        })
    }

    fun setTitle(text: CharSequence?) {
        title = text
        titleView.setTextOrHide(text)
    }

    fun setSubtitle(text: CharSequence?) {
        subtitle = text
        subtitleView.setTextOrHide(text)
    }

    fun setImage(@DrawableRes imageResId: Int) {
        this.imageResId = imageResId
        // A nonzero id also hides the animation, while 0 hides only the image and leaves the
        // animation as it is.
        if (imageResId != 0) {
            imageView.setImageResource(imageResId)
            imageView.visibility = View.VISIBLE
            animationView.visibility = View.GONE
        } else {
            imageView.visibility = View.GONE
        }
    }

    fun setAnimation(@RawRes animationResId: Int) {
        this.animationResId = animationResId
        if (animationResId != 0) {
            animationView.setAnimation(animationResId)
            animationView.visibility = View.VISIBLE
            imageView.visibility = View.GONE
        } else {
            animationView.visibility = View.GONE
        }
    }

    /**
     * Animation is applied after image, so when both ids are nonzero the animation ends up
     * visible.
     */
    private fun bindView() {
        setTitle(title)
        setSubtitle(subtitle)
        setImage(imageResId)
        setAnimation(animationResId)
    }

}
