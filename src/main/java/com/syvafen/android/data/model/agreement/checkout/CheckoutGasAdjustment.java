/*
 * Holds the gas settlement at checkout: which way compensation flows, an amount, and the check-in
 * and check-out gas readings it was worked out from. Gson reads it from JSON by the serialized
 * names, and Android components pass it along as a Parcelable. isValid accepts it only when the
 * check-in level is at least the check-out level, the amount is not negative and a direction is
 * set. empty() leaves the direction null, so an empty adjustment fails until a direction is
 * chosen. The parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.syvafen.android.data.model.agreement.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.Validable;
import com.syvafen.android.data.model.agreement.checkin.requirements.GasCheckinRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.GasCheckoutRequirements;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Annotation;

public class CheckoutGasAdjustment implements Validable, Parcelable {

    @SerializedName("gas_compensation_direction")
    public CompensationDirection compensationDirection;

    @SerializedName("amount")
    public int amount;

    @SerializedName("gas_checkin_requirements")
    public GasCheckinRequirements gasCheckinRequirements;

    @SerializedName("gas_checkout_requirements")
    public GasCheckoutRequirements gasCheckoutRequirements;

    public static CheckoutGasAdjustment empty() {
        CheckoutGasAdjustment checkoutGasAdjustment = new CheckoutGasAdjustment();
        checkoutGasAdjustment.amount = 0;
        checkoutGasAdjustment.gasCheckinRequirements = GasCheckinRequirements.empty();
        checkoutGasAdjustment.gasCheckoutRequirements = GasCheckoutRequirements.empty();
        return checkoutGasAdjustment;
    }

    @Override
    public boolean isValid() {
        // For example, check-in level 6, check-out level 4, amount 10 and TO_OWNER passes, while a
        // check-out level of 7 fails. Both requirement objects are dereferenced here, so they must
        // be set before this is called.
        return gasCheckinRequirements.level >= gasCheckoutRequirements.level && amount >= 0 && compensationDirection != null;
    }

    public CheckoutGasAdjustment() {
    }

    protected CheckoutGasAdjustment(Parcel in) {
        gasCheckinRequirements = in.readParcelable(GasCheckinRequirements.class.getClassLoader());
        gasCheckoutRequirements = in.readParcelable(GasCheckoutRequirements.class.getClassLoader());
        // A null string stands for a missing direction and matches the null written by
        // writeToParcel, so valueOf is skipped for it.
        String direction = in.readString();
        if (direction != null) {
            compensationDirection = CompensationDirection.valueOf(direction);
        }
        amount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(gasCheckinRequirements, flags);
        dest.writeParcelable(gasCheckoutRequirements, flags);
        // The enum's name() goes in the parcel rather than toString(), because the reader rebuilds
        // the value with valueOf, which only accepts constant names such as TO_OWNER.
        if (compensationDirection == null) {
            dest.writeString(null);
        } else {
            dest.writeString(compensationDirection.name());
        }
        dest.writeInt(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckoutGasAdjustment> CREATOR = new Creator<CheckoutGasAdjustment>() {
        @Override
        public CheckoutGasAdjustment createFromParcel(Parcel in) {
            return new CheckoutGasAdjustment(in);
        }

        @Override
        public CheckoutGasAdjustment[] newArray(int size) {
            return new CheckoutGasAdjustment[size];
        }
    };

    public enum CompensationDirection {
        @SerializedName("to_owner")
        TO_OWNER,

        @SerializedName("to_driver")
        TO_DRIVER;

        @Override
        public String toString() {
            try {
                for (Annotation annotation : this.getClass().getField(name()).getAnnotations()) {
                    if (annotation.annotationType() == SerializedName.class) {
                        return ((SerializedName) annotation).value();
                    }
                }
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }

            return super.toString();
        }
    }
}
