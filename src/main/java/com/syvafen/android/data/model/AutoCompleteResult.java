/*
 * Describes one autocomplete suggestion through getters only, with a generated subclass holding
 * the fields; callers make an instance by calling builder(), then each setter, then build().
 */
package com.syvafen.android.data.model;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;

/**
 * The abstract type that the generated AutoParcelGson_AutoCompleteResult implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class AutoCompleteResult implements Parcelable {

    public abstract String getIcon();

    public abstract String getId();

    public abstract String getName();

    public abstract String getSourceType();

    public abstract boolean isSelectable();

    public abstract String getCountry();

    public abstract Double getLatitude();

    public abstract Double getLongitude();

    public static Builder builder() {
        // The concrete builder is generated, and returning it as the abstract Builder keeps
        // callers off the generated class name.
        return new AutoParcelGson_AutoCompleteResult.Builder();
    }

    /**
     * The annotation has the generator implement each setter below and build(), which returns the
     * generated AutoCompleteResult.
     */
    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder icon(String icon);

        public abstract Builder id(String id);

        public abstract Builder name(String name);

        public abstract Builder sourceType(String sourceType);

        public abstract Builder selectable(boolean selectable);

        public abstract Builder country(String country);

        public abstract Builder latitude(Double latitude);

        public abstract Builder longitude(Double longitude);

        public abstract AutoCompleteResult build();
    }
}
