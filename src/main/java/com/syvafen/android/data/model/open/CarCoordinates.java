/*
 * Abstract parcelable latitude/longitude type, with AutoParcelGson_CarCoordinates as its concrete
 * subclass.
 */
package com.syvafen.android.data.model.open;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class CarCoordinates implements Parcelable {
    public abstract Double getLatitude();

    public abstract Double getLongitude();
}
