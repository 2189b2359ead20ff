package com.syvafen.android.data.model.open.agreement;

import com.google.gson.annotations.SerializedName;

/** Where a connected-car (open) rental's agreement stands; the states come in this order. */
public enum OpenAgreementState {
    @SerializedName("checkin") CHECKIN,
    @SerializedName("checkout") CHECKOUT,
    @SerializedName("completed") COMPLETED;

    /** Whether this state comes after the given one; every state comes after none. */
    public boolean posteriorTo(OpenAgreementState state) {
        return state == null || ordinal() > state.ordinal();
    }
}
