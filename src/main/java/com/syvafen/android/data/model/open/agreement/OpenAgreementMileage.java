package com.syvafen.android.data.model.open.agreement;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;

/**
 * The abstract type that the generated AutoParcelGson_OpenAgreementMileage implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class OpenAgreementMileage implements Parcelable {

    public abstract Integer value();

    public abstract Integer checkinValue();

    /**
     * The distance driven since the check-in: this reading less the check-in's; null while either
     * reading is missing.
     */
    public Integer getDistanceDriven() {
        Integer value = value();
        Integer checkinValue = checkinValue();
        if (value == null || checkinValue == null) {
            return null;
        }
        return value - checkinValue;
    }

    public abstract OpenAgreementMileage.Builder toBuilder();

    public static Builder builder() {
        return new AutoParcelGson_OpenAgreementMileage.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder value(Integer value);

        public abstract Builder checkinValue(Integer checkinValue);

        public abstract OpenAgreementMileage build();
    }
}
