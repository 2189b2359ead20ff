/*
 * Hosts the payment methods screen in the shared activity_base layout, passing the bundle that
 * create() puts into the Intent on to PaymentMethodsFragment.
 */
package com.syvafen.android.presentation.payment.paymentmethods

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity

class PaymentMethodsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)
        supportActionBar?.hide()

        // The fragment is added only on first creation, so recreation does not add a second one;
        // intent.extras must be present, as create() ensures.
        if (savedInstanceState == null) {
            setFragment(PaymentMethodsFragment.create(intent.extras!!), null)
        }
    }

    companion object {
        fun create(context: Context, bundle: Bundle): Intent {
            return Intent(context, PaymentMethodsActivity::class.java)
                .putExtras(bundle)
        }
    }
}
