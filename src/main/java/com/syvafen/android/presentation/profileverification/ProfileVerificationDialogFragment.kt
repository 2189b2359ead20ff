/*
 * Shows a dialog that cannot be cancelled, with title, message and button text taken from string
 * resource ids that the companion factories store in the fragment arguments. onCreateDialog reads
 * and checks those arguments, inflates the layout, and fills the views and wires the button once
 * the dialog is shown. A click opens either the completed-verification screen, when a positive
 * verification id was stored, or the verification flow. It then dismisses the dialog and sends the
 * click event. Showing the dialog sends the show event, and both events carry the id, or null when
 * there is none.
 */
package com.syvafen.android.presentation.profileverification

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.zalnorex.voiturelib.R
import com.syvafen.android.util.AnalyticsUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ProfileVerificationDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws IllegalStateException when the fragment was built without a factory method and so
        // has no arguments bundle.
        val arguments = checkNotNull(arguments) { "No arguments found." }
        // A missing key reads as 0, which required rejects, so each of the three resource ids must
        // be stored and positive.
        val titleResId = arguments.getInt(ARG_TITLE_RES_ID, 0).required("No title found.")
        val messageResId = arguments.getInt(ARG_MESSAGE_RES_ID, 0).required("No message found.")
        val actionResId = arguments.getInt(ARG_ACTION_RES_ID, 0).required("No action found.")
        val onShowAnalyticsEvent = arguments.getString(ARG_ON_SHOW_ANALYTICS_EVENT)
        val onClickAnalyticsEvent = arguments.getString(ARG_ON_CLICK_ANALYTICS_EVENT)
        // A missing id reads as 0, and 0 or below becomes null, which picks the
        // ProfileVerificationActivity branch on click; createProfileVerificationRequired stores no
        // id, so this is null for it.
        val profileVerificationId = arguments.getLong(ARG_PROFILE_VERIFICATION_ID, 0).takeIf { it > 0 }

        // The layout is inflated without a parent; the builder's setView below attaches it to the
        // dialog.
        val contentView = layoutInflater.inflate(R.layout.dialog_profile_verification, null)
        val titleView = contentView.findViewById<TextView>(android.R.id.title)
        val messageView = contentView.findViewById<TextView>(android.R.id.message)
        val actionButton = contentView.findViewById<Button>(android.R.id.button1)

        // Both the fragment flag and the builder flag are false, so back presses and outside taps
        // do not close the dialog; only the action button dismisses it.
        isCancelable = false
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(contentView)
            .setCancelable(false)
            .create()
        // Texts and the click handler are applied in the show listener, and the show event is sent
        // from here, so it fires each time the dialog is shown.
        dialog.setOnShowListener {
            titleView.setText(titleResId)
            messageView.setText(messageResId)
            actionButton.setText(actionResId)

            actionButton.setOnClickListener {
                // A positive id opens the completed verification for that id; without one, the
                // general verification flow starts.
                val activityClass = if (profileVerificationId != null) {
                    CompletedProfileVerificationActivity.create(requireActivity(), profileVerificationId)
                } else {
                    Intent(requireActivity(), ProfileVerificationActivity::class.java)
                }
                startActivity(activityClass)
                // The click event is sent after the new screen is started and the dialog is
                // dismissed; a null click event skips it.
                dialog.dismiss()
                if (onClickAnalyticsEvent != null) {
                    AnalyticsUtils.sendViewWithObjectId(onClickAnalyticsEvent, profileVerificationId)
                }
            }

            if (onShowAnalyticsEvent != null) {
                AnalyticsUtils.sendViewWithObjectId(onShowAnalyticsEvent, profileVerificationId)
            }
        }
        dialog.show()
        return dialog
    }

    /**
     * Returns the receiver when it is positive; otherwise it throws IllegalStateException with the
     * given message, so 0 from a missing key fails.
     */
    private fun Int.required(message: String) = takeIf { it > 0 } ?: error(message)

    companion object {
        private const val ARG_TITLE_RES_ID = "ProfileVerificationDialogFragment.TITLE_RES_ID"
        private const val ARG_MESSAGE_RES_ID = "ProfileVerificationDialogFragment.MESSAGE_RES_ID"
        private const val ARG_ACTION_RES_ID = "ProfileVerificationDialogFragment.ACTION_RES_ID"
        private const val ARG_ON_SHOW_ANALYTICS_EVENT = "ProfileVerificationDialogFragment.ON_SHOW_ANALYTICS_EVENT"
        private const val ARG_ON_CLICK_ANALYTICS_EVENT = "ProfileVerificationDialogFragment.ON_CLICK_ANALYTICS_EVENT"
        private const val ARG_PROFILE_VERIFICATION_ID = "ProfileVerificationDialogFragment.PROFILE_VERIFICATION_ID"

        // Stores no verification id, so a click starts the general verification flow and both
        // events carry a null id.
        @JvmStatic
        fun createProfileVerificationRequired() =
            create(
                R.string.profile_verification_required_alert_title,
                R.string.profile_verification_required_alert_message,
                R.string.profile_verification_required_alert_action,
                "/profile_verification/modal",
                "/profile_verification/modal/clicked"
            )

        // Passes the id through, so a click opens the completed verification for it and both
        // events carry it.
        @JvmStatic
        fun createProfileVerificationDocumentsRequired(profileVerificationId: Long) =
            create(
                R.string.profile_verification_documents_required_alert_title,
                R.string.profile_verification_documents_required_alert_message,
                R.string.profile_verification_documents_required_alert_action,
                "/profile_verification/documents_required_modal",
                "/profile_verification/documents_required_modal/clicked",
                profileVerificationId
            )

        // A null event string is stored and reads back as null, which suppresses that event; a
        // null id is not stored at all, so it reads back as 0 and then null.
        private fun create(
            titleResId: Int,
            messageResId: Int,
            actionResId: Int,
            onShowAnalyticsEvent: String? = null,
            onClickAnalyticsEvent: String? = null,
            profileVerificationId: Long? = null
        ) =
            ProfileVerificationDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_TITLE_RES_ID, titleResId)
                    putInt(ARG_MESSAGE_RES_ID, messageResId)
                    putInt(ARG_ACTION_RES_ID, actionResId)
                    putString(ARG_ON_SHOW_ANALYTICS_EVENT, onShowAnalyticsEvent)
                    putString(ARG_ON_CLICK_ANALYTICS_EVENT, onClickAnalyticsEvent)
                    if (profileVerificationId != null) {
                        putLong(ARG_PROFILE_VERIFICATION_ID, profileVerificationId)
                    }
                }
            }
    }
}
