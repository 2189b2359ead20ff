package com.syvafen.android.domain.braze

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.braze.models.inappmessage.IInAppMessage
import com.braze.models.inappmessage.InAppMessageModal
import com.braze.ui.inappmessage.InAppMessageOperation
import com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener

/**
 * Modal in-app messages are kept in [BrazeInAppManager] and announced to the main screen, which
 * shows them itself; the SDK displays every other kind as usual.
 */
class CustomInAppMessageManagerListener(context: Context) : IInAppMessageManagerListener {

    private val context = context.applicationContext

    override fun beforeInAppMessageDisplayed(inAppMessage: IInAppMessage): InAppMessageOperation {
        if (inAppMessage !is InAppMessageModal) return InAppMessageOperation.DISPLAY_NOW

        BrazeInAppManager.lastInAppMessageModal = inAppMessage
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(BrazeInAppManager.ACTION_IN_APP_MODAL))
        return InAppMessageOperation.DISCARD
    }
}
