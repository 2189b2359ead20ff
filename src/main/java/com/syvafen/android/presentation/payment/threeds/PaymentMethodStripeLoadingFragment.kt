/*
 * Runs one Stripe payment step as a fragment that hands nearly all of its work to a
 * PaymentMethodStripeController. create() stores a PaymentMethodStripeContext in the arguments,
 * and onCreate reads it back and builds the controller from its fields. The fragment then forwards
 * resume, activity results, payment outcomes and state saving to that controller. The fragment and
 * controller share one CompositeSubscription, which is cleared when the view is destroyed. The
 * nested context class writes its fields to a Parcel by hand, in a fixed order that its Creator
 * reads back in the same order.
 */
package com.syvafen.android.presentation.payment.threeds

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CdwItem
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.payment.PaymentInfo
import com.syvafen.android.data.model.payment.PaymentResult
import com.syvafen.android.domain.payment.PaymentMethodStripeController
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.presentation.payment.BasePaymentFragment
import com.syvafen.android.util.ErrorAlertUtils
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import rx.subscriptions.CompositeSubscription

class PaymentMethodStripeLoadingFragment : BasePaymentFragment() {

	private lateinit var paymentMethodStripeContext: PaymentMethodStripeContext
	private lateinit var paymentMethodStripeController: PaymentMethodStripeController
	/**
	 * Shared with the controller through its constructor. clear() in onDestroyView unsubscribes
	 * the pending work but leaves the composite usable, so a recreated view can add new
	 * subscriptions.
	 */
	private val subscriptions = CompositeSubscription()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A missing context finishes the host activity and returns early, before the controller is
		// built.
		paymentMethodStripeContext = arguments?.getParcelable(PAYMENT_CONTEXT) ?: run {
			requireActivity().finish()
			return
		}

		// Passing this lets the controller call back into the fragment.
		paymentMethodStripeController = PaymentMethodStripeController(
			requireActivity(),
			paymentMethodStripeContext.paymentId,
			paymentMethodStripeContext.paymentType,
			paymentMethodStripeContext.paymentInfo,
			subscriptions,
			this,
			paymentMethodStripeContext.isPrivacyPolicyChecked,
			paymentMethodStripeContext.isTermsChecked
		).apply {
			// These assignments copy the context fields that the constructor does not take.
			// isPrivacyPolicyChecked is set both here and in the constructor call.
			creditCardList = paymentMethodStripeContext.creditCardList
			selectedPaymentMethod = paymentMethodStripeContext.selectedPaymentMethod
			creditCard = paymentMethodStripeContext.creditCard
			cdw = paymentMethodStripeContext.cdw
			setStripePaymentMethodId(paymentMethodStripeContext.stripePaymentMethodId)
			setBookingPaymentId(paymentMethodStripeContext.bookingPaymentId)
			skipHolderCheck = paymentMethodStripeContext.skipHolderCheck
			couponCode = paymentMethodStripeContext.couponCode
			saveCreditCardAcceptance = paymentMethodStripeContext.saveCreditCardAcceptance
			isPrivacyPolicyChecked = paymentMethodStripeContext.isPrivacyPolicyChecked
			useCredit = paymentMethodStripeContext.useCredit
		}

		// Restoring runs after the context values are applied, so any state the controller
		// restores is applied on top of them.
		if (savedInstanceState != null) {
			paymentMethodStripeController.onRestoreInstanceState(savedInstanceState)
		}
	}

	override fun onResume() {
		super.onResume()
		// Every resume passes the same paymentResult from the context, not a new one.
		paymentMethodStripeController.onResume(paymentMethodStripeContext.paymentResult)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
			inflater.inflate(R.layout.fragment_payment_verification, container, false)

	override fun onDestroyView() {
		subscriptions.clear()
		super.onDestroyView()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// A null result Intent is replaced with an empty one, so the controller always receives a
		// non-null Intent.
		paymentMethodStripeController.onActivityResult(requestCode, resultCode, data ?: Intent())
	}

	override fun processPaymentError(error: Throwable) =
			paymentMethodStripeController.processPaymentError(error)

	override fun processPaymentResult(paymentResult: PaymentResult) =
			paymentMethodStripeController.processPaymentResult(paymentResult, requireActivity())

	/**
	 * Both callbacks are ignored. The payment fragment is shown first, then a generic error alert
	 * built from the throwable.
	 */
	override fun showErrorAlert(throwable: Throwable, callBack: AlertDialogBuilder.ActionCallBack?, otherCallBack: AlertDialogBuilder.ActionCallBack?) {
		showPaymentFragment()
		ErrorAlertUtils.getErrorAlert(requireContext(), throwable, null, null).show()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// The context is saved under the same key that create() uses for arguments.
		outState.putParcelable(PAYMENT_CONTEXT, paymentMethodStripeContext)
		paymentMethodStripeController.onSaveInstanceState(outState)
	}

	companion object {
		private const val PAYMENT_CONTEXT = "PaymentMethodStripeLoadingFragment.PAYMENT_CONTEXT"

		fun create(paymentMethodStripeContext: PaymentMethodStripeContext) = PaymentMethodStripeLoadingFragment().apply {
			arguments = Bundle().apply { putParcelable(PAYMENT_CONTEXT, paymentMethodStripeContext) }
		}
	}

	class PaymentMethodStripeContext(
		val paymentId: Long,
		val paymentType: String,
		val paymentInfo: PaymentInfo,
		val creditCardList: ArrayList<CreditCard>,
		val selectedPaymentMethod: PaymentMethodType,
		val creditCard: CreditCard,
		val cdw: CdwItem,
		val paymentResult: PaymentResult,
		val stripePaymentMethodId: String,
		val bookingPaymentId: String,
		val skipHolderCheck: Boolean,
		val couponCode: String?,
		val isPrivacyPolicyChecked: Boolean?,
		val isTermsChecked: Boolean,
		val saveCreditCardAcceptance: Boolean?,
		val useCredit: Boolean
	) : Parcelable {

		/**
		 * The write order here must match the read order in createFromParcel field for field, or
		 * every later field is read from the wrong bytes.
		 */
		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeLong(paymentId)
			parcel.writeString(paymentType)
			paymentInfo.writeToParcel(parcel, flags)
			// The list is written as a count followed by each card, so the reader knows how many
			// cards to read.
			creditCardList.size.let {
				parcel.writeInt(it)
				creditCardList.forEach { it.writeToParcel(parcel, flags) }
			}
			selectedPaymentMethod.writeToParcel(parcel, flags)
			creditCard.writeToParcel(parcel, flags)
			cdw.writeToParcel(parcel, flags)
			parcel.writeParcelable(paymentResult, flags)
			parcel.writeString(stripePaymentMethodId)
			parcel.writeString(bookingPaymentId)
			// Non-null booleans are written as the ints 1 or 0.
			parcel.writeInt(if (skipHolderCheck) 1 else 0)
			parcel.writeString(couponCode)
			// Nullable booleans are written as a presence flag followed by the value
			if (isPrivacyPolicyChecked != null) {
				parcel.writeInt(1)
				parcel.writeInt(if (isPrivacyPolicyChecked) 1 else 0)
			} else parcel.writeInt(0)
			parcel.writeInt(if (isTermsChecked) 1 else 0)
			if (saveCreditCardAcceptance != null) {
				parcel.writeInt(1)
				parcel.writeInt(if (saveCreditCardAcceptance) 1 else 0)
			} else parcel.writeInt(0)
			parcel.writeInt(if (useCredit) 1 else 0)
		}

		override fun describeContents(): Int = 0

		class Creator : Parcelable.Creator<PaymentMethodStripeContext> {
			/**
			 * Each nullable Boolean uses one or two ints. For example, null writes a single 0 and
			 * reads back as null without taking a second int, while true writes 1 then 1.
			 */
			override fun createFromParcel(parcel: Parcel): PaymentMethodStripeContext {
				return PaymentMethodStripeContext(
					parcel.readLong(),
					parcel.readString()!!,
					kotlinx.parcelize.parcelableCreator<PaymentInfo>().createFromParcel(parcel),
					ArrayList<CreditCard>().apply {
						// The range bound reads the count once. For example, a written count of 2
						// makes the loop read exactly two cards.
						for (i in 0 until parcel.readInt()) {
							add(CreditCard.CREATOR.createFromParcel(parcel))
						}
					},
					PaymentMethodType.CREATOR.createFromParcel(parcel),
					CreditCard.CREATOR.createFromParcel(parcel),
					CdwItem.CREATOR.createFromParcel(parcel),
					parcel.readParcelable(PaymentMethodStripeContext::class.java.classLoader)!!,
					parcel.readString()!!,
					parcel.readString()!!,
					parcel.readInt() != 0,
					parcel.readString(),
					if (parcel.readInt() == 0) null else parcel.readInt() != 0,
					parcel.readInt() != 0,
					if (parcel.readInt() == 0) null else parcel.readInt() != 0,
					parcel.readInt() != 0
				)
			}

			/**
			 * Unfilled slots stay null until the framework fills them.
			 */
			override fun newArray(size: Int): Array<PaymentMethodStripeContext?> {
				return arrayOfNulls(size)
			}
		}

		companion object {
			@JvmField
			val CREATOR: Parcelable.Creator<PaymentMethodStripeContext> = Creator()
		}
	}
}
