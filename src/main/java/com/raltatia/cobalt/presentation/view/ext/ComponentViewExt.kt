/*
 * Extension functions for views that implement ComponentView wire up click handling and an
 * optional action icon, and load icons and illustrations from a drawable resource or a remote URI.
 * bindAction picks one listener from an alert, a deeplink URI or a caller listener, using
 * getAlertClickListener and getUriClickListener, then styles the action icon with bindCobaltIcon.
 * bindIcon and bindIllustration try a resource id first and fall back to a Picasso load of the
 * URI, hiding the ImageView when neither gives an image. The built listeners open deeplinks
 * through Router and report clicks when the view is also ComponentViewAnalyzable.
 */
package com.raltatia.cobalt.presentation.view.ext

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.IconShape
import com.raltatia.cobalt.model.IconStyle
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.raltatia.cobalt.presentation.view.CircleTransform
import com.raltatia.cobalt.presentation.view.ComponentView
import com.raltatia.cobalt.presentation.view.ComponentViewAnalyzable
import com.raltatia.cobalt.presentation.view.RoundedTransform
import com.raltatia.router.Router
import com.squareup.picasso.Picasso

internal fun <T> T.bindAction(
    alert: Alert?,
    uri: String?,
    clickListener: View.OnClickListener?,
    actionIcon: ImageView?
) where T : View, T : ComponentView<*> {
    val alertClickListener = getAlertClickListener(alert)
    // A null or blank uri gives no URI listener, so the caller's clickListener takes its place.
    val uriClickListener = getUriClickListener(uri) ?: clickListener

    // An alert takes priority over both: with an alert and a uri, a tap opens the alert dialog,
    // not the deeplink.
    val compositeClickListener: View.OnClickListener? = alertClickListener ?: uriClickListener

    // When the caller supplied its own clickListener, nothing is registered here; only a derived
    // alert or URI listener gets installed.
    if (clickListener == null && compositeClickListener != null) {
        setOnClickListener(compositeClickListener)
    }

    // Set after setOnClickListener so it reflects whether any listener was resolved: no alert, a
    // blank uri and no listener leave the view not clickable.
    isClickable = compositeClickListener != null

    actionIcon?.apply {
        when {
            // A view that is not clickable hides the action icon entirely.
            !this@bindAction.isClickable -> visibility = View.GONE
            else -> {
                when {
                    // The chevron is chosen over the info icon whenever a uri or listener is
                    // given, even with an alert; for example, an alert plus a uri shows a chevron
                    // yet opens the alert.
                    uri != null || clickListener != null -> {
                        bindCobaltIcon(R.drawable.ic_cobalt_chevron_right, R.color.icon_subdued)
                    }
                    alert != null -> {
                        bindCobaltIcon(R.drawable.ic_cobalt_info_circle, R.color.icon_subdued)
                    }
                }

                visibility = View.VISIBLE
            }
        }
    }
}

/**
 * Returns null without an alert; otherwise each tap builds and shows a new alert dialog, then
 * reports the click.
 */
internal fun <T> T.getAlertClickListener(alert: Alert?): View.OnClickListener? where T : View, T : ComponentView<*> {
    return alert?.let {
        View.OnClickListener {
            // Both dialog buttons share this action: a null deeplink does nothing, a non-null one
            // is opened through Router before the button is tracked.
            val action: (String?) -> Unit = { deeplink ->
                deeplink?.let {
                    Router.open(context, it)
                }
            }

            AlertDialogBuilder
                .getAlertDialog(
                    alert,
                    context,
                    object : AlertDialogBuilder.ActionCallBack {
                        override fun onClick(deeplink: String?) {
                            action.invoke(deeplink)
                            (this@getAlertClickListener as? ComponentViewAnalyzable)?.trackAlertPositiveClick()
                        }
                    },
                    object : AlertDialogBuilder.ActionCallBack {
                        override fun onClick(deeplink: String?) {
                            action.invoke(deeplink)
                            (this@getAlertClickListener as? ComponentViewAnalyzable)?.trackAlertNegativeClick()
                        }
                    }
                )
                .show()

            (this as? ComponentViewAnalyzable)?.trackClick()
        }
    }
}

internal fun <T> T.getUriClickListener(uri: String?): View.OnClickListener? where T : View, T : ComponentView<*> {
    // isNullOrBlank also rejects whitespace, so a uri of " " yields no listener.
    if (uri.isNullOrBlank())
        return null

    return View.OnClickListener {
        Router.open(context, uri)
        (this as? ComponentViewAnalyzable)?.trackClick()
    }
}

internal fun <T> T.bindIcon(iconView: ImageView, @DrawableRes iconResId: Int? = 0, iconUri: String? = null, iconStyle: IconStyle? = null) where T : View, T : ComponentView<*>  {
    // The || short-circuits: a non-zero resource id is used and the URI is never loaded; the URI
    // is tried only when iconResId is null or 0.
    val isIconSet = bindIconRes(iconView, iconResId) || bindResourceUri(iconView, iconUri, iconStyle?.shape)
    iconView.apply{
        // The style is applied even when no image was set.
        applyIconStyle(iconStyle)
        visibility = if (isIconSet) View.VISIBLE else View.GONE
    }
}

/**
 * Both null and 0 count as no resource and return false without touching the view.
 */
internal fun <T> T.bindIconRes(iconView: ImageView, @DrawableRes iconResId: Int?): Boolean where T : View, T : ComponentView<*> = iconResId?.takeIf{ it != 0 }?.let {
    iconView.setImageResource(it)
    true
} ?: false

internal fun <T> T.bindResourceUri(iconView: ImageView, iconUri: String?, shape: IconShape? = null): Boolean where T : View, T : ComponentView<*> {
    // isEmpty treats only null and "" as absent, so a whitespace-only URI is still passed to
    // Picasso.
    if (!TextUtils.isEmpty(iconUri)) {
        val requestCreator = Picasso.get()
            .load(Uri.parse(iconUri))

        // Any other shape, null included, loads the image without a transform.
        when  (shape) {
            IconShape.Circle -> requestCreator.transform(CircleTransform())
            IconShape.Rounded -> requestCreator.transform(RoundedTransform(iconView.context))
            else -> Unit
        }

        requestCreator.into(iconView)

        // True means the load was requested; Picasso fills the view asynchronously, so the image
        // may not be there yet.
        return true
    }

    return false
}

internal fun <T> T.bindIllustration(illustrationView: ImageView, @DrawableRes iconResId: Int?, illustrationUri: String?) where T : View, T : ComponentView<*>  {
    // No shape is passed, so illustration URIs are never given a circle or rounded transform.
    val isIconSet = bindIllustration(illustrationView,iconResId) || bindResourceUri(illustrationView,illustrationUri)

    illustrationView.visibility = when {
        isIconSet -> View.VISIBLE
        else -> View.GONE
    }
}

/**
 * Same rule as bindIconRes: null or 0 returns false and leaves the view unchanged.
 */
internal fun <T> T.bindIllustration(illustrationView: ImageView, @DrawableRes illustrationResId: Int?) : Boolean where T : View, T : ComponentView<*>  {
    (if (illustrationResId == 0) null else illustrationResId)?.let{
        illustrationView.setImageResource(it)
        return true
    }
    return false
}

/**
 * Maps a known resource name to a raw animation; any other value, null included, returns 0.
 */
internal fun getHeaderAnimationResId(resourceId: String?): Int {
    return when (resourceId) {
        "trip_started" -> R.raw.anim_trip_started
        else -> 0
    }
}
