package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;

/**
 * The abstract type that the generated AutoParcelGson_MileageCheckinRequirement implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class MileageCheckinRequirement implements Parcelable {

    public abstract int getMileage();

    public abstract MileageCheckinRequirement.Builder toBuilder();

    public static Builder builder() {
        return new AutoParcelGson_MileageCheckinRequirement.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder mileage(int mileage);

        public abstract MileageCheckinRequirement build();
    }
}
