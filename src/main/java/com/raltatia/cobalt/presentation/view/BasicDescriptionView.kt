/*
 * Shows a title, an optional description, an icon and an action icon, with content taken from XML
 * attributes, setter calls or a BasicDescriptionItem. Every path ends in bindView, which pushes
 * the stored fields to the child views. It also hands the alert, the URI and the stored click
 * listener to bindAction. Values changed through the public fields show only after the next
 * bindView, which runs on onFinishInflate, setText, setDescription and setItem.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.RestrictTo
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat

import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.BasicDescriptionItem
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.IconStyle
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.bindAction
import com.raltatia.cobalt.presentation.view.ext.bindIcon
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

open class BasicDescriptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = R.attr.basicViewStyle
) : ConstraintLayout(context, attrs, defStyleAttr), ComponentView<BasicDescriptionItem> {

    var text: CharSequence? = null
    var description: CharSequence? = null
    var iconUri: String? = null
    /**
     * Zero when no icon is set, both by default and when the XML has no android:icon; bindIcon
     * receives it together with iconUri and iconStyle.
     */
    var iconResId: Int? = 0
    var iconStyle: IconStyle? = null
    var uri: String? = null

    var modifier: BasicItem.Modifier? = null
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    var alert: Alert? = null
    private var basicItem: BasicDescriptionItem? = null
    /**
     * Stored so bindView can pass it to bindAction; setting a listener does not rebind, so it
     * reaches bindAction only on the next bindView.
     */
    private var onViewClickListener: OnClickListener? = null

    /**
     * @suppress
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    var state: BasicItem.State? = null

    /** @suppress */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    interface AnalyticsCallback

    /**
     * @suppress
     */
    // Always reads as null; assigned values are ignored.
    @get:RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    var analyticsCallback: AnalyticsCallback?
        get() = null
        set(value) = Unit

    /**
     * The TextView with the title
     */
    val textView: TextView by bind(android.R.id.text1)

    /**
     * The ImageView with the icon
     */
    val iconView: ImageView by bind(android.R.id.icon)

    /**
     * The TextView with the description
     */
    val descriptionView: TextView by bind(android.R.id.text2)

    val infoIconView: ImageView by bind(android.R.id.icon2)

    init {
        // Attributes not set in XML come from the theme style named by defStyleAttr, which is
        // basicViewStyle by default.
        val array = context.obtainStyledAttributes(attrs, R.styleable.BasicView, defStyleAttr, 0)
        text = array.getString(R.styleable.BasicView_android_text)
        description = array.getString(R.styleable.BasicView_description)
        iconResId = array.getResourceId(R.styleable.BasicView_android_icon, 0)
        uri = array.getString(R.styleable.BasicView_uri)
        // Inflated after the text values are read but before initIconTint, which needs iconView
        // from this layout.
        View.inflate(context, R.layout.view_basic_description, this)
        initIconTint(array)
        // Recycled last because initIconTint still reads the drawableTint color list from the
        // array.
        array.recycle()
    }

    /**
     * Register a callback to be invoked when this view is clicked
     */
    override fun setOnClickListener(callback: OnClickListener?) {
        super.setOnClickListener(callback)
        onViewClickListener = callback
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Applies the values read in init once the view has finished inflating.
        bindView()
    }

    /**
     * Set the text, using a string resource identifier.
     */
    fun setText(@StringRes resId: Int) {
        setText(context.getString(resId))
    }

    /**
     * Set the text
     */
    fun setText(text: String) {
        // Rebinds every child, not only the title, so pending field changes also appear.
        this.text = text
        bindView()
    }

    /**
     * Set the description text, using a string resource identifier.
     */
    fun setDescription(@StringRes resId: Int) {
        setDescription(context.getString(resId))
    }

    /**
     * Set the description text
     */
    fun setDescription(description: String) {
        this.description = description
        bindView()
    }

    /**
     * Set the content based on [item]
     */
    override fun setItem(item: BasicDescriptionItem) {
        // Replaces every content field, so values from XML or earlier setters are lost, then
        // rebinds once.
        basicItem = item
        text = item.title
        description = item.description
        iconUri = item.iconUrl
        iconResId = item.iconResId
        iconStyle = item.iconStyle
        uri = item.url
        alert = item.alert
        bindView()
    }

    fun bindView() {
        textView.setTextOrHide(text)
        descriptionView.setTextOrHide(description)
        bindAction(
            alert = alert,
            uri = uri,
            clickListener = onViewClickListener,
            actionIcon = infoIconView
        )
        bindIcon(iconView, iconResId, iconUri, iconStyle)
    }

    private fun initIconTint(array: TypedArray) {
        val iconTint = array.getColorStateList(R.styleable.BasicView_drawableTint)
        iconTint?.let {
            // Tint is applied only when drawableTint is present; otherwise the tint on iconView is
            // left unchanged.
            ImageViewCompat.setImageTintList(iconView, iconTint)
        }
    }
}
