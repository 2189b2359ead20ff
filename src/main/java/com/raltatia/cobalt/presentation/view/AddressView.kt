/*
 * Shows a location row with a title, a description, a leading icon and an action icon, set from
 * XML attributes or from an AddressItem. Values are first stored in fields and only pushed to the
 * child views by bindView. bindView runs on attach, after setItem once the view has been laid out,
 * and on each setText or setDescription call. It also chooses the click behaviour in priority
 * order: open the geo URL, show the alert dialog, or fall back to the listener given to
 * setOnClickListener.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.widget.ImageViewCompat
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.AddressActions
import com.raltatia.cobalt.model.AddressItem
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.loadUrlRoundOrHide
import com.raltatia.cobalt.utils.URLUtils
import com.raltatia.router.Router

/**
 * A view that shows the address of an object.
 *
 * When clicked, it opens the geo URL [uri] built from the item's coordinates through the Router.
 */
internal open class AddressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.addressViewStyle
) : ConstraintLayout(context, attrs, defStyle), ComponentView<AddressItem> {

    /**
     * Geo URL generated from the item's latitude and longitude to show the address on a Map
     */
    private var uri: String? = null

    /**
     * Vehicle title
     */
    private var carTitle: String? = null

    /**
     * Alert shown on click when there is no [uri]
     */
    private var alert: Alert? = null

    /**
     * Optional listener that will be set to the view if there is neither [uri] nor [alert]
     */
    private var onViewClickListener: OnClickListener? = null

    private val textView: TextView by bind(android.R.id.text1)

    private val iconView: ImageView by bind(android.R.id.icon)

    private val descriptionView: TextView by bind(android.R.id.text2)

    private val actionIconView: ImageView by bind(android.R.id.icon2)

    /**
     * The main text for the location.
     */
    private var text: CharSequence? = null
    private var description: CharSequence? = null
    private var iconUrl: String? = null
    /**
     * setItem never clears this, so while it is set an item's iconUrl has no visible effect.
     */
    private var iconDrawable: Drawable? = null
    private var iconTint: ColorStateList? = null
    private var actionIconUrl: String? = null
    private var actionDrawable: Drawable? = null
    private var item: AddressItem? = null

    init {
        // Inflates into this layout so the android.R.id children exist before bindView looks them
        // up.
        View.inflate(context, R.layout.view_address, this)

        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.AddressView,
            defStyle,
            0
        )

        text = ta.getString(R.styleable.AddressView_android_title)
        description = ta.getString(R.styleable.AddressView_android_hint)

        carTitle = ta.getString(R.styleable.AddressView_carTitle)

        iconUrl = ta.getString(R.styleable.AddressView_iconUrl)
        iconDrawable = ta.getDrawable(R.styleable.AddressView_iconDrawable)
        iconTint = ta.getColorStateList(R.styleable.AddressView_iconDrawableTint)

        actionIconUrl = ta.getString(R.styleable.AddressView_actionIconUrl)
        actionDrawable = ta.getDrawable(R.styleable.AddressView_actionDrawable)

        ta.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindView()
    }

    override fun setItem(item: AddressItem) {
        this.item = item
        // Both coordinates are needed; with either one missing, uri becomes null and a click falls
        // through to the alert or fallback listener.
        this.uri = if (item.latitude != null && item.longitude != null) {
            URLUtils.getGeoUrl(
                latitude = item.latitude!!,
                longitude = item.longitude!!,
                carTitle = item.carTitle
            )
        } else {
            null
        }
        this.text = item.title
        this.description = item.hint
        this.iconUrl = item.iconUrl
        this.actionIconUrl = item.actionIconUrl
        // Before the first layout the fields are only stored, and onAttachedToWindow binds them
        // later.
        if (ViewCompat.isLaidOut(this)) {
            bindView()
        }
    }

    /**
     * Sets the specified listener and keeps it as the fallback listener used by [bindView].
     */
    override fun setOnClickListener(l: OnClickListener?) {
        // The wrapper is stored rather than applied for good, because bindView replaces the real
        // listener whenever a geo URL or alert is available.
        val extraListener = OnClickListener { v ->
            l?.onClick(v)
        }
        super.setOnClickListener(extraListener)
        onViewClickListener = extraListener
    }

    fun setText(text: String?) {
        this.text = text
        bindView()
    }

    fun setDescription(description: String?) {
        this.description = description
        bindView()
    }

    private fun bindView() {
        bindTextView(text, textView)
        bindTextView(description, descriptionView)

        // If the URI is present, the whole view should be clickable. If not, maybe there is
        // an alert. If not either, use the optional onViewClickListener if present.
        (getUriClickListener(uri)
            ?: getAlertClickListener(alert)
            ?: onViewClickListener)
            .let { clickListener ->
                super.setOnClickListener(clickListener)
            }

        // A drawable from the attributes wins over any URL and is tinted only if a tint was given.
        if (iconDrawable == null) {
            iconView.loadUrlRoundOrHide(iconUrl)
        } else {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(iconDrawable)
            iconTint?.let { ImageViewCompat.setImageTintList(iconView, it) }
        }

        // Unlike the leading icon, the action icon's visibility is not set here when a drawable is
        // given.
        if (actionDrawable == null) {
            actionIconView.loadUrlRoundOrHide(actionIconUrl)
        } else {
            actionIconView.setImageDrawable(actionDrawable)
        }
    }

    private fun getAlertClickListener(alert: Alert?): OnClickListener? {
        if (alert == null) {
            return null
        }

        return OnClickListener {
            // One callback serves both buttons; it receives that button's URL and opens it only
            // when non-null, so a button without a URL opens nothing.
            val onClickListener = object : AlertDialogBuilder.ActionCallBack {
                override fun onClick(url: String?) {
                    url?.let { Router.open(context, it) }
                }
            }
            AlertDialogBuilder.getAlertDialog(
                alert = alert,
                context = context,
                positiveCallBack = onClickListener,
                negativeCallBack = onClickListener
            ).show()
        }
    }

    private fun getUriClickListener(uri: String?): OnClickListener? {
        // Blank counts as absent as well as null, e.g. "  " yields null and bindView moves on to
        // the alert.
        if (uri.isNullOrBlank()) {
            return null
        }

        return OnClickListener {
            Router.open(context, uri)
        }
    }

    private fun bindTextView(value: CharSequence?, view: TextView) {
        view.text = value
        // Null and empty text hide the view with GONE, so it takes no space in the layout.
        view.isGone = TextUtils.isEmpty(value)
    }

    var addressActions: AddressActions?
        get() = null
        set(value) {}
}
