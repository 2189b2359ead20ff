package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;

/**
 * The abstract type that the generated AutoParcelGson_GasCheckinRequirements implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class GasCheckinRequirements implements Parcelable {

    public abstract int getLevel();

    public abstract GasCheckinRequirements.Builder toBuilder();

    public static Builder builder() {
        return new AutoParcelGson_GasCheckinRequirements.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder level(int level);

        public abstract GasCheckinRequirements build();
    }
}
