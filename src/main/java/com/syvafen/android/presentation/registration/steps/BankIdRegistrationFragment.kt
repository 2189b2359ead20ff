package com.syvafen.android.presentation.registration.steps

import com.syvafen.android.presentation.common.form.ViewFormStepFragment
import com.syvafen.android.utils.URLUtils

/**
 * Registration step "bank_id": the identity check is done on the BankID page the step's action
 * points to. That page comes back to the app with a message and a status, which
 * [com.syvafen.android.presentation.registration.RegistrationActivity] shows and which moves the
 * wizard on when it is "success".
 */
open class BankIdRegistrationFragment : ViewFormStepFragment() {

    override fun onActionButtonClick() {
        val url = formStep?.let { getAction(it) }?.url
        if (url == null) {
            // Without a page to open the step posts like any other.
            super.onActionButtonClick()
        } else {
            sendAnalytics("open_bank_id")
            URLUtils.openUrlInCustomTab(requireContext(), url)
        }
    }
}
