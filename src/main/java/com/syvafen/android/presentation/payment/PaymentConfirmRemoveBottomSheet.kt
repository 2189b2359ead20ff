/*
 * Shows a confirmation bottom sheet that recomputes a payment with a changed coupon code or credit
 * flag and returns the new PaymentInfo to the caller through the fragment result API. Callers put
 * an Args into the fragment arguments with createArgs, and the lazy args property reads it back.
 * Tapping the action button runs the subclass's handleConfirmAction, which calls
 * updateCouponAndCredit. The outcome is posted under requestCode, and the listener decodes it with
 * extractPaymentInfoResult.
 */
package com.syvafen.android.presentation.payment

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.PaymentInfo
import com.syvafen.android.data.repository.PaymentRepository
import com.syvafen.android.presentation.common.BaseBottomSheetDialogFragment
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base class for a bottom sheet allowing the user to remove coupon code and/or credit.
 *
 */
abstract class PaymentConfirmRemoveBottomSheet(
    @StringRes private val titleResId: Int,
    @StringRes private val confirmResId: Int,
    val requestCode: String
) : BaseBottomSheetDialogFragment() {

    private val title: TextView by bind(R.id.payment_remove_coupon_code_title)
    internal val actionButton: TextView by bind(R.id.payment_remove_coupon_code_action_button)
    private val cancelButton: TextView by bind(R.id.payment_remove_coupon_code_cancel_button)
    internal val progress: ProgressBar by bind(android.R.id.progress)

    /**
     * Required [Args] to use this dialog.
     */
    protected val args by lazy {
        // requireArguments throws if no arguments were set, and requireNotNull throws if they hold
        // no Args under KEY_ARGS. Because the property is lazy, it is first read when a handler
        // runs, after the arguments are attached.
        requireNotNull(requireArguments().parcelableCompat<Args>(KEY_ARGS))
    }

    /**
     * Carries the required parameters for creating a [PaymentConfirmRemoveBottomSheet].
     */
    data class Args(
        val paymentId: Long,
        val type: String,
        val couponCode: String,
        val useCredit: Boolean
    ) : Parcelable {

        /**
         * The write order (long, string, string, int) must match the read order in
         * createFromParcel, or fields are read back into the wrong slots. useCredit is stored as 1
         * or 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(paymentId)
            parcel.writeString(type)
            parcel.writeString(couponCode)
            parcel.writeInt(if (useCredit) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Args> {
            /**
             * The !! assertions hold because type and couponCode are non-null Strings, so
             * writeToParcel never wrote a null.
             */
            override fun createFromParcel(parcel: Parcel) = Args(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<Args?>(size)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_payment_confirm_remove_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title.setText(titleResId)
        actionButton.setText(confirmResId)
        // The button is disabled at once, so a second tap cannot start another update while one is
        // running.
        actionButton.setOnClickListener {
            actionButton.isEnabled = false
            lifecycleScope.launch {
                progress.visibility = View.VISIBLE
                // On success the bundle holds the PaymentInfo, which may be null. On any exception
                // the error is logged and an empty bundle is posted, so the listener gets null in
                // both cases.
                val newPayment = try {
                    val payment = handleConfirmAction()
                    bundleOf(RESULT_PAYMENT_INFO to payment)
                } catch (e: Throwable) {
                    Timber.e(e)
                    bundleOf()
                } finally {
                    // The finally block runs on both paths, so the sheet always closes and the
                    // button is always re-enabled before the result is posted.
                    dismiss()
                    actionButton.isEnabled = true
                }
                // The result is delivered only to a listener registered for this subclass's
                // requestCode.
                setFragmentResult(requestCode, newPayment)
            }
        }

        cancelButton.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Updates payment with customized coupon code and credit.
     */
    protected suspend fun updateCouponAndCredit(
        couponCode: String?,
        useCredit: Boolean
    ): PaymentInfo? = withContext(Dispatchers.IO) {
        // A new repository is built from the fragment's context on every call.
        val paymentRepository = PaymentRepository(requireContext())

        // Only type "picks" uses the picks query. Every other value, including an unknown one,
        // goes to the matches query.
        val paymentToBeObserved = if (args.type == TYPE_PICK) {
            paymentRepository.getPicksPaymentInfoWithPromoCode(
                args.paymentId,
                couponCode,
                useCredit
            )
        } else {
            paymentRepository.getMatchesPaymentInfoWithPromoCode(
                args.paymentId,
                couponCode,
                useCredit
            )
        }

        // Blocks the IO dispatcher thread until the single value arrives. An error from the query
        // is thrown here and reaches the catch in onViewCreated.
        return@withContext paymentToBeObserved.toBlocking().value()
    }

    /**
     * This handler will be executed once the user tap on action button.
     */
    abstract suspend fun handleConfirmAction(): PaymentInfo?

    companion object {
        private const val KEY_ARGS = "ARGS"
        private const val RESULT_PAYMENT_INFO = "PAYMENT_INFO"
        private const val TYPE_PICK = "picks"

        /**
         * Extracts [PaymentInfo] from result [Bundle].
         */
        fun extractPaymentInfoResult(result: Bundle): PaymentInfo? {
            // Returns null for the empty bundle posted on failure.
            return result.parcelableCompat<PaymentInfo>(RESULT_PAYMENT_INFO)
        }

        /**
         * Creates [Bundle] of required args with a given [paymentId] to display the [PaymentConfirmRemoveBottomSheet].
         */
        fun createArgs(paymentId: Long, type: String, couponCode: String, useCredit: Boolean): Bundle {
            return bundleOf(KEY_ARGS to Args(paymentId, type, couponCode, useCredit))
        }
    }
}

/**
 * Reads a [Parcelable] using the typed getter on API 33+, falling back to the legacy getter if it fails.
 */
private inline fun <reified T : Parcelable> Bundle.parcelableCompat(key: String): T? = try {
    // On API 33 and later the typed getter is tried first. If it throws, the catch retries with
    // the legacy getter, and as? yields null instead of throwing on a type mismatch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelable<Parcelable>(key) as? T
    }
} catch (e: Throwable) {
    Timber.e(e, "Error while trying to use new getParcelable method")
    @Suppress("DEPRECATION")
    getParcelable<Parcelable>(key) as? T
}
