package com.syvafen.android.presentation.rental.show

import android.content.Context
import android.content.Intent

import com.syvafen.android.data.network.EndpointManager

/**
 * The rental page as a web page (the fallback of the native RentalShowActivity, used with
 * force_webview and by the owner's day calendar), or one of its web sub-pages (fromUrl).
 * Links in the page are routed by RentalWebViewFragment.
 */
class RentalShowWebViewFragment : RentalWebViewFragment() {

    companion object {

        private const val ANALYTICS_EVENT_SHOW = "/dashboard/rental/show"
        private const val ANALYTICS_EVENT_REVIEWS_NEW = "/dashboard/rental/reviews/new"

        /**
         * @param showToolbar whether the host activity shows its toolbar (the page is full screen
         * without it)
         * @param fromUrl the page to open; the rental page when null
         */
        fun create(context: Context, rentalId: Long, showToolbar: Boolean = false, fromUrl: String? = null): Intent {
            return create(
                context = context,
                rentalId = rentalId,
                url = fromUrl ?: rentalShowUrl(rentalId),
                // A page opened from a URL is tracked under its own path.
                analyticsEvent = if (fromUrl == null) ANALYTICS_EVENT_SHOW else null,
                isFullScreen = !showToolbar,
                rentalShowFragmentClass = RentalShowWebViewFragment::class.java
            )
        }

        /**
         * The rental's review form, with the toolbar.
         */
        fun createReviewsNew(context: Context, rentalId: Long): Intent {
            return create(
                context = context,
                rentalId = rentalId,
                url = "${rentalShowUrl(rentalId)}/reviews/new",
                analyticsEvent = ANALYTICS_EVENT_REVIEWS_NEW,
                isFullScreen = false,
                rentalShowFragmentClass = RentalShowWebViewFragment::class.java
            )
        }

        private fun rentalShowUrl(rentalId: Long) = "${EndpointManager.webviewBaseUrl}/dashboard/rentals/$rentalId"
    }
}
