/*
 * Holds the cancellation reasons that Gson serializes under snake_case keys into the request body.
 * Equality and hashing follow all three fields, so two forms with the same texts compare equal.
 */
package com.syvafen.android.data.model.rental.cancellation

import com.google.gson.annotations.SerializedName

class CancellationForm(
    @SerializedName("cancel_reason_text")
    private val cancelReasonText: String,
    @SerializedName("flag_reason_text")
    private val flagReasonText: String?,
    @SerializedName("cancel_reason")
    private val cancelReason: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CancellationForm) return false

        if (cancelReasonText != other.cancelReasonText) return false
        if (flagReasonText != other.flagReasonText) return false
        if (cancelReason != other.cancelReason) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cancelReasonText.hashCode()
        // A null reason contributes 0, so null and absent values hash alike; each step multiplies
        // by 31 before adding the next field.
        result = 31 * result + (flagReasonText?.hashCode() ?: 0)
        result = 31 * result + (cancelReason?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CancellationForm(cancelReasonText=$cancelReasonText, flagReasonText=$flagReasonText, cancelReason=$cancelReason)"
    }
}
