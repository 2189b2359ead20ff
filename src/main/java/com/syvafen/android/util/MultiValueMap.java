package com.syvafen.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map of keys to several values, in insertion order, such as the search filters sent as
 * repeated query parameters ("opts[]=a&opts[]=b").
 */
public class MultiValueMap extends LinkedHashMap<String, List<String>> {

    /**
     * Adds one value under the key, after the ones already there.
     */
    public void put(String key, String value) {
        List<String> values = get(key);
        if (values == null) {
            values = new ArrayList<>();
            super.put(key, values);
        }
        values.add(value);
    }

    /**
     * Carries a map in an Intent or a saved state.
     */
    public static class Wrapper implements Parcelable {

        private final MultiValueMap mMap;

        public Wrapper(MultiValueMap map) {
            mMap = map;
        }

        public MultiValueMap get() {
            return mMap;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(mMap.size());
            for (Map.Entry<String, List<String>> entry : mMap.entrySet()) {
                out.writeString(entry.getKey());
                out.writeStringList(entry.getValue());
            }
        }

        public static final Creator<Wrapper> CREATOR = new Creator<Wrapper>() {
            @Override
            public Wrapper createFromParcel(Parcel in) {
                MultiValueMap map = new MultiValueMap();
                int size = in.readInt();
                for (int i = 0; i < size; i++) {
                    String key = in.readString();
                    List<String> values = new ArrayList<>();
                    in.readStringList(values);
                    map.put(key, values);
                }
                return new Wrapper(map);
            }

            @Override
            public Wrapper[] newArray(int size) {
                return new Wrapper[size];
            }
        };
    }
}
