/*
 * Shows the most recent Braze modal in-app message in the announcement bottom sheet, and makes it
 * cancelable. The parent's onCreate calls getAlert, which takes the modal from BrazeInAppManager,
 * stores it, logs an impression and converts it into an Alert. When a button with a URL is tapped,
 * a click is logged on that stored modal before the URL is routed.
 */
package com.syvafen.android.presentation.announcement

import android.os.Bundle
import com.braze.models.inappmessage.InAppMessageModal
import com.syvafen.android.domain.braze.BrazeInAppManager
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.AlertAction
import com.raltatia.router.Router

class AnnouncementMediumBrazeFragment : AnnouncementMediumFragment() {

    private lateinit var inAppMessageModal: InAppMessageModal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs after the parent's onCreate, which sets isCancelable to false, so this value
        // wins.
        isCancelable = true
    }

    override fun getAlert(): Alert? {
        // With no pending modal this returns null, and the parent then finishes the host activity.
        val lastMessageModal = BrazeInAppManager.lastInAppMessageModal ?: return null
        inAppMessageModal = lastMessageModal
        inAppMessageModal.logImpression()

        return createAlert(inAppMessageModal)
    }

    override fun onUrlActionClick(url: String?) {
        url?.let {
            // The modal was stored by getAlert during onCreate, before any button could be shown.
            inAppMessageModal.logClick()
            Router.open(requireContext(), url)
        }

    }

    /**
     * A blank image URL becomes null. The first button becomes the positive action and the second
     * the negative one. A missing button text becomes an empty string.
     */
    private fun createAlert(modal: InAppMessageModal): Alert = Alert(
        title = modal.header,
        message = modal.message,
        imageUrl = modal.remoteImageUrl.takeIf { it?.isNotEmpty() ?: false },
        identifier = null,
        positiveAction = modal.messageButtons.getOrNull(0)
            ?.run { AlertAction(text ?: "", url = uri?.toString()) },
        negativeAction = modal.messageButtons.getOrNull(1)
            ?.run { AlertAction(text ?: "", url = uri?.toString()) }
    )

    companion object {
        fun create(): AnnouncementMediumBrazeFragment = AnnouncementMediumBrazeFragment()
    }
}
