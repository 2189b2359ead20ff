/*
 * Wraps the check-out mileage, read from the JSON key value and parcelled as a single int.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.Validable;
import com.google.gson.annotations.SerializedName;

public class MileageCheckoutRequirement implements Validable, Parcelable {

    /**
     * -1 marks that no reading has been taken yet, so isValid fails on an empty requirement.
     */
    public static MileageCheckoutRequirement empty() {
        MileageCheckoutRequirement requirements = new MileageCheckoutRequirement();
        requirements.mileage = -1;
        return requirements;
    }

    @SerializedName("value")
    public int mileage;

    public MileageCheckoutRequirement() {
    }

    protected MileageCheckoutRequirement(Parcel in) {
        mileage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mileage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isValid() {
        // Zero counts as a real reading, including the 0 the no-argument constructor leaves; only
        // negatives such as the -1 from empty() fail.
        return mileage >= 0;
    }

    public static final Creator<MileageCheckoutRequirement> CREATOR = new Creator<MileageCheckoutRequirement>() {
        @Override
        public MileageCheckoutRequirement createFromParcel(Parcel in) {
            return new MileageCheckoutRequirement(in);
        }

        @Override
        public MileageCheckoutRequirement[] newArray(int size) {
            return new MileageCheckoutRequirement[size];
        }
    };
}
