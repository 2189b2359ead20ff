/*
 * Holds what a match is about, the requested rental parameters and the car, filled by Gson through
 * the empty constructor. It parcels both as nested Parcelables, rentalParameters first and car
 * second, and the Parcel constructor reads them back in that order with this class's loader.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** What a match is about: the rental asked for (dates, distance, price) and the car. */
public class MatchDetailsSection implements Parcelable {

    @SerializedName("rental_parameters")
    public RentalParameters rentalParameters;

    @SerializedName("car")
    public MatchCar car;

    public MatchDetailsSection() {
    }

    protected MatchDetailsSection(Parcel in) {
        // One loader serves both reads; RentalParameters and MatchCar are found through it.
        ClassLoader loader = MatchDetailsSection.class.getClassLoader();
        rentalParameters = in.readParcelable(loader);
        car = in.readParcelable(loader);
    }

    /**
     * Either getter may return null when the JSON or the parcel lacked that part.
     */
    public RentalParameters getRentalParameters() {
        return rentalParameters;
    }

    public MatchCar getCar() {
        return car;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(rentalParameters, flags);
        dest.writeParcelable(car, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MatchDetailsSection> CREATOR = new Creator<MatchDetailsSection>() {
        @Override
        public MatchDetailsSection createFromParcel(Parcel source) {
            return new MatchDetailsSection(source);
        }

        @Override
        public MatchDetailsSection[] newArray(int size) {
            return new MatchDetailsSection[size];
        }
    };
}
