/*
 * Shows a large header with a title, a subtitle and either a still image or a Lottie animation,
 * filled from XML attributes or from a BigHeaderItem. The constructor inflates the layout and only
 * stores the XML values in fields. Each setter stores its value and also updates its child view,
 * so bindView can replay every setter whenever the view is attached to a window. The image and the
 * animation share one slot: a nonzero resource for either one shows it and hides the other, while
 * zero hides only its own view.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.BigHeaderItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.getHeaderAnimationResId
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

/**
 * The BigHeaderView component is used to display important information like success or error message on a big scale.
 * It consists of a lottie animation or an image, the underlying title and a subtitle.
 */
class BigHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : ConstraintLayout(context, attrs), ComponentView<BigHeaderItem> {

    private val titleView: TextView by bind(R.id.generic_title)
    private val subtitleView: TextView by bind(R.id.generic_subtitle)
    private val imageView: ImageView by bind(R.id.generic_image)
    private val animationView: LottieAnimationView by bind(R.id.generic_animation)

    private var title: CharSequence? = null
    private var subtitle: CharSequence? = null
    @DrawableRes private var imageResId: Int = 0
    @RawRes private var animationResId: Int = 0

    init {
        inflate(context, R.layout.view_header_big, this)

        // The attributes read here are only kept in fields; they reach the child views when
        // bindView runs on attach.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BigHeaderView, 0, 0)
        title = typedArray.getString(R.styleable.BigHeaderView_android_title)
        subtitle = typedArray.getString(R.styleable.BigHeaderView_android_subtitle)
        imageResId = typedArray.getResourceId(R.styleable.BigHeaderView_android_drawable, 0)
        typedArray.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindView()
    }

    // region ComponentView implementation

    override fun setItem(item: BigHeaderItem) {
        setTitle(item.title)
        setSubtitle(item.subtitle)
        setImage(item.illustrationResId)

        // This runs after setImage, so a nonzero animation id wins over the illustration. If the
        // lookup gives zero, only the animation is hidden and whatever setImage showed stays
        // visible.
        this.setAnimation(getHeaderAnimationResId(item.animationName))
    }

    // endregion

    // region BigHeaderView custom setters/getters

    fun setTitle(value: CharSequence?) {
        title = value
        titleView.setTextOrHide(title)
    }

    fun setSubtitle(value: CharSequence?) {
        subtitle = value
        subtitleView.setTextOrHide(subtitle)
    }

    fun setImage(@DrawableRes value: Int) {
        imageResId = value
        if (imageResId != 0) {
            imageView.setImageResource(imageResId)
            imageView.visibility = View.VISIBLE
            animationView.visibility = View.GONE
        } else {
            imageView.visibility = View.GONE
        }
    }

    fun setAnimation(@RawRes value: Int) {
        animationResId = value
        if (animationResId != 0) {
            animationView.setAnimation(animationResId)
            animationView.visibility = View.VISIBLE
            imageView.visibility = View.GONE
        } else {
            animationView.visibility = View.GONE
        }
    }

    // endregion

    private fun bindView() {
        setTitle(title)
        setSubtitle(subtitle)
        // This uses the same order as setItem, so an animation id kept from an earlier call
        // overrides a nonzero image again on every attach.
        setImage(imageResId)
        setAnimation(animationResId)
    }
}
