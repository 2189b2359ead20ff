/*
 * Holds the check-out gas level and whether the gas step was shown. It counts as complete only
 * when the step is shown and the level is zero or more. empty() sets the level to -1 so an
 * untouched reading fails, whereas the plain constructor leaves it at 0, which passes once the
 * step is shown.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.Validable;
import com.google.gson.annotations.SerializedName;

public class GasCheckoutRequirements implements Validable, Parcelable {

    @SerializedName("shown")
    public boolean isShown;

    @SerializedName("level")
    public int level;

    public GasCheckoutRequirements() {}

    /**
     * Mirrors the order in writeToParcel: the int level first, then one byte for isShown.
     */
    protected GasCheckoutRequirements(Parcel in) {
        level = in.readInt();
        isShown = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeByte((byte) (isShown ? 1 : 0));
    }

    public static GasCheckoutRequirements empty() {
        GasCheckoutRequirements checkoutCheckoutRequirements = new GasCheckoutRequirements();
        checkoutCheckoutRequirements.level = -1;
        return checkoutCheckoutRequirements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isValid() {
        return isShown && level >= 0;
    }

    public static final Creator<GasCheckoutRequirements> CREATOR = new Creator<GasCheckoutRequirements>() {
        @Override
        public GasCheckoutRequirements createFromParcel(Parcel in) {
            return new GasCheckoutRequirements(in);
        }

        @Override
        public GasCheckoutRequirements[] newArray(int size) {
            return new GasCheckoutRequirements[size];
        }
    };
}
