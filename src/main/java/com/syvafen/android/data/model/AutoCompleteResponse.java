package com.syvafen.android.data.model;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import java.util.List;
import java.util.Map;

/**
 * The abstract type that the generated AutoParcelGson_AutoCompleteResponse implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class AutoCompleteResponse implements Parcelable {

    public abstract Map<String, String> getIcons();

    public abstract List<AutoCompleteResult> getResults();

    public static Builder builder() {
        return new AutoParcelGson_AutoCompleteResponse.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder icons(Map<String, String> icons);

        public abstract Builder results(List<AutoCompleteResult> results);

        public abstract AutoCompleteResponse build();
    }
}
