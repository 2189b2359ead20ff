package com.syvafen.android.data.model.agreement;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;

/**
 * The abstract type that the generated AutoParcelGson_AgreementCar implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class AgreementCar implements Parcelable {

    public abstract String getTitle();

    public abstract String getPlateNumber();

    public abstract String getDisplayEnergy();

    public static Builder builder() {
        return new AutoParcelGson_AgreementCar.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
    }
}
