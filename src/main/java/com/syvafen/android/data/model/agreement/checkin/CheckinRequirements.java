package com.syvafen.android.data.model.agreement.checkin;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.CreditCardCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.GasCheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.LicenseCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.MileageCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.SignatureCheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.WalkaroundInspectionCheckinRequirement;
import java.util.BitSet;
import java.util.List;

/**
 * The abstract type that the generated AutoParcelGson_CheckinRequirements implement; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class CheckinRequirements implements Parcelable {

    public abstract CreditCardCheckinRequirement getCreditCardCheckinRequirement();

    public abstract LicenseCheckinRequirement getLicenseCheckinRequirement();

    public abstract WalkaroundInspectionCheckinRequirement getWalkaroundInspectionCheckinRequirement();

    public abstract GasCheckinRequirements getGasCheckinRequirements();

    public abstract MileageCheckinRequirement getMileageCheckinRequirement();

    public abstract List<AdditionalDriverCheckinRequirement> getAdditionalDriverCheckinRequirements();

    public abstract SignatureCheckinRequirements getSignatureCheckinRequirements();

    public abstract CheckinRequirements.Builder toBuilder();

    public static Builder builder() {
        return new AutoParcelGson_CheckinRequirements.Builder();
    }

    @AutoParcelGson.Builder
    public abstract static class Builder {

        public abstract CheckinRequirements.Builder creditCardCheckinRequirement(CreditCardCheckinRequirement creditCardCheckinRequirement);

        public abstract CheckinRequirements.Builder licenseCheckinRequirement(LicenseCheckinRequirement licenseCheckinRequirement);

        public abstract CheckinRequirements.Builder walkaroundInspectionCheckinRequirement(WalkaroundInspectionCheckinRequirement walkaroundInspectionCheckinRequirement);

        public abstract CheckinRequirements.Builder gasCheckinRequirements(GasCheckinRequirements gasCheckinRequirements);

        public abstract CheckinRequirements.Builder mileageCheckinRequirement(MileageCheckinRequirement mileageCheckinRequirement);

        public abstract CheckinRequirements.Builder additionalDriverCheckinRequirements(List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirements);

        public abstract CheckinRequirements.Builder signatureCheckinRequirements(SignatureCheckinRequirements signatureCheckinRequirements);

        public abstract CheckinRequirements build();
    }
}
