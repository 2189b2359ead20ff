package com.syvafen.android.data.model.agreement;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import com.syvafen.android.annotation.Local;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import java.util.BitSet;

/**
 * The abstract type that the generated AutoParcelGson_AgreementCheckin implement; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class AgreementCheckin implements Parcelable {

    public abstract CheckinRequirements getCheckinRequirements();

    public abstract boolean isShown();

    public abstract AgreementCheckin.Builder toBuilder();

    public static Builder builder() {
        return new AutoParcelGson_AgreementCheckin.Builder();
    }

    @AutoParcelGson.Builder
    public abstract static class Builder {

        public abstract AgreementCheckin.Builder checkinRequirements(CheckinRequirements checkinRequirements);

        public abstract AgreementCheckin.Builder shown(boolean shown);

        public abstract AgreementCheckin build();
    }
}
