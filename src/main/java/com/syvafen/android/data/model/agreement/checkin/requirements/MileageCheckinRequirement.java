/*
 * Holds the mileage read at check-in as a nullable Integer that starts at -1, and counts it valid
 * once it is zero or more. It goes through Gson as "value" and through a Parcel as one boxed
 * value.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.agreement.Validable;

/**
 * Mileage read at check-in.
 */
public class MileageCheckinRequirement implements Validable, Parcelable {

    private static final ClassLoader CL = MileageCheckinRequirement.class.getClassLoader();

    // -1 until read, as the check page reads it.
    @SerializedName("value")
    public Integer mileage = -1;

    public MileageCheckinRequirement() {
    }

    /**
     * No reading yet: isValid() is false until a mileage is set.
     */
    public static MileageCheckinRequirement empty() {
        // Same as the no-argument constructor, since the field initializer already sets -1.
        return new MileageCheckinRequirement();
    }

    /**
     * Any non-negative reading passes, 0 included.
     */
    @Override
    public boolean isValid() {
        // The null check comes before unboxing, so a JSON null for "value" makes the requirement
        // invalid instead of throwing.
        return mileage != null && mileage >= 0;
    }

    protected MileageCheckinRequirement(Parcel in) {
        // readValue restores the Integer or null as written; the -1 initializer runs first but is
        // overwritten here.
        mileage = (Integer) in.readValue(CL);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mileage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MileageCheckinRequirement> CREATOR = new Creator<MileageCheckinRequirement>() {
        @Override
        public MileageCheckinRequirement createFromParcel(Parcel in) {
            return new MileageCheckinRequirement(in);
        }

        @Override
        public MileageCheckinRequirement[] newArray(int size) {
            return new MileageCheckinRequirement[size];
        }
    };
}
