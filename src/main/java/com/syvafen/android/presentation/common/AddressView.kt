/*
 * Shows an address row on top of BasicItemView: a title, a hint and an icon, plus a geo URI and a
 * Picasso-loaded action icon when coordinates are known. Styled AddressViewCommon attributes set
 * the first values, and bindItem overwrites them from an AddressItem. Each click is reported to an
 * optional AnalyticsCallback before normal click handling runs.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.items.AddressItem
import com.syvafen.android.util.URLUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.squareup.picasso.Picasso

/**
 * Allow to display an address to the user
 */
open class AddressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.addressViewStyle)
    : BasicItemView(context, attrs, defStyleAttr) {

    private val actionIconView: ImageView by bind(android.R.id.icon2)
    private var actionIconUrl: String? = null
    private var carTitle: String? = null
    var addressAnalyticsCallback: AnalyticsCallback? = null

    init {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.AddressViewCommon, defStyleAttr, 0)
        text = styledAttrs.getString(R.styleable.AddressViewCommon_android_title)
        description = styledAttrs.getString(R.styleable.AddressViewCommon_android_hint)
        carTitle = styledAttrs.getString(R.styleable.AddressViewCommon_carTitle)
        iconUri = styledAttrs.getString(R.styleable.AddressViewCommon_iconUrl)
        actionIconUrl = styledAttrs.getString(R.styleable.AddressViewCommon_actionIconUrl)
        styledAttrs.recycle()
        // At inflation the action icon depends only on its attribute being non-empty, not on
        // coordinates.
        bindActionIconUri(actionIconUrl)
    }

    fun bindItem(addressItem: AddressItem) {
        uri = buildUri(addressItem)
        text = addressItem.title
        description = addressItem.hint
        iconUri = addressItem.iconUrl
        showInfoIcon = false
        // The action icon loads only when both coordinates are present. Otherwise, or when the
        // icon URL is empty, the view clears the icon.
        Picasso.get().cancelRequest(actionIconView)
        // The uri check is evaluated first, so a missing coordinate starts no load. The earlier
        // cancelRequest stops a load for a previous item from filling the icon after it is
        // cleared.
        if (uri == null || !bindActionIconUri(addressItem.actionIconUrl)) actionIconView.setImageDrawable(null)
    }

    private fun buildUri(item: AddressItem): String? {
        val latitude = item.latitude
        val longitude = item.longitude
        // Both coordinates are required. For example, latitude 48.8 with a null longitude yields
        // null.
        return if (latitude != null && longitude != null)
            URLUtils.getGeoUrl(latitude, longitude, item.carTitle)
        else
            null
    }

    /**
     * Returns whether a load was started, so bindItem can clear the icon itself when nothing will
     * fill it.
     */
    private fun bindActionIconUri(uri: String?): Boolean = if (!TextUtils.isEmpty(uri)) {
        Picasso.get().load(Uri.parse(uri)).into(actionIconView)
        true
    } else
        false

    override fun performClick(): Boolean {
        // The callback runs before super.performClick, so the click is reported ahead of the
        // listener's action.
        addressAnalyticsCallback?.onClick()
        return super.performClick()
    }

    interface AnalyticsCallback {
        fun onClick()
    }
}
