/*
 * Immutable aggregate of the five checkout requirement sections: gas, mileage, walkaround
 * inspection, other problems and signature. Gson fills it from the JSON keys on the fields, and as
 * a Parcelable it writes and reads the sections in one fixed order. Every section is required, so
 * the constructor rejects any null. The nested Builder tracks the given sections in a BitSet and
 * build fails with the list of missing names until all five have been set. toBuilder copies an
 * existing instance into a Builder so that single sections can be replaced.
 */
package com.syvafen.android.data.model.agreement.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.checkout.requirements.GasCheckoutRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.MileageCheckoutRequirement;
import com.syvafen.android.data.model.agreement.checkout.requirements.OtherProblemsCheckoutRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.SignatureCheckoutRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.WalkaroundInspectionCheckoutRequirement;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_CheckoutRequirements extends CheckoutRequirements {
    public static final Parcelable.Creator<AutoParcelGson_CheckoutRequirements> CREATOR = new Parcelable.Creator<AutoParcelGson_CheckoutRequirements>() {
        public AutoParcelGson_CheckoutRequirements createFromParcel(Parcel in) {
            return new AutoParcelGson_CheckoutRequirements(in);
        }

        public AutoParcelGson_CheckoutRequirements[] newArray(int size) {
            return new AutoParcelGson_CheckoutRequirements[size];
        }
    };
    /**
     * Passed to readValue so that the nested Parcelable section types are loaded with this class's
     * loader during unparcelling.
     */
    private static final ClassLoader CL = AutoParcelGson_CheckoutRequirements.class.getClassLoader();
    /**
     * These keys, not the Java field names, are what Gson matches in the JSON payload, so renaming
     * a field is harmless while changing a key is not.
     */
    @SerializedName("gas")
    private final GasCheckoutRequirements gasCheckoutRequirements;
    @SerializedName("mileage")
    private final MileageCheckoutRequirement mileageCheckoutRequirement;
    @SerializedName("walkaround_inspection")
    private final WalkaroundInspectionCheckoutRequirement walkaroundInspectionCheckoutRequirement;
    @SerializedName("other_problems")
    private final OtherProblemsCheckoutRequirements otherProblemsCheckoutRequirements;
    @SerializedName("signature")
    private final SignatureCheckoutRequirements signatureCheckoutRequirements;

    /**
     * Checks the sections in parameter order and throws on the first null, so with both mileage
     * and signature null the message names only mileageCheckoutRequirement. After construction
     * every field is non-null, which equals and hashCode rely on.
     */
    private AutoParcelGson_CheckoutRequirements(GasCheckoutRequirements gasCheckoutRequirements, MileageCheckoutRequirement mileageCheckoutRequirement, WalkaroundInspectionCheckoutRequirement walkaroundInspectionCheckoutRequirement, OtherProblemsCheckoutRequirements otherProblemsCheckoutRequirements, SignatureCheckoutRequirements signatureCheckoutRequirements) {
        if (gasCheckoutRequirements != null) {
            this.gasCheckoutRequirements = gasCheckoutRequirements;
            if (mileageCheckoutRequirement != null) {
                this.mileageCheckoutRequirement = mileageCheckoutRequirement;
                if (walkaroundInspectionCheckoutRequirement != null) {
                    this.walkaroundInspectionCheckoutRequirement = walkaroundInspectionCheckoutRequirement;
                    if (otherProblemsCheckoutRequirements != null) {
                        this.otherProblemsCheckoutRequirements = otherProblemsCheckoutRequirements;
                        if (signatureCheckoutRequirements != null) {
                            this.signatureCheckoutRequirements = signatureCheckoutRequirements;
                            return;
                        }
                        throw new NullPointerException("Null signatureCheckoutRequirements");
                    }
                    throw new NullPointerException("Null otherProblemsCheckoutRequirements");
                }
                throw new NullPointerException("Null walkaroundInspectionCheckoutRequirement");
            }
            throw new NullPointerException("Null mileageCheckoutRequirement");
        }
        throw new NullPointerException("Null gasCheckoutRequirements");
    }

    public GasCheckoutRequirements getGasCheckoutRequirements() {
        return this.gasCheckoutRequirements;
    }

    public MileageCheckoutRequirement getMileageCheckoutRequirement() {
        return this.mileageCheckoutRequirement;
    }

    public WalkaroundInspectionCheckoutRequirement getWalkaroundInspectionCheckoutRequirement() {
        return this.walkaroundInspectionCheckoutRequirement;
    }

    public OtherProblemsCheckoutRequirements getOtherProblemsCheckoutRequirements() {
        return this.otherProblemsCheckoutRequirements;
    }

    public SignatureCheckoutRequirements getSignatureCheckoutRequirements() {
        return this.signatureCheckoutRequirements;
    }

    public String toString() {
        return "CheckoutRequirements{gasCheckoutRequirements=" + this.gasCheckoutRequirements + ", mileageCheckoutRequirement=" + this.mileageCheckoutRequirement + ", walkaroundInspectionCheckoutRequirement=" + this.walkaroundInspectionCheckoutRequirement + ", otherProblemsCheckoutRequirements=" + this.otherProblemsCheckoutRequirements + ", signatureCheckoutRequirements=" + this.signatureCheckoutRequirements + "}";
    }

    /**
     * Accepts any CheckoutRequirements and compares the five sections through its getters. No null
     * checks are needed because the constructor guarantees non-null fields.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CheckoutRequirements)) {
            return false;
        }
        CheckoutRequirements that = (CheckoutRequirements) o;
        if (!this.gasCheckoutRequirements.equals(that.getGasCheckoutRequirements()) || !this.mileageCheckoutRequirement.equals(that.getMileageCheckoutRequirement()) || !this.walkaroundInspectionCheckoutRequirement.equals(that.getWalkaroundInspectionCheckoutRequirement()) || !this.otherProblemsCheckoutRequirements.equals(that.getOtherProblemsCheckoutRequirements()) || !this.signatureCheckoutRequirements.equals(that.getSignatureCheckoutRequirements())) {
            return false;
        }
        return true;
    }

    /**
     * Multiplication binds tighter than XOR, so the last step is (previous * 1000003) ^ signature
     * hash, the same pattern as the earlier steps. The sections are folded in the order gas,
     * mileage, walkaround, other problems, signature.
     */
    public int hashCode() {
        return ((((((((1 * 1000003) ^ this.gasCheckoutRequirements.hashCode()) * 1000003) ^ this.mileageCheckoutRequirement.hashCode()) * 1000003) ^ this.walkaroundInspectionCheckoutRequirement.hashCode()) * 1000003) ^ this.otherProblemsCheckoutRequirements.hashCode()) * 1000003 ^ this.signatureCheckoutRequirements.hashCode();
    }

    /**
     * Reads the five sections in the order writeToParcel writes them and hands them to the
     * checking constructor, so a null section read from a parcel throws a NullPointerException.
     */
    private AutoParcelGson_CheckoutRequirements(Parcel in) {
        this((GasCheckoutRequirements) in.readValue(CL), (MileageCheckoutRequirement) in.readValue(CL), (WalkaroundInspectionCheckoutRequirement) in.readValue(CL), (OtherProblemsCheckoutRequirements) in.readValue(CL), (SignatureCheckoutRequirements) in.readValue(CL));
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This order must stay in step with the parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.gasCheckoutRequirements);
        dest.writeValue(this.mileageCheckoutRequirement);
        dest.writeValue(this.walkaroundInspectionCheckoutRequirement);
        dest.writeValue(this.otherProblemsCheckoutRequirements);
        dest.writeValue(this.signatureCheckoutRequirements);
    }

    public CheckoutRequirements.Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * The builder's fields are declared in a different order from the value class, but only the
     * bit indexes and the constructor call decide which value goes where.
     */
    static final class Builder extends CheckoutRequirements.Builder {
        private GasCheckoutRequirements gasCheckoutRequirements;
        private MileageCheckoutRequirement mileageCheckoutRequirement;
        private OtherProblemsCheckoutRequirements otherProblemsCheckoutRequirements;
        private SignatureCheckoutRequirements signatureCheckoutRequirements;
        private WalkaroundInspectionCheckoutRequirement walkaroundInspectionCheckoutRequirement;
        /**
         * Bits 0 to 4 stand for gas, mileage, walkaround, other problems and signature, in the
         * same order as the NAMES array in build.
         */
        private final BitSet set$ = new BitSet();

        Builder() {
        }

        /**
         * Goes through the public setters so each copied section also sets its bit, letting build
         * succeed at once on a copy.
         */
        Builder(CheckoutRequirements source) {
            gasCheckoutRequirements(source.getGasCheckoutRequirements());
            mileageCheckoutRequirement(source.getMileageCheckoutRequirement());
            walkaroundInspectionCheckoutRequirement(source.getWalkaroundInspectionCheckoutRequirement());
            otherProblemsCheckoutRequirements(source.getOtherProblemsCheckoutRequirements());
            signatureCheckoutRequirements(source.getSignatureCheckoutRequirements());
        }

        public CheckoutRequirements.Builder gasCheckoutRequirements(GasCheckoutRequirements gasCheckoutRequirements) {
            this.gasCheckoutRequirements = gasCheckoutRequirements;
            this.set$.set(0);
            return this;
        }

        public CheckoutRequirements.Builder mileageCheckoutRequirement(MileageCheckoutRequirement mileageCheckoutRequirement) {
            this.mileageCheckoutRequirement = mileageCheckoutRequirement;
            this.set$.set(1);
            return this;
        }

        public CheckoutRequirements.Builder walkaroundInspectionCheckoutRequirement(WalkaroundInspectionCheckoutRequirement walkaroundInspectionCheckoutRequirement) {
            this.walkaroundInspectionCheckoutRequirement = walkaroundInspectionCheckoutRequirement;
            this.set$.set(2);
            return this;
        }

        public CheckoutRequirements.Builder otherProblemsCheckoutRequirements(OtherProblemsCheckoutRequirements otherProblemsCheckoutRequirements) {
            this.otherProblemsCheckoutRequirements = otherProblemsCheckoutRequirements;
            this.set$.set(3);
            return this;
        }

        public CheckoutRequirements.Builder signatureCheckoutRequirements(SignatureCheckoutRequirements signatureCheckoutRequirements) {
            this.signatureCheckoutRequirements = signatureCheckoutRequirements;
            this.set$.set(4);
            return this;
        }

        /**
         * Since only bits 0 to 4 are ever set, a cardinality of at least 5 means every section
         * setter ran. A setter called with null still counts, and that null is rejected by the
         * constructor rather than here.
         */
        public CheckoutRequirements build() {
            if (this.set$.cardinality() >= 5) {
                return new AutoParcelGson_CheckoutRequirements(this.gasCheckoutRequirements, this.mileageCheckoutRequirement, this.walkaroundInspectionCheckoutRequirement, this.otherProblemsCheckoutRequirements, this.signatureCheckoutRequirements);
            }
            // Index i of this array must match the bit a setter sets; e.g. with every section
            // given except signature the message is "Missing required properties:
            // signatureCheckoutRequirements".
            String[] NAMES = {"gasCheckoutRequirements", "mileageCheckoutRequirement", "walkaroundInspectionCheckoutRequirement", "otherProblemsCheckoutRequirements", "signatureCheckoutRequirements"};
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
