package com.syvafen.android.data.model.car;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;

/**
 * The abstract type that the generated AutoParcelGson_CarPhotos implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class CarPhotos implements Parcelable, Comparable<CarPhotos> {

    public abstract long getId();

    public abstract int getPhotoIndex();

    public abstract String getUrl();

    public abstract String getThumbUrl();

    public abstract String getThumbLargeUrl();

    /** The large thumbnail as a Uri, what the photo tiles load. */
    public android.net.Uri getLargeUri() {
        return android.net.Uri.parse(getThumbLargeUrl());
    }

    /** Photos sort by their index, the order the owner gave them (comparator.PhotoPresentableComparator). */
    @Override
    public int compareTo(CarPhotos other) {
        return Integer.compare(getPhotoIndex(), other.getPhotoIndex());
    }

    public static Builder builder() {
        return new AutoParcelGson_CarPhotos.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
    }
}
