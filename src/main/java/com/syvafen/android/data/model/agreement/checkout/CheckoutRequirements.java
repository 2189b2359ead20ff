/*
 * Gathers the five checkout steps (mileage, gas, signature, other problems and exterior
 * inspection) into one object that Gson fills from the named JSON keys and that travels as a
 * Parcelable. isValid checks all five through ValidableUtils, while isValidForReview leaves out
 * the signature. The exterior inspection is also offered in the walk-around form:
 * getWalkaroundInspectionCheckoutRequirement converts it out, and toBuilder with its Builder
 * converts a changed walk-around back in on a new object that shares the other four parts. The
 * Parcel constructor repeats the fixed field order that writeToParcel uses.
 */
package com.syvafen.android.data.model.agreement.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.Validable;
import com.syvafen.android.data.model.agreement.checkout.requirements.ExteriorInspectionCheckoutRequirement;
import com.syvafen.android.data.model.agreement.checkout.requirements.GasCheckoutRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.MileageCheckoutRequirement;
import com.syvafen.android.data.model.agreement.checkout.requirements.OtherProblemsCheckoutRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.SignatureCheckoutRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.WalkaroundInspectionCheckoutRequirement;
import com.syvafen.android.util.ValidableUtils;
import com.google.gson.annotations.SerializedName;

public class CheckoutRequirements implements Validable, Parcelable {

    @SerializedName("mileage")
    public MileageCheckoutRequirement mileageCheckoutRequirement;

    @SerializedName("gas")
    public GasCheckoutRequirements gasCheckoutRequirements;

    @SerializedName("signature")
    public SignatureCheckoutRequirements signatureCheckoutRequirements;

    @SerializedName("other_problems")
    public OtherProblemsCheckoutRequirements otherProblemsCheckoutRequirements;

    /**
     * The JSON key is walkaround_inspection although the type is the exterior inspection; the
     * walk-around accessors below convert between the two forms.
     */
    @SerializedName("walkaround_inspection")
    public ExteriorInspectionCheckoutRequirement exteriorInspectionCheckoutRequirement;

    /**
     * Reads in the same order that writeToParcel writes: gas, mileage, exterior inspection, other
     * problems, then signature. Reordering only one side mixes the parts up.
     */
    protected CheckoutRequirements(Parcel in) {
        gasCheckoutRequirements = in.readParcelable(GasCheckoutRequirements.class.getClassLoader());
        mileageCheckoutRequirement = in.readParcelable(MileageCheckoutRequirement.class.getClassLoader());
        exteriorInspectionCheckoutRequirement = in.readParcelable(ExteriorInspectionCheckoutRequirement.class.getClassLoader());
        otherProblemsCheckoutRequirements = in.readParcelable(OtherProblemsCheckoutRequirements.class.getClassLoader());
        signatureCheckoutRequirements = in.readParcelable(SignatureCheckoutRequirements.class.getClassLoader());
    }

    @Override
    public boolean isValid() {
        return ValidableUtils.isValid(gasCheckoutRequirements,
                mileageCheckoutRequirement,
                exteriorInspectionCheckoutRequirement,
                otherProblemsCheckoutRequirements,
                signatureCheckoutRequirements);
    }

    public CheckoutRequirements() {}

    /**
     * The exterior inspection as the older walk-around step reads it; null when there is none.
     */
    public WalkaroundInspectionCheckoutRequirement getWalkaroundInspectionCheckoutRequirement() {
        // Builds a fresh walk-around object on each call, so changes made to the returned object
        // do not reach this one; use toBuilder to store them.
        return exteriorInspectionCheckoutRequirement == null ? null : exteriorInspectionCheckoutRequirement.toWalkaround();
    }

    /**
     * A copy to change one part of, the way the older walk-around step does.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Fills one new CheckoutRequirements. Its constructor is package-private, so callers outside
     * the package reach it through toBuilder.
     */
    public static final class Builder {
        private final CheckoutRequirements copy = new CheckoutRequirements();

        /**
         * Copies references, not the parts themselves. The copy and the source share the same
         * mileage, gas, signature and other-problems objects, so mutating one of those shows in
         * both.
         */
        Builder(CheckoutRequirements source) {
            copy.mileageCheckoutRequirement = source.mileageCheckoutRequirement;
            copy.gasCheckoutRequirements = source.gasCheckoutRequirements;
            copy.signatureCheckoutRequirements = source.signatureCheckoutRequirements;
            copy.otherProblemsCheckoutRequirements = source.otherProblemsCheckoutRequirements;
            copy.exteriorInspectionCheckoutRequirement = source.exteriorInspectionCheckoutRequirement;
        }

        /**
         * Replaces only the exterior inspection, converting it from the walk-around form. Passing
         * null leaves the copy without an exterior inspection.
         */
        public Builder walkaroundInspectionCheckoutRequirement(WalkaroundInspectionCheckoutRequirement walkaround) {
            copy.exteriorInspectionCheckoutRequirement = ExteriorInspectionCheckoutRequirement.fromWalkaround(walkaround);
            return this;
        }

        /**
         * Returns the same instance the builder has been filling, so setter calls after build
         * still change the returned object.
         */
        public CheckoutRequirements build() {
            return copy;
        }
    }

    /**
     * Makes the same check as isValid minus the signature, for the point before the signature has
     * been taken.
     */
    public boolean isValidForReview() {
        return ValidableUtils.isValid(gasCheckoutRequirements,
                mileageCheckoutRequirement,
                otherProblemsCheckoutRequirements,
                exteriorInspectionCheckoutRequirement);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(gasCheckoutRequirements, flags);
        dest.writeParcelable(mileageCheckoutRequirement, flags);
        dest.writeParcelable(exteriorInspectionCheckoutRequirement, flags);
        dest.writeParcelable(otherProblemsCheckoutRequirements, flags);
        dest.writeParcelable(signatureCheckoutRequirements, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckoutRequirements> CREATOR = new Creator<CheckoutRequirements>() {
        @Override
        public CheckoutRequirements createFromParcel(Parcel in) {
            return new CheckoutRequirements(in);
        }

        @Override
        public CheckoutRequirements[] newArray(int size) {
            return new CheckoutRequirements[size];
        }
    };
}
