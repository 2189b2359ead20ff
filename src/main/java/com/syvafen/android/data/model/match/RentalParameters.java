/*
 * Carries the figures of the rental a match asks for as seven strings, filled by Gson and
 * parcelled one after another. No value is parsed or computed here. The dates, times, distance,
 * price and owner's cut stay as text in whatever form the response held them.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The rental a match asks for, as displayed: start and end, distance, price and the owner's cut. */
public class RentalParameters implements Parcelable {

    @SerializedName("display_start_date")
    public String displayStartDate;

    @SerializedName("display_start_time")
    public String displayStartTime;

    @SerializedName("display_end_date")
    public String displayEndDate;

    @SerializedName("display_end_time")
    public String displayEndTime;

    @SerializedName("display_distance")
    public String displayDistance;

    @SerializedName("display_price")
    public String displayPrice;

    @SerializedName("display_owner_cut")
    public String displayOwnerCut;

    public RentalParameters() {
    }

    protected RentalParameters(Parcel in) {
        ClassLoader loader = RentalParameters.class.getClassLoader();
        // The seven strings are read in the order writeToParcel writes them. Every field is a
        // String, so a mismatch in order would not fail; it would show, for example, the end date
        // where the start date belongs. A field missing from the response stays null and comes
        // back null.
        displayStartDate = in.readString();
        displayStartTime = in.readString();
        displayEndDate = in.readString();
        displayEndTime = in.readString();
        displayDistance = in.readString();
        displayPrice = in.readString();
        displayOwnerCut = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayStartDate);
        dest.writeString(displayStartTime);
        dest.writeString(displayEndDate);
        dest.writeString(displayEndTime);
        dest.writeString(displayDistance);
        dest.writeString(displayPrice);
        dest.writeString(displayOwnerCut);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RentalParameters> CREATOR = new Creator<RentalParameters>() {
        @Override
        public RentalParameters createFromParcel(Parcel source) {
            return new RentalParameters(source);
        }

        @Override
        public RentalParameters[] newArray(int size) {
            return new RentalParameters[size];
        }
    };
}
