/*
 * Holds a single immutable integer level, read from the JSON key "level", from a Parcel, or
 * through the nested Builder. The Builder refuses to build until level has been set, and toBuilder
 * copies the level into a new Builder so an altered copy can be made.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GasCheckinRequirements extends GasCheckinRequirements {

    public static final Parcelable.Creator<AutoParcelGson_GasCheckinRequirements> CREATOR
            = new Parcelable.Creator<AutoParcelGson_GasCheckinRequirements>() {
        @Override
        public AutoParcelGson_GasCheckinRequirements createFromParcel(Parcel in) {
            return new AutoParcelGson_GasCheckinRequirements(in);
        }

        @Override
        public AutoParcelGson_GasCheckinRequirements[] newArray(int size) {
            return new AutoParcelGson_GasCheckinRequirements[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_GasCheckinRequirements.class.getClassLoader();

    @SerializedName("level")
    private final int level;

    private AutoParcelGson_GasCheckinRequirements(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "GasCheckinRequirements{level=" + level + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GasCheckinRequirements) {
            GasCheckinRequirements that = (GasCheckinRequirements) o;
            // Any GasCheckinRequirements is equal when getLevel matches, since level is the only
            // state compared.
            return level == that.getLevel();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For level 5 this gives 5 ^ 1000003 = 1000006. Distinct levels give distinct hashes,
        // because XOR with a fixed constant is one-to-one.
        return level ^ 1000003;
    }

    private AutoParcelGson_GasCheckinRequirements(Parcel in) {
        // The Integer returned by readValue is unboxed into the int constructor; writeToParcel
        // boxes level the same way on the way out.
        this((Integer) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(level);
    }

    @Override
    public GasCheckinRequirements.Builder toBuilder() {
        return new AutoParcelGson_GasCheckinRequirements.Builder(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends GasCheckinRequirements.Builder {
        // Tracks which required properties have been set
        private final BitSet set = new BitSet();
        private int level;

        Builder() {
        }

        Builder(GasCheckinRequirements source) {
            // Going through the setter marks bit 0, so a copied Builder can build without further
            // calls.
            level(source.getLevel());
        }

        @Override
        public GasCheckinRequirements.Builder level(int level) {
            this.level = level;
            // Any int is accepted, including zero and negatives; the bit only records that the
            // setter was called.
            set.set(0);
            return this;
        }

        @Override
        public GasCheckinRequirements build() {
            // A Builder made with the no-argument constructor and never given a level fails here
            // with "Missing required properties: level".
            if (set.cardinality() < 1) {
                String[] propertyNames = {
                        "level",
                };
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 1; i++) {
                    if (!set.get(i)) {
                        builder.append(" ").append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_GasCheckinRequirements(level);
        }
    }
}
