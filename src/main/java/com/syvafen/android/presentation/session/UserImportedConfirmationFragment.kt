package com.syvafen.android.presentation.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.announcement.AnnouncementScreen

/**
 * Shown by [AcceptTermsOfServicesActivity] once an imported (legacy US platform) account has
 * accepted the terms of service and is signed up: the account is ready. The activity has already
 * set its result (RESULT_OK with the session); continuing finishes it.
 */
class UserImportedConfirmationFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                AnnouncementScreen(
                    illustrationResId = R.drawable.il_cobalt_phone_message,
                    titleText = stringResource(R.string.session_sign_up_import_user_confirmation_title),
                    bodyText = stringResource(R.string.session_sign_up_import_user_confirmation_message),
                    primaryButtonText = stringResource(R.string.session_sign_up_import_user_confirmation_button),
                    onPrimaryButtonClick = { requireActivity().finish() },
                )
            }
        }
}
