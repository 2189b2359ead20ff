/*
 * Pairs an optional credit-card id with required rental instructions as an immutable value. Gson
 * fills it from the credit_card_id and rental_instructions keys, and it can also pass through a
 * Parcel. On construction and on Parcel reads, a null rentalInstruction throws
 * NullPointerException. The Parcel constructor reads values in the same order writeToParcel writes
 * them, so the two must change together.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_PaymentResult extends PaymentResult {

    @SerializedName("credit_card_id")
    private final Long creditCardId;
    @SerializedName("rental_instructions")
    private final RentalInstruction rentalInstruction;

    /**
     * Package-visible, so code in this package can create instances directly; creditCardId may be
     * null.
     */
    AutoParcelGson_PaymentResult(
            Long creditCardId,
            RentalInstruction rentalInstruction) {
        this.creditCardId = creditCardId;
        if (rentalInstruction == null) {
            throw new NullPointerException("Null rentalInstruction");
        }
        this.rentalInstruction = rentalInstruction;
    }

    @Override
    public Long creditCardId() {
        return creditCardId;
    }

    @Override
    public RentalInstruction rentalInstruction() {
        return rentalInstruction;
    }

    @Override
    public String toString() {
        return "PaymentResult{"
                + "creditCardId=" + creditCardId
                + ", rentalInstruction=" + rentalInstruction
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PaymentResult) {
            PaymentResult that = (PaymentResult) o;
            // creditCardId is compared null-safely, while rentalInstruction is dereferenced
            // directly because the constructor forbids null.
            return ((this.creditCardId == null) ? (that.creditCardId() == null) : this.creditCardId.equals(that.creditCardId()))
                    && (this.rentalInstruction.equals(that.rentalInstruction()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (creditCardId == null) ? 0 : creditCardId.hashCode();
        h *= 1000003;
        h ^= rentalInstruction.hashCode();
        return h;
    }

    private AutoParcelGson_PaymentResult(Parcel in) {
        this(
                (Long) in.readValue(CL),
                (RentalInstruction) in.readValue(CL)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.creditCardId);
        // writeValue needs rentalInstruction's runtime type to be one Parcel can marshal, such as
        // Parcelable, or it throws; CL is used to read it back.
        dest.writeValue(this.rentalInstruction);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcelGson_PaymentResult> CREATOR
            = new Parcelable.Creator<AutoParcelGson_PaymentResult>() {
        @Override
        public AutoParcelGson_PaymentResult createFromParcel(Parcel in) {
            return new AutoParcelGson_PaymentResult(in);
        }

        @Override
        public AutoParcelGson_PaymentResult[] newArray(int size) {
            return new AutoParcelGson_PaymentResult[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_PaymentResult.class.getClassLoader();

    @Override
    public int describeContents() {
        return 0;
    }

}
