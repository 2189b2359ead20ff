package com.syvafen.android.presentation.payment.rentalinstruction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.PaymentResult
import com.syvafen.android.presentation.common.BaseActivity

/**
 * What comes after a booking is paid: the payment's rental instructions (next steps before the
 * trip), shown by RentalInstructionFragment.
 */
class RentalInstructionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        // The retained fragment is restored by the fragment manager after a recreation.
        if (savedInstanceState == null) {
            setFragment(
                RentalInstructionFragment().apply { arguments = intent.extras },
                RENTAL_INSTRUCTION_FRAGMENT_TAG
            )
        }
    }

    companion object {
        private const val RENTAL_INSTRUCTION_FRAGMENT_TAG = "RentalInstructionActivity.FRAGMENT"

        @JvmStatic
        fun create(context: Context, paymentResult: PaymentResult?): Intent =
            Intent(context, RentalInstructionActivity::class.java)
                .putExtras(RentalInstructionFragment.createArgs(paymentResult))
    }
}
