/*
 * Agreement stages read from lowercase JSON names and ranked by declaration order.
 */
package com.syvafen.android.data.model.rental.agreement

import com.google.gson.annotations.SerializedName

enum class State {
    @SerializedName("checkin") CHECKIN,
    @SerializedName("checkout") CHECKOUT,
    @SerializedName("completed") COMPLETED;

    /**
     * A null argument counts as earlier than every stage.
     */
    fun posteriorTo(state: State?) = state == null || this.ordinal > state.ordinal
}
