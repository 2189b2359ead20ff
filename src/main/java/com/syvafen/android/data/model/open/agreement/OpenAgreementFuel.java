package com.syvafen.android.data.model.open.agreement;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;

/**
 * The abstract type that the generated AutoParcelGson_OpenAgreementFuel implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class OpenAgreementFuel implements Parcelable {

    public abstract Integer value();

    public abstract Boolean isAuto();

    public abstract Integer previousRentalFuelLevel();

    public abstract OpenAgreementFuel.Builder toBuilder();

    /** A level is given, or the car reads it itself. */
    public boolean isValid() {
        return value() != null || Boolean.TRUE.equals(isAuto());
    }

    public static Builder builder() {
        return new AutoParcelGson_OpenAgreementFuel.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder value(Integer value);

        public abstract Builder isAuto(Boolean isAuto);

        public abstract Builder previousRentalFuelLevel(Integer previousRentalFuelLevel);

        public abstract OpenAgreementFuel build();
    }
}
