package com.syvafen.android.data.network.exception

import com.google.gson.annotations.SerializedName

import java.io.IOException

/**
 * Only created when a server error with code "requires_stripe_action" is thrown.
 * Exception containing data returned from server along with the error.
 */
data class RequiresStripeActionException(
        @SerializedName("stripe_publishable_key")
        var stripePublishableKey: String,
        @SerializedName("subject_payment_id")
        var subjectPaymentId: Long = 0,
        @SerializedName("client_secret")
        var clientSecret: String
) : IOException()
