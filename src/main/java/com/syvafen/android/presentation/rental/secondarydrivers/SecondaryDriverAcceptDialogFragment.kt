/*
 * Shows a bottom sheet that asks the user to accept a secondary-driver request, with every value
 * taken from the query parameters of the Uri passed to show(). onCreate parses that Uri, and
 * onViewCreated fills in the title, message and button labels. The positive button runs the accept
 * call through execute, which leads to either onSuccess or onError. On success the sheet shows a
 * confirmation, becomes dismissible and sends a local broadcast with
 * ACTION_SECONDARY_DRIVER_ACCEPT. On failure it shows an error flash, and the user can retry.
 */
package com.syvafen.android.presentation.rental.secondarydrivers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.repository.SecondaryDriversRepository
import com.syvafen.android.presentation.common.ProgressButton
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.presentation.view.FlashView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SecondaryDriverAcceptDialogFragment : BottomSheetDialogFragment() {

    companion object {

        fun show(fragmentManager: FragmentManager, uri: Uri) {
            val dialogFragment = SecondaryDriverAcceptDialogFragment().apply {
                // The Uri is kept as a string in the arguments, so onCreate can parse it again
                // after the fragment is recreated.
                arguments = bundleOf(URL to uri.toString())
            }
            dialogFragment.show(fragmentManager, "SecondaryDriverAcceptDialogFragment")
        }

        private const val URL = "SecondaryDriverAcceptDialogFragment.URL"

        /**
         * Local broadcast action sent once the accept call succeeds, with no extras attached.
         */
        const val ACTION_SECONDARY_DRIVER_ACCEPT = "SecondaryDriverAcceptDialogFragment.ACTION_SECONDARY_DRIVER_ACCEPT"
    }

    private val titleTextView: TextView by bind(android.R.id.title)

    private val contentTextView: TextView by bind(android.R.id.content)

    private val primaryButton: ProgressButton by bind(android.R.id.button1)

    private val secondaryButton: Button by bind(android.R.id.button2)

    private var rentalId = -1L

    private var requestId = -1L

    private lateinit var title: String

    private lateinit var content: String

    private lateinit var positiveActionTitle: String

    private lateinit var negativeActionTitle: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps do not dismiss the sheet until the request has been
        // accepted; the negative button is the only way out before that.
        isCancelable = false

        val uri = Uri.parse(requireArguments().getString(URL))
        // A missing parameter fails at !!, and a non-numeric id fails at toLong, so the Uri must
        // carry all six parameters. For example, rental_id=12&secondary_driver_request_id=34 gives
        // 12 and 34.
        rentalId = uri.getQueryParameter("rental_id")!!.toLong()
        requestId = uri.getQueryParameter("secondary_driver_request_id")!!.toLong()
        title = uri.getQueryParameter("title")!!
        content = uri.getQueryParameter("message")!!
        positiveActionTitle = uri.getQueryParameter("positive_button_title")!!
        negativeActionTitle = uri.getQueryParameter("negative_button_title")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_secondary_driver_accept, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleTextView.text = title
        contentTextView.text = content
        primaryButton.text = positiveActionTitle
        primaryButton.setOnClickListener { patch() }
        secondaryButton.text = negativeActionTitle
        secondaryButton.setOnClickListener { dismiss() }
    }

    private fun patch() {
        Timber.d("patch")

        // Shows progress and disables the negative button, so the sheet cannot be dismissed while
        // the call is running.
        primaryButton.startProgress()
        secondaryButton.isEnabled = false

        execute(
            { SecondaryDriversRepository(requireContext()).patchSecondaryDriversAccept(rentalId, requestId) },
            { onSuccess() },
            ::onError,
            {
                // This block only stops the progress and re-enables the negative button; after a
                // success that button is already invisible.
                primaryButton.stopProgress()
                secondaryButton.isEnabled = true
            }
        )
    }

    private fun onSuccess() {
        Timber.d("onSuccess")

        // After acceptance, back presses and outside taps can close the sheet again.
        isCancelable = true

        titleTextView.setText(R.string.rental_secondary_drivers_request_accepted_title)
        contentTextView.setText(R.string.rental_secondary_drivers_request_accepted_message)

        secondaryButton.visibility = View.INVISIBLE

        primaryButton.setText(R.string.shared_ok)
        // Replaces the accept listener, so a second tap closes the sheet instead of sending the
        // request again.
        primaryButton.setOnClickListener { dismiss() }

        LocalBroadcastManager
            .getInstance(requireContext())
            .sendBroadcast(Intent(ACTION_SECONDARY_DRIVER_ACCEPT))
    }

    private fun onError(throwable: Throwable) {
        Timber.e(throwable)

        val message = ErrorMessageUtils.getErrorMessage(requireContext(), throwable)

        // The error is shown as a flash and the dialog stays open, so the user can try again or
        // decline.
        FlashView(requireContext()).showFlash(message!!, FlashItem.Status.ERROR)
    }
}
