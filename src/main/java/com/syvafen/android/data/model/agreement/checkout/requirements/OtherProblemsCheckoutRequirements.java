/*
 * Carries the free text of any other problems noted at checkout. isValid always returns true, so
 * an empty, null or filled value never blocks the checkout or review checks.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.Validable;
import com.google.gson.annotations.SerializedName;

public class OtherProblemsCheckoutRequirements implements Validable, Parcelable {

    /**
     * Starts with an empty string rather than null.
     */
    public static OtherProblemsCheckoutRequirements empty() {
        OtherProblemsCheckoutRequirements otherProblems = new OtherProblemsCheckoutRequirements();
        otherProblems.value = "";
        return otherProblems;
    }

    @SerializedName("value")
    public String value;

    public OtherProblemsCheckoutRequirements() {
    }

    /**
     * Parcel.readString gives back the null that writeString stored, so a missing value stays null
     * after a round trip.
     */
    protected OtherProblemsCheckoutRequirements(Parcel in) {
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final Creator<OtherProblemsCheckoutRequirements> CREATOR = new Creator<OtherProblemsCheckoutRequirements>() {
        @Override
        public OtherProblemsCheckoutRequirements createFromParcel(Parcel in) {
            return new OtherProblemsCheckoutRequirements(in);
        }

        @Override
        public OtherProblemsCheckoutRequirements[] newArray(int size) {
            return new OtherProblemsCheckoutRequirements[size];
        }
    };
}
