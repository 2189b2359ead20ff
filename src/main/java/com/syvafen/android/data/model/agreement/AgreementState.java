/*
 * Lists the five agreement states, each mapped by Gson to a lowercase JSON name. It also defines
 * their fixed forward order, from none through check-in open and close to check-out open and
 * close.
 */
package com.syvafen.android.data.model.agreement;

import com.google.gson.annotations.SerializedName;

/**
 * Possible states of an agreement.
 */
public enum AgreementState {
    @SerializedName("none")
    None("none"),
    @SerializedName("checkin_open")
    CheckinOpen("checkin_open"),
    @SerializedName("checkin_close")
    CheckinClose("checkin_close"),
    @SerializedName("checkout_open")
    CheckoutOpen("checkout_open"),
    @SerializedName("checkout_close")
    CheckoutClose("checkout_close");

    private final String mValue;

    AgreementState(String value) {
        mValue = value;
    }

    public AgreementState getNextState() {
        switch (this) {
            case None:
                return CheckinOpen;
            case CheckinOpen:
                return CheckinClose;
            case CheckinClose:
                return CheckoutOpen;
            case CheckoutOpen:
                return CheckoutClose;
            // CheckoutClose is terminal and maps to itself, so advancing a finished agreement
            // leaves its state unchanged.
            case CheckoutClose:
                return CheckoutClose;
            default:
                return None;
        }
    }
}
