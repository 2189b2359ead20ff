/*
 * Handles agreement upload actions by scheduling two background workers for the action's rental,
 * one marked as started from a silent push. It reports success at once without waiting for either
 * worker.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import com.syvafen.android.data.model.action.UploadAgreementAction
import com.syvafen.android.domain.action.ActionExecutor
import com.syvafen.android.domain.action.ExecutableAction
import com.syvafen.android.system.worker.agreement.MobileAgreementWorker
import com.syvafen.android.system.worker.rental.AgreementWorker
import com.raltatia.timber.Timber

class AgreementActionExecutor : ActionExecutor {

    override fun execute(context: Context, action: ExecutableAction): Boolean {
        action as UploadAgreementAction

        Timber.d("Action requires to upload #${action.rentalId} agreement")
        AgreementWorker.scheduleAndForget(context, action.rentalId, AgreementWorker.UploadSource.SilentPush)
        MobileAgreementWorker.scheduleAndForget(context, action.rentalId)
        // True means the work was scheduled, not that any upload finished.
        return true
    }
}
