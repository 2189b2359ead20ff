/*
 * Abstract parcelable type for car readings whose getters may return null, with
 * AutoParcelGson_CarState in this package as its concrete subclass.
 */
package com.syvafen.android.data.model.open;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class CarState implements Parcelable {
    public abstract Integer getMileage();

    public abstract Integer getMileageSinceRentalStart();

    public abstract Integer getFuelLevel();

    public abstract Integer getPreviousRentalFuelLevel();

    public abstract CarCoordinates getCoordinates();
}
