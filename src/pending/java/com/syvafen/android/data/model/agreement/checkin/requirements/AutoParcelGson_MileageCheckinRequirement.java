/*
 * Holds an immutable mileage reading as a single int, read from and written to JSON under the key
 * value. The Builder requires mileage() to be called before build(), and toBuilder() copies the
 * current value into a new Builder. The Parcelable CREATOR rebuilds the object from the one value
 * writeToParcel stores.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_MileageCheckinRequirement extends MileageCheckinRequirement {

    /**
     * The JSON key is value, not mileage, so the field name can change without touching the wire
     * format.
     */
    @SerializedName("value")
    private final int mileage;

    private AutoParcelGson_MileageCheckinRequirement(int mileage) {
        this.mileage = mileage;
    }

    @Override
    public int getMileage() {
        return mileage;
    }

    @Override
    public String toString() {
        return "MileageCheckinRequirement{"
                + "mileage=" + mileage
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MileageCheckinRequirement) {
            MileageCheckinRequirement that = (MileageCheckinRequirement) o;
            return (this.mileage == that.getMileage());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For mileage 5, h becomes 1000003 and then 1000003 ^ 5 = 1000006; a mileage of 0 leaves
        // 1000003.
        int h = 1;
        h *= 1000003;
        h ^= this.mileage;
        return h;
    }

    private static final ClassLoader CL = AutoParcelGson_MileageCheckinRequirement.class.getClassLoader();

    private AutoParcelGson_MileageCheckinRequirement(Parcel in) {
        // writeValue boxes the int into an Integer, so the cast here unboxes a non-null value that
        // writeToParcel stored.
        this((Integer) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mileage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoParcelGson_MileageCheckinRequirement> CREATOR
            = new Parcelable.Creator<AutoParcelGson_MileageCheckinRequirement>() {
        @Override
        public AutoParcelGson_MileageCheckinRequirement createFromParcel(Parcel in) {
            return new AutoParcelGson_MileageCheckinRequirement(in);
        }

        @Override
        public AutoParcelGson_MileageCheckinRequirement[] newArray(int size) {
            return new AutoParcelGson_MileageCheckinRequirement[size];
        }
    };

    @Override
    public MileageCheckinRequirement.Builder toBuilder() {
        return new AutoParcelGson_MileageCheckinRequirement.Builder(this);
    }

    static final class Builder extends MileageCheckinRequirement.Builder {
        private int mileage;
        /**
         * Bit 0 marks mileage as set, since an int field has no null to tell an unset value from
         * 0.
         */
        private final BitSet set$ = new BitSet();

        Builder() {
        }

        Builder(MileageCheckinRequirement source) {
            mileage(source.getMileage());
        }

        @Override
        public MileageCheckinRequirement.Builder mileage(int mileage) {
            this.mileage = mileage;
            set$.set(0);
            return this;
        }

        @Override
        public MileageCheckinRequirement build() {
            // Without a mileage() call, build throws with "Missing required properties: mileage";
            // calling mileage(0) counts as set.
            if (set$.cardinality() < 1) {
                String[] propertyNames = {
                        "mileage"
                };
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 1; i++) {
                    if (!set$.get(i)) {
                        builder.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_MileageCheckinRequirement(mileage);
        }
    }
}
