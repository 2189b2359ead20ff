/*
 * Declares the public shape of an error value as three accessors and a fluent Builder, leaving
 * storage, equality and parceling to AutoParcelGson_StripeError.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson()
public abstract class StripeError implements Parcelable {

    public abstract String code();

    public abstract String type();

    public abstract String message();

    /**
     * Each call returns a fresh builder with nothing set; type must be supplied before build().
     */
    public static StripeError.Builder builder() {
        return new AutoParcelGson_StripeError.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder code(String code);

        public abstract Builder type(String type);

        public abstract Builder message(String message);

        public abstract StripeError build();
    }

}
