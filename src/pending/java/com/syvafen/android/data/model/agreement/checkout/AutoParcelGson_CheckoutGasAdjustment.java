/*
 * Immutable value for a gas adjustment at checkout: the gas check-in and checkout requirements, an
 * integer amount and an optional compensation direction. It is read from JSON under the
 * SerializedName keys and moved between Android components as a Parcelable, writing and reading
 * the four values in one fixed order. The nested Builder records which required properties were
 * given in a BitSet and refuses to build until all three are present. toBuilder seeds a Builder
 * with every value of an existing instance.
 */
package com.syvafen.android.data.model.agreement.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.checkin.requirements.GasCheckinRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.GasCheckoutRequirements;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_CheckoutGasAdjustment extends CheckoutGasAdjustment {
    /**
     * Android calls this creator to rebuild an instance from a parcel through the private parcel
     * constructor.
     */
    public static final Parcelable.Creator<AutoParcelGson_CheckoutGasAdjustment> CREATOR = new Parcelable.Creator<AutoParcelGson_CheckoutGasAdjustment>() {
        public AutoParcelGson_CheckoutGasAdjustment createFromParcel(Parcel in) {
            return new AutoParcelGson_CheckoutGasAdjustment(in);
        }

        public AutoParcelGson_CheckoutGasAdjustment[] newArray(int size) {
            return new AutoParcelGson_CheckoutGasAdjustment[size];
        }
    };
    /**
     * Given to readValue so that the nested Parcelable requirement types and the enum-like
     * direction can be resolved while unparcelling.
     */
    private static final ClassLoader CL = AutoParcelGson_CheckoutGasAdjustment.class.getClassLoader();
    @SerializedName("gas_checkin_requirements")
    private final GasCheckinRequirements gasCheckinRequirements;
    @SerializedName("gas_checkout_requirements")
    private final GasCheckoutRequirements gasCheckoutRequirements;
    @SerializedName("amount")
    private final int amount;
    @SerializedName("gas_compensation_direction")
    private final CompensationDirection compensationDirection;

    /**
     * Both requirement objects must be non-null or a NullPointerException names the first missing
     * one. The amount is a primitive and the direction may be null.
     */
    private AutoParcelGson_CheckoutGasAdjustment(GasCheckinRequirements gasCheckinRequirements, GasCheckoutRequirements gasCheckoutRequirements, int amount, CompensationDirection compensationDirection) {
        if (gasCheckinRequirements != null) {
            this.gasCheckinRequirements = gasCheckinRequirements;
            if (gasCheckoutRequirements != null) {
                this.gasCheckoutRequirements = gasCheckoutRequirements;
                this.amount = amount;
                this.compensationDirection = compensationDirection;
                return;
            }
            throw new NullPointerException("Null gasCheckoutRequirements");
        }
        throw new NullPointerException("Null gasCheckinRequirements");
    }

    public GasCheckinRequirements getGasCheckinRequirements() {
        return this.gasCheckinRequirements;
    }

    public GasCheckoutRequirements getGasCheckoutRequirements() {
        return this.gasCheckoutRequirements;
    }

    public int getAmount() {
        return this.amount;
    }

    public CompensationDirection getCompensationDirection() {
        return this.compensationDirection;
    }

    public String toString() {
        return "CheckoutGasAdjustment{gasCheckinRequirements=" + this.gasCheckinRequirements + ", gasCheckoutRequirements=" + this.gasCheckoutRequirements + ", amount=" + this.amount + ", compensationDirection=" + this.compensationDirection + "}";
    }

    /**
     * Accepts any CheckoutGasAdjustment, not only this generated class, and compares through the
     * getters. The direction is the one property compared null-aware, so two null directions count
     * as equal.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CheckoutGasAdjustment)) {
            return false;
        }
        CheckoutGasAdjustment that = (CheckoutGasAdjustment) o;
        CompensationDirection direction = this.compensationDirection;
        if (!this.gasCheckinRequirements.equals(that.getGasCheckinRequirements()) || !this.gasCheckoutRequirements.equals(that.getGasCheckoutRequirements()) || this.amount != that.getAmount()) {
            return false;
        }
        if (direction == null) {
            if (that.getCompensationDirection() != null) {
                return false;
            }
        } else if (!direction.equals(that.getCompensationDirection())) {
            return false;
        }
        return true;
    }

    /**
     * Each step multiplies by 1000003 and XORs in the next property, in declaration order. A null
     * direction adds 0 to the final XOR, matching how equals treats it.
     */
    public int hashCode() {
        int h = ((((((1 * 1000003) ^ this.gasCheckinRequirements.hashCode()) * 1000003) ^ this.gasCheckoutRequirements.hashCode()) * 1000003) ^ this.amount) * 1000003;
        CompensationDirection direction = this.compensationDirection;
        return h ^ (direction == null ? 0 : direction.hashCode());
    }

    /**
     * Must read in exactly the order writeToParcel writes. The amount arrives boxed as an Integer
     * and is unboxed here, and the private constructor then repeats the null checks.
     */
    private AutoParcelGson_CheckoutGasAdjustment(Parcel in) {
        this((GasCheckinRequirements) in.readValue(CL), (GasCheckoutRequirements) in.readValue(CL), ((Integer) in.readValue(CL)).intValue(), (CompensationDirection) in.readValue(CL));
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes checkin requirements, checkout requirements, the boxed amount, then the direction;
     * changing this order breaks the parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.gasCheckinRequirements);
        dest.writeValue(this.gasCheckoutRequirements);
        dest.writeValue(Integer.valueOf(this.amount));
        dest.writeValue(this.compensationDirection);
    }

    public CheckoutGasAdjustment.Builder toBuilder() {
        return new Builder(this);
    }

    static final class Builder extends CheckoutGasAdjustment.Builder {
        private GasCheckinRequirements gasCheckinRequirements;
        private GasCheckoutRequirements gasCheckoutRequirements;
        private int amount;
        private CompensationDirection compensationDirection;
        /**
         * Bits 0, 1 and 2 mark gasCheckinRequirements, gasCheckoutRequirements and amount as
         * given. Passing null to a setter still sets its bit, so the null is caught later by the
         * constructor.
         */
        private final BitSet set$ = new BitSet();

        Builder() {
        }

        Builder(CheckoutGasAdjustment source) {
            gasCheckinRequirements(source.getGasCheckinRequirements());
            gasCheckoutRequirements(source.getGasCheckoutRequirements());
            amount(source.getAmount());
            compensationDirection(source.getCompensationDirection());
        }

        public CheckoutGasAdjustment.Builder gasCheckinRequirements(GasCheckinRequirements gasCheckinRequirements) {
            this.gasCheckinRequirements = gasCheckinRequirements;
            set$.set(0);
            return this;
        }

        public CheckoutGasAdjustment.Builder gasCheckoutRequirements(GasCheckoutRequirements gasCheckoutRequirements) {
            this.gasCheckoutRequirements = gasCheckoutRequirements;
            set$.set(1);
            return this;
        }

        public CheckoutGasAdjustment.Builder amount(int amount) {
            this.amount = amount;
            set$.set(2);
            return this;
        }

        /**
         * Sets no bit, so leaving the direction unset does not block build.
         */
        public CheckoutGasAdjustment.Builder compensationDirection(CompensationDirection compensationDirection) {
            this.compensationDirection = compensationDirection;
            return this;
        }

        /**
         * Only bits 0 to 2 are ever set, so a cardinality of at least 3 means all three required
         * setters ran. Otherwise the names whose bit is clear are listed, e.g. with only amount
         * given the message is "Missing required properties: gasCheckinRequirements
         * gasCheckoutRequirements".
         */
        public CheckoutGasAdjustment build() {
            if (set$.cardinality() >= 3) {
                return new AutoParcelGson_CheckoutGasAdjustment(this.gasCheckinRequirements, this.gasCheckoutRequirements, this.amount, this.compensationDirection);
            }
            String[] NAMES = {"gasCheckinRequirements", "gasCheckoutRequirements", "amount"};
            StringBuilder missing = new StringBuilder();
            for (int i = 0; i < NAMES.length; i++) {
                if (!this.set$.get(i)) {
                    missing.append(' ');
                    missing.append(NAMES[i]);
                }
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }
}
