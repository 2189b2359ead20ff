/*
 * Shows a title and an icon that come from XML attributes or from a HeaderItem. The constructor
 * only reads android:title and android:drawable into fields. onFinishInflate then applies them
 * once the child views can be bound. setItem later overwrites the title and passes the image to
 * bindIllustration.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.HeaderItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.bindIllustration
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

/**
 * Displays a small title and an icon.
 */
class HeaderView : LinearLayout, ComponentView<HeaderItem> {

    private val titleView: TextView by bind(android.R.id.title)
    private val imageView: ImageView by bind(android.R.id.icon)

    private var title: CharSequence? = null

    @DrawableRes
    private var imageResId: Int = 0

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        inflate(context, R.layout.view_header, this)

        orientation = VERTICAL

        // The styled attributes are recycled right after reading; a missing drawable attribute
        // yields 0.
        with(context.obtainStyledAttributes(set, R.styleable.HeaderView, 0, 0)) {
            title = getString(R.styleable.HeaderView_android_title)
            imageResId = getResourceId(R.styleable.HeaderView_android_drawable, 0)

            recycle()
        }
    }

    /**
     * Applies the values read from attributes once inflation from XML has finished.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        bindView()
    }

    override fun setItem(item: HeaderItem) {
        setTitle(item.title)
        bindIllustration(imageView, item.illustrationResId, item.illustrationUrl)
    }

    fun setTitle(title: CharSequence?) {
        this.title = title

        titleView.setTextOrHide(title)
    }

    fun setImageResId(@DrawableRes imageResId: Int) {
        this.imageResId = imageResId

        // 0 stands for no resource here, so the current image is left as it is rather than
        // cleared.
        if (imageResId != 0) {
            imageView.setImageResource(imageResId)
        }
    }

    private fun bindView() {
        setTitle(title)
        setImageResId(imageResId)
    }
}
