/*
 * Wraps a CancellationForm under the cancellation_form key for the request body. Equality, hashing
 * and toString all delegate to that single form.
 */
package com.syvafen.android.data.model.rental.cancellation

import com.google.gson.annotations.SerializedName

class CancellationRequest(
    @SerializedName("cancellation_form")
    private val cancellationForm: CancellationForm
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CancellationRequest) return false

        if (cancellationForm != other.cancellationForm) return false

        return true
    }

    override fun hashCode(): Int {
        return cancellationForm.hashCode()
    }

    override fun toString(): String {
        return "CancellationRequest(cancellationForm=$cancellationForm)"
    }
}
