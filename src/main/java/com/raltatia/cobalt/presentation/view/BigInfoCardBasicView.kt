package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.BasicBigInfoCard
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.loadUrlOrHide
import com.squareup.picasso.Picasso

/**
 * [BigInfoCardView] for [BasicBigInfoCard]s.
 */
class BigInfoCardBasicView(context: Context, set: AttributeSet?) : BigInfoCardView<BasicBigInfoCard>(context, set) {

    init {
        View.inflate(context, R.layout.view_big_info_card_basic, this)
    }

    /**
     * Image view bound.
     */
    private val imageViewLazy = bind<ImageView>(R.id.image)
    /**
     * The layout inflated in init must contain an ImageView with id image, because setItem reads
     * it.
     */
    private val imageView by imageViewLazy

    /**
     * Binds item data and callback to current view.
     *
     * @param item data item to be displayed by this view.
     * @param listener callback for click interactions to be provided by
     * the enclosing container/adapter.
     */
    override fun setItem(item: BasicBigInfoCard, listener: BigInfoCardViewClickListener?) {
        super.setItem(item, listener)

        // A resource id takes precedence; the URL is only considered when illustrationResId is
        // null.
        val resourceId = item.illustrationResId
        if (resourceId != null) {
            imageView.setImageResource(resourceId)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        } else {
            val url = item.illustrationUrl
            // With no resource id and a null or blank URL, the image is cleared and its scale
            // type is left as a previous bind set it.
            if (url != null && url.isNotBlank()) {
                imageView.loadUrlOrHide(url)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                Picasso.get().cancelRequest(imageView)
                imageView.setImageDrawable(null)
            }
        }
    }
}
