/*
 * Groups the check-in steps of an agreement, filled by Gson from the JSON keys and carried between
 * screens as a Parcel. The exterior inspection is stored in one type but read and written by the
 * older walk-around screens in another. getWalkaroundInspectionCheckinRequirement converts it out,
 * and the Builder converts a walk-around value back in and replaces the stored one. toBuilder()
 * gives a shallow copy, so the source keeps its own part fields. The parcel writes the seven parts
 * in a fixed order that the Parcel constructor must follow.
 */
package com.syvafen.android.data.model.agreement.checkin;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.CreditCardCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.ExteriorInspectionCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.GasCheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.LicenseCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.MileageCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.SignatureCheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.WalkaroundInspectionCheckinRequirement;
import java.util.List;

/**
 * Everything collected at check-in, one part per step; a part the rental does not ask for stays
 * null.
 */
public class CheckinRequirements implements Parcelable {

    /**
     * One loader for every nested part and each element of the drivers list; all of them must be
     * loadable by this class's loader for readParcelable and readArrayList to find them.
     */
    private static final ClassLoader CL = CheckinRequirements.class.getClassLoader();

    @SerializedName("credit_card")
    public CreditCardCheckinRequirement creditCardCheckinRequirement;

    @SerializedName("license")
    public LicenseCheckinRequirement licenseCheckinRequirement;

    /**
     * Its JSON key is walkaround_inspection although the field holds the exterior inspection type;
     * in this class the walk-around type appears only through the conversions below.
     */
    @SerializedName("walkaround_inspection")
    public ExteriorInspectionCheckinRequirement exteriorInspectionCheckinRequirement;

    @SerializedName("gas")
    public GasCheckinRequirements gasCheckinRequirements;

    @SerializedName("mileage")
    public MileageCheckinRequirement mileageCheckinRequirement;

    @SerializedName("additional_drivers")
    public List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirements;

    @SerializedName("signature")
    public SignatureCheckinRequirements signatureCheckinRequirements;

    public CheckinRequirements() {
    }

    public CreditCardCheckinRequirement getCreditCardCheckinRequirement() {
        return creditCardCheckinRequirement;
    }

    public LicenseCheckinRequirement getLicenseCheckinRequirement() {
        return licenseCheckinRequirement;
    }

    public ExteriorInspectionCheckinRequirement getExteriorInspectionCheckinRequirement() {
        return exteriorInspectionCheckinRequirement;
    }

    /**
     * The exterior inspection as the older walk-around screens read it; null when there is none.
     */
    public WalkaroundInspectionCheckinRequirement getWalkaroundInspectionCheckinRequirement() {
        // A null field gives null rather than an attempt to convert null.
        return exteriorInspectionCheckinRequirement == null ? null : exteriorInspectionCheckinRequirement.toWalkaround();
    }

    /**
     * A copy to change one part of, the way the walk-around screens do.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private final CheckinRequirements copy = new CheckinRequirements();

        /**
         * Copies references only: the new instance shares every part, the drivers list included,
         * with the source, so mutating a shared part shows in both.
         */
        Builder(CheckinRequirements source) {
            copy.creditCardCheckinRequirement = source.creditCardCheckinRequirement;
            copy.licenseCheckinRequirement = source.licenseCheckinRequirement;
            copy.exteriorInspectionCheckinRequirement = source.exteriorInspectionCheckinRequirement;
            copy.gasCheckinRequirements = source.gasCheckinRequirements;
            copy.mileageCheckinRequirement = source.mileageCheckinRequirement;
            copy.additionalDriverCheckinRequirements = source.additionalDriverCheckinRequirements;
            copy.signatureCheckinRequirements = source.signatureCheckinRequirements;
        }

        /**
         * Replaces the exterior inspection with the conversion of the given walk-around value; the
         * other six parts stay as copied.
         */
        public Builder walkaroundInspectionCheckinRequirement(WalkaroundInspectionCheckinRequirement walkaround) {
            copy.exteriorInspectionCheckinRequirement = ExteriorInspectionCheckinRequirement.fromWalkaround(walkaround);
            return this;
        }

        /**
         * Returns the same instance each call, so setters used after build() still change it.
         */
        public CheckinRequirements build() {
            return copy;
        }
    }

    public GasCheckinRequirements getGasCheckinRequirements() {
        return gasCheckinRequirements;
    }

    public MileageCheckinRequirement getMileageCheckinRequirement() {
        return mileageCheckinRequirement;
    }

    public List<AdditionalDriverCheckinRequirement> getAdditionalDriverCheckinRequirements() {
        return additionalDriverCheckinRequirements;
    }

    public SignatureCheckinRequirements getSignatureCheckinRequirements() {
        return signatureCheckinRequirements;
    }

    protected CheckinRequirements(Parcel in) {
        creditCardCheckinRequirement = in.readParcelable(CL);
        licenseCheckinRequirement = in.readParcelable(CL);
        exteriorInspectionCheckinRequirement = in.readParcelable(CL);
        gasCheckinRequirements = in.readParcelable(CL);
        mileageCheckinRequirement = in.readParcelable(CL);
        // Read with the same loader as the other parts; a null list written by writeList comes
        // back null.
        additionalDriverCheckinRequirements = in.readArrayList(CL);
        signatureCheckinRequirements = in.readParcelable(CL);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order card, licence, exterior inspection, gas, mileage, drivers, signature is
        // the parcel format; the Parcel constructor reads it back in the same order.
        dest.writeParcelable(creditCardCheckinRequirement, flags);
        dest.writeParcelable(licenseCheckinRequirement, flags);
        dest.writeParcelable(exteriorInspectionCheckinRequirement, flags);
        dest.writeParcelable(gasCheckinRequirements, flags);
        dest.writeParcelable(mileageCheckinRequirement, flags);
        // writeList writes each element by its value type, so every driver requirement must be a
        // type Parcel can write, such as a Parcelable.
        dest.writeList(additionalDriverCheckinRequirements);
        dest.writeParcelable(signatureCheckinRequirements, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckinRequirements> CREATOR = new Creator<CheckinRequirements>() {
        @Override
        public CheckinRequirements createFromParcel(Parcel in) {
            return new CheckinRequirements(in);
        }

        @Override
        public CheckinRequirements[] newArray(int size) {
            return new CheckinRequirements[size];
        }
    };
}
