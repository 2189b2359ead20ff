/*
 * Abstract parcelable view of a lock command's result, with AutoParcelGson_CarLock in this package
 * as its concrete subclass.
 */
package com.syvafen.android.data.model.open;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class CarLock implements Parcelable {
    public abstract Long getCommandId();

    public abstract String getCompletedAt();

    public abstract String getDisplayCompletedAt();

    public abstract String getStatus();

    public abstract CarState getCarState();
}
