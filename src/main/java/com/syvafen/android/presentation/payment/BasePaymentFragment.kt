/*
 * Base for payment screens. While the fragment is started, it listens on the app-local broadcast
 * bus for the payment-request failed and succeeded actions and hands them to a
 * PaymentRequestReceiver that calls back into the subclass. It also shows error dialogs and sends
 * the user back to the payment screen through the hosting PaymentActivity. Registration in onStart
 * and unregistration in onStop must stay paired.
 */
package com.syvafen.android.presentation.payment

import android.content.DialogInterface
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syvafen.android.domain.payment.AbstractStripeController
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.receiver.PaymentRequestReceiver
import com.syvafen.android.util.ErrorAlertUtils
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.raltatia.timber.Timber
import com.google.android.material.dialog.MaterialAlertDialogBuilder

abstract class BasePaymentFragment :
    BaseFragment(),
    PaymentRequestReceiver.OnPaymentRequestResult,
    AbstractStripeController.StripeControllerCallback {

    private var paymentRequestReceiver: PaymentRequestReceiver? = null

    override fun onStart() {
        super.onStart()

        // A new receiver is built on each start, so the instance unregistered in onStop is always
        // the one registered here.
        paymentRequestReceiver = PaymentRequestReceiver(this)
        val intentFilter = IntentFilter("PaymentRequestService.ACTION_PAYMENT_REQUEST_FAILED")
        intentFilter.addAction("PaymentRequestService.ACTION_PAYMENT_REQUEST_SUCCEED")
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(paymentRequestReceiver!!, intentFilter)
    }

    override fun onStop() {
        // A failure to unregister is only logged, so the fragment can still stop normally.
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(paymentRequestReceiver!!)
        } catch (e: Exception) {
            Timber.d("Unable to unregisterReceiver paymentRequestReceiver")
        }

        super.onStop()
    }

    fun finishActivity() {
        requireActivity().finish()
    }

    override fun showErrorAlert(
        throwable: Throwable,
        retryCallback: AlertDialogBuilder.ActionCallBack?,
        cancelCallback: AlertDialogBuilder.ActionCallBack?
    ) {
        ErrorAlertUtils.getErrorAlert(requireContext(), throwable, retryCallback, cancelCallback)
            .show()
    }

    /**
     * Pressing OK in the plain-text error dialog returns the user to the payment fragment.
     */
    override fun showErrorAlert(error: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(error)
            .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
                showPaymentFragment()
            }
            .show()
    }

    /**
     * The host must be a PaymentActivity, or this cast throws ClassCastException.
     */
    override fun showPaymentFragment() {
        (requireActivity() as PaymentActivity).showPaymentFragment()
    }
}
