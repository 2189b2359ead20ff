package com.syvafen.android.model.user;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import com.syvafen.android.data.model.generic.GenericItem;
import java.util.List;

/**
 * The abstract type that the generated AutoParcelGson_CarReviews implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class CarReviews implements Parcelable {

    public abstract long getId();

    public abstract String getCarTitle();

    public abstract int getRatingsCount();

    public abstract List<GenericItem> getReviews();
}
