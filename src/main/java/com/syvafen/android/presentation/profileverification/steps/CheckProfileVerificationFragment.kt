/*
 * Profile verification step that shows the driver profile form. It inflates the check layout and
 * supplies its form container to the base form fragment. It takes the title, subtitle and action
 * text from the server form. On click it sends the form values through putDriverInfos, and
 * moveNext passes the result on to the activity.
 */
package com.syvafen.android.presentation.profileverification.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.data.repository.ProfileVerificationRepository
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.view.ext.bind

class CheckProfileVerificationFragment : AbstractFormProfileVerificationFragment() {
    private val formView: ViewGroup by bind(R.id.profileverification_check_form)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profileverification_check, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the button is enabled again each time the step becomes
        // visible, whatever the form holds.
        actionButton.isEnabled = true // always enabled
        AnalyticsUtils.sendViewWithObjectId(
            screenName = "/profile_verification/profile_form",
            objectId = profileVerification.id
        )
    }

    override fun getTitle(profileVerification: ProfileVerification): CharSequence? =
            profileVerification.form?.title

    override fun getSubtitle(profileVerification: ProfileVerification): CharSequence? =
            profileVerification.form?.subtitle

    override fun getActionText(profileVerification: ProfileVerification): CharSequence? =
            profileVerification.form?.action?.title

    override fun getFormParentView(): ViewGroup {
        return formView
    }

    override fun onActionButtonClick() {
        // Values are collected before moveNext, so the request sends the fields as they stood at
        // the click.
        val formData = getFormValues()
        val profileVerificationRepository = ProfileVerificationRepository(requireContext())
        // next step
        moveNext {
            profileVerificationRepository.putDriverInfos(profileVerification.id, formData)
        }
    }
}
