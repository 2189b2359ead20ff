/*
 * Holds the fuel level read at check-in as a percent, with -1 from empty() meaning no reading, and
 * counts it valid only from 0 to 100. The single int goes through Gson as "level" and through a
 * Parcel as one int.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.agreement.Validable;

/**
 * Fuel level at check-in, in percent.
 */
public class GasCheckinRequirements implements Validable, Parcelable {

    private static final ClassLoader CL = GasCheckinRequirements.class.getClassLoader();

    @SerializedName("level")
    public int level;

    /**
     * Unlike empty(), this leaves level at 0, which already passes isValid(); Gson uses this
     * constructor, so a reply without "level" also reads as 0.
     */
    public GasCheckinRequirements() {
    }

    /**
     * -1 marks "not read yet" and keeps isValid() false.
     */
    public static GasCheckinRequirements empty() {
        GasCheckinRequirements requirements = new GasCheckinRequirements();
        requirements.level = -1;
        return requirements;
    }

    /**
     * A level from 0 to 100 passes.
     */
    @Override
    public boolean isValid() {
        // For example 100 passes, while 101 and -1 fail.
        return level >= 0 && level <= 100;
    }

    protected GasCheckinRequirements(Parcel in) {
        level = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GasCheckinRequirements> CREATOR = new Creator<GasCheckinRequirements>() {
        @Override
        public GasCheckinRequirements createFromParcel(Parcel in) {
            return new GasCheckinRequirements(in);
        }

        @Override
        public GasCheckinRequirements[] newArray(int size) {
            return new GasCheckinRequirements[size];
        }
    };
}
