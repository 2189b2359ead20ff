package com.syvafen.android.data.model.car;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import com.syvafen.android.data.model.PhotoPresentable;

/**
 * The abstract type that the generated AutoParcelGson_CarPhotos implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class CarPhotos implements PhotoPresentable, Parcelable, Comparable<CarPhotos> {

    public abstract long getId();

    public abstract int getPhotoIndex();

    public abstract String getUrl();

    public abstract String getThumbUrl();

    public abstract String getThumbLargeUrl();

    /** The large thumbnail as a Uri, what the photo tiles load. */
    @Override
    public android.net.Uri getLargeUri() {
        return android.net.Uri.parse(getThumbLargeUrl());
    }

    @Override
    public android.net.Uri getSmallUri() {
        return android.net.Uri.parse(getThumbUrl());
    }

    /** Photos sort by their index, the order the owner gave them (comparator.PhotoPresentableComparator). */
    @Override
    public int compareTo(CarPhotos other) {
        return Integer.compare(getPhotoIndex(), other.getPhotoIndex());
    }

    public static Builder builder() {
        return new AutoParcelGson_CarPhotos.Builder();
    }

    public abstract Builder toBuilder();

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder thumbUrl(String thumbUrl);

        public abstract Builder thumbLargeUrl(String thumbLargeUrl);

        public abstract CarPhotos build();
    }
}
