/*
 * Immutable value holding a match's rental parameters and car, both required. Gson maps them from
 * the JSON keys rental_parameters and car, and Android parceling carries them through CREATOR,
 * writeToParcel and the private Parcel constructor. The Parcel constructor reads the two values
 * back in the order writeToParcel writes them and passes them through the checking constructor, so
 * a parcel holding a null for either field fails with NullPointerException rather than yielding a
 * half-filled object.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_MatchDetailsSection extends MatchDetailsSection {
    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel hands the
     * parcel to the private Parcel constructor.
     */
    public static final Parcelable.Creator<AutoParcelGson_MatchDetailsSection> CREATOR = new Parcelable.Creator<AutoParcelGson_MatchDetailsSection>() {
        @Override
        public AutoParcelGson_MatchDetailsSection createFromParcel(Parcel source) {
            return new AutoParcelGson_MatchDetailsSection(source);
        }

        @Override
        public AutoParcelGson_MatchDetailsSection[] newArray(int size) {
            return new AutoParcelGson_MatchDetailsSection[size];
        }
    };

    @SerializedName("rental_parameters")
    private final RentalParameters rentalParameters;
    @SerializedName("car")
    private final MatchCar car;

    /**
     * Both arguments must be non-null; equals, hashCode and toString rely on this and dereference
     * the fields without further checks.
     */
    AutoParcelGson_MatchDetailsSection(RentalParameters rentalParameters, MatchCar car) {
        if (rentalParameters == null) {
            throw new NullPointerException("Null rentalParameters");
        }
        this.rentalParameters = rentalParameters;
        if (car == null) {
            throw new NullPointerException("Null car");
        }
        this.car = car;
    }

    @Override
    public RentalParameters getRentalParameters() {
        return rentalParameters;
    }

    @Override
    public MatchCar getCar() {
        return car;
    }

    @Override
    public String toString() {
        return "MatchDetailsSection{"
                + "rentalParameters=" + rentalParameters + ", "
                + "car=" + car
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any MatchDetailsSection, not just this class, and compares through its getters;
        // a null argument fails the instanceof test and gives false.
        if (o instanceof MatchDetailsSection) {
            MatchDetailsSection that = (MatchDetailsSection) o;
            return (this.rentalParameters.equals(that.getRentalParameters()))
                    && (this.car.equals(that.getCar()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        h ^= this.rentalParameters.hashCode();
        h *= 1000003;
        h ^= this.car.hashCode();
        return h;
    }

    private AutoParcelGson_MatchDetailsSection(Parcel in) {
        this((RentalParameters) in.readValue(CL),
                (MatchCar) in.readValue(CL));
    }

    /**
     * Static, so it is set once when the class initialises, before createFromParcel can reach the
     * Parcel constructor that uses it.
     */
    private static final ClassLoader CL = AutoParcelGson_MatchDetailsSection.class.getClassLoader();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(rentalParameters);
        dest.writeValue(car);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
