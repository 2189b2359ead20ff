package com.syvafen.android.domain.braze

import com.braze.models.inappmessage.InAppMessageModal

/**
 * Holds the last modal in-app message from the marketing SDK, which the app shows in its own
 * announcement sheet instead of the SDK's view.
 */
object BrazeInAppManager {

    /** Told to the main screen (a local broadcast) when a modal message arrives. */
    const val ACTION_IN_APP_MODAL = "com.syvafen.android.domain.braze.BRAZE_IN_APP_MODAL_BROADCAST"

    @Volatile
    var lastInAppMessageModal: InAppMessageModal? = null

    fun hasInAppMessageModal(): Boolean = lastInAppMessageModal != null
}
