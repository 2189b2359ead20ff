package com.syvafen.android.data.model.match;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;

/**
 * The abstract type that the generated AutoParcelGson_RentalParameters implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class RentalParameters implements Parcelable {

    public abstract String getDisplayStartDate();

    public abstract String getDisplayStartTime();

    public abstract String getDisplayEndDate();

    public abstract String getDisplayEndTime();

    public abstract String getDisplayDistance();

    public abstract String getDisplayPrice();

    public abstract String getDisplayOwnerCut();
}
