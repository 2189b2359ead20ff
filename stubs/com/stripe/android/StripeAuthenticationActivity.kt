// Stand-in for the card authentication (3-D Secure) screen the Stripe SDK opens for a payment (its
// challenge, answered by the card holder's bank, which can't be had here): the stand-in bank answers at
// once through backend.Billing (declined unless a test accepts cards) and returns the payment's client
// secret to the screen that asked, as the SDK's result does.
package com.stripe.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import backend.Billing

class StripeAuthenticationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val clientSecret = intent.getStringExtra(EXTRA_CLIENT_SECRET)
        if (clientSecret != null) Billing.authenticate(clientSecret)
        setResult(RESULT_OK, Intent().putExtra(EXTRA_CLIENT_SECRET, clientSecret))
        finish()
    }

    companion object {
        const val EXTRA_CLIENT_SECRET = "com.stripe.android.StripeAuthenticationActivity.CLIENT_SECRET"
    }
}
