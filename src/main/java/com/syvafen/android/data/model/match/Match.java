package com.syvafen.android.data.model.match;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;

/**
 * The abstract type that the generated AutoParcelGson_Match_RedirectMessageSection implements; its accessors are the ones
 * the generated code overrides.
 */
public abstract class Match {

    @AutoParcelGson
    public static abstract class RedirectMessageSection implements Parcelable {

        public abstract String getCode();

        public abstract String getLocalizedDescription();
    }
}
