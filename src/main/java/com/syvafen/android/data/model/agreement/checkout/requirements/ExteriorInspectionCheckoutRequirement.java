/*
 * Records the exterior inspection step of checkout: whether the inspection was shown and whether
 * damage was reported. Only isShown decides validity, so a shown step passes whether or not damage
 * was found. toWalkaround and fromWalkaround translate to and from the walk-around form field by
 * field, so a round trip keeps both flags.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.Validable;
import com.google.gson.annotations.SerializedName;

public class ExteriorInspectionCheckoutRequirement implements Validable, Parcelable {

    @SerializedName("shown")
    public boolean isShown;

    @SerializedName("has_been_damaged")
    public boolean hasBeenDamaged;

    public ExteriorInspectionCheckoutRequirement() {}

    /**
     * Reads hasBeenDamaged before isShown to match writeToParcel. Each flag is a single byte, and
     * any nonzero byte means true.
     */
    protected ExteriorInspectionCheckoutRequirement(Parcel in) {
        this.hasBeenDamaged = in.readByte() != 0;
        this.isShown = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (hasBeenDamaged ? 1 : 0));
        dest.writeByte((byte) (isShown ? 1 : 0));
    }

    public static ExteriorInspectionCheckoutRequirement empty() {
        ExteriorInspectionCheckoutRequirement exteriorInspectionRequirements = new ExteriorInspectionCheckoutRequirement();
        exteriorInspectionRequirements.isShown = false;
        exteriorInspectionRequirements.hasBeenDamaged = false;

        return exteriorInspectionRequirements;
    }

    /**
     * The same answers in the older walk-around step's form.
     */
    public WalkaroundInspectionCheckoutRequirement toWalkaround() {
        // Starts from the walk-around empty value and overwrites both flags, so any other fields
        // of that form keep their empty defaults.
        return WalkaroundInspectionCheckoutRequirement.empty().toBuilder()
                .isShown(isShown)
                .hasBeenDamaged(hasBeenDamaged)
                .build();
    }

    /**
     * Back from the walk-around step's form; null stays null.
     */
    public static ExteriorInspectionCheckoutRequirement fromWalkaround(WalkaroundInspectionCheckoutRequirement walkaround) {
        // Null in gives null out, which lets the Builder clear the exterior inspection.
        if (walkaround == null) {
            return null;
        }
        ExteriorInspectionCheckoutRequirement requirement = new ExteriorInspectionCheckoutRequirement();
        requirement.isShown = walkaround.isShown();
        requirement.hasBeenDamaged = walkaround.hasBeenDamaged();
        return requirement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isValid() {
        return isShown;
    }

    public static final Creator<ExteriorInspectionCheckoutRequirement> CREATOR
            = new Creator<ExteriorInspectionCheckoutRequirement>() {

        @Override
        public ExteriorInspectionCheckoutRequirement createFromParcel(Parcel source) {
            return new ExteriorInspectionCheckoutRequirement(source);
        }

        @Override
        public ExteriorInspectionCheckoutRequirement[] newArray(int size) {
            return new ExteriorInspectionCheckoutRequirement[size];
        }
    };
}
