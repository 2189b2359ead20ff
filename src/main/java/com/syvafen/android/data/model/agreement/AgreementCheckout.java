/*
 * Maps the checkout part of an agreement from JSON through Gson and carries it between screens as
 * a Parcel. toBuilder() gives a Builder that starts from a fresh instance filled with the source's
 * references. Only the requirements can be replaced; the gas adjustment and shown flag are carried
 * over as they are. build() returns that instance and leaves the source unchanged.
 */
package com.syvafen.android.data.model.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.agreement.checkout.CheckoutGasAdjustment;
import com.syvafen.android.data.model.agreement.checkout.CheckoutRequirements;

/**
 * The checkout half of a mobile agreement: what was collected at checkout, the fuel compensation
 * it leads to, and whether the checkout screen was already shown once.
 */
public class AgreementCheckout implements Parcelable {

    @SerializedName("checkout_requirements")
    public CheckoutRequirements checkoutRequirements;

    @SerializedName("checkout_gas_adjustment")
    public CheckoutGasAdjustment checkoutGasAdjustment;

    @SerializedName("shown")
    public boolean isShown;

    public AgreementCheckout() {
    }

    public CheckoutRequirements getCheckoutRequirements() {
        return checkoutRequirements;
    }

    /**
     * A copy to change the requirements of, the way the older check-out step screens do.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private final AgreementCheckout copy = new AgreementCheckout();

        /**
         * Shallow copy: the requirements and gas adjustment objects stay shared with the source
         * until a setter replaces them.
         */
        Builder(AgreementCheckout source) {
            copy.checkoutRequirements = source.checkoutRequirements;
            copy.checkoutGasAdjustment = source.checkoutGasAdjustment;
            copy.isShown = source.isShown;
        }

        public Builder checkoutRequirements(CheckoutRequirements checkoutRequirements) {
            copy.checkoutRequirements = checkoutRequirements;
            return this;
        }

        /**
         * Returns the same instance on every call, so later setter calls still change it.
         */
        public AgreementCheckout build() {
            return copy;
        }
    }

    /**
     * Fields are read in the order writeToParcel writes them; each nested type is loaded with its
     * own class's loader, and a nonzero byte means shown.
     */
    protected AgreementCheckout(Parcel in) {
        checkoutRequirements = in.readParcelable(CheckoutRequirements.class.getClassLoader());
        checkoutGasAdjustment = in.readParcelable(CheckoutGasAdjustment.class.getClassLoader());
        isShown = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(checkoutRequirements, flags);
        dest.writeParcelable(checkoutGasAdjustment, flags);
        dest.writeByte((byte) (isShown ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgreementCheckout> CREATOR = new Creator<AgreementCheckout>() {
        @Override
        public AgreementCheckout createFromParcel(Parcel in) {
            return new AgreementCheckout(in);
        }

        @Override
        public AgreementCheckout[] newArray(int size) {
            return new AgreementCheckout[size];
        }
    };
}
