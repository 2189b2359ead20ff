/*
 * Renders a promotional card with an illustration, a title and a description, filled first from
 * XML attributes and then, once setItem runs, from a BannerItem. setItem keeps the item, shows its
 * texts and installs a click listener. On each click, that listener first reports the click
 * through the bannerActions set by setComponentActions and then opens the item's URL with Router.
 * A click reaches bannerActions only if setComponentActions has run; otherwise trackClick does
 * nothing.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView

import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BannerActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.BannerItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.bindIllustration
import com.raltatia.router.Router

class BannerView(
    context: Context,
    attrs: AttributeSet?
) : CardView(context, attrs), ComponentView<BannerItem>, ComponentViewAnalyzable {

    private val illustrationView: ImageView by bind(R.id.illustration)
    private val textView: TextView by bind(android.R.id.text1)
    private val descriptionView: TextView by bind(android.R.id.text2)
    /**
     * Held so trackClick can pass the current item to bannerActions; it stays null until setItem
     * runs, and until then trackClick returns without doing anything.
     */
    private var bannerItem: BannerItem? = null
    var bannerActions: BannerActions? = null

    init {
        View.inflate(context, R.layout.view_banner, this)

        val array = context.obtainStyledAttributes(attrs, R.styleable.BannerView)
        // Falls back to the car listing illustration when the XML gives no android:src.
        val bannerIllustrationResId = array.getResourceId(
            R.styleable.BannerView_android_src,
            R.drawable.il_cobalt_character_in_front_of_car_listing
        )
        val bannerText = array.getString(R.styleable.BannerView_android_text)
        val bannerDescription = array.getString(R.styleable.BannerView_description)
        // Recycled only after every attribute has been read, since the TypedArray cannot be used
        // after recycle.
        array.recycle()

        illustrationView.setImageResource(bannerIllustrationResId)
        textView.text = bannerText
        descriptionView.text = bannerDescription
    }

    override fun setItem(item: BannerItem) {
        bannerItem = item
        setTitle(item.title)
        setSubtitle(item.subtitle)
        setUrl(item.url)
        bindIllustration(
            illustrationView,
            item.illustrationResId,
            item.illustrationUrl
        )
    }

    override fun trackClick() {
        val item = bannerItem ?: return
        // onClick runs now, on this call, and a ClickableAction callback runs right after it.
        val action: ActionType? = bannerActions?.onClick(item)
        (action as? ActionType.ClickableAction)?.callback?.invoke()
    }

    override fun setComponentActions(componentActions: ComponentActions) {
        bannerActions = componentActions.bannerActions
    }

    fun setTitle(title: String) {
        textView.text = title
    }

    fun setSubtitle(subtitle: String?) {
        descriptionView.text = subtitle
    }

    fun setIllustrationResId(@DrawableRes illustrationResId: Int) {
        illustrationView.setImageResource(illustrationResId)
    }

    fun setUrl(url: String) {
        // Each call replaces any earlier listener, so only the latest URL is opened; trackClick
        // runs before Router.open on every click.
        setOnClickListener {
            trackClick()
            Router.open(context, url)
        }
    }
}
