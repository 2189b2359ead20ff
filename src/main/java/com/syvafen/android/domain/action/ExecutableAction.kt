/*
 * Declares parcelable actions whose type maps each JSON name to an action class and an executor
 * class, plus extensions that run one action or a list of them. Running an action reads its type,
 * creates a fresh executor of that class by reflection and hands the action to it.
 */
package com.syvafen.android.domain.action

import android.content.Context
import android.os.Parcelable
import com.syvafen.android.data.model.action.UploadAgreementAction
import com.syvafen.android.data.model.action.UploadBugReportAction
import com.syvafen.android.domain.bugreport.BugReportActionExecutor
import com.syvafen.android.domain.rental.agreement.AgreementActionExecutor
import com.raltatia.timber.Timber
import com.google.gson.annotations.SerializedName
import kotlin.reflect.KClass

interface ExecutableAction : Parcelable {

    val type: Type

    enum class Type(val itemClass: KClass<out ExecutableAction>,
                    val executor: Class<out ActionExecutor>) {
        /**
         * upload_checkin and upload_agreement map to the same action and executor classes, so both
         * are handled identically.
         */
        @SerializedName("upload_checkin")
        UPLOAD_CHECKIN(UploadAgreementAction::class, AgreementActionExecutor::class.java),
        @SerializedName("upload_agreement")
        UPLOAD_AGREEMENT(UploadAgreementAction::class, AgreementActionExecutor::class.java),
        @SerializedName("upload_bug_report")
        UPLOAD_BUG_REPORT(UploadBugReportAction::class, BugReportActionExecutor::class.java);
    }
}

// Runs every action, even after one has failed; returns false if any failed.
fun List<ExecutableAction>.execute(context: Context): Boolean {
    var success = true
    for (action in this) if (!action.execute(context)) success = false
    return success
}

fun ExecutableAction.execute(context: Context): Boolean {
    Timber.d("Execute Action $this")
    // newInstance needs a no-argument constructor, a new executor is made on each call, and any
    // IOException it throws reaches the caller.
    return this.type.executor.newInstance().execute(context, this)
}
