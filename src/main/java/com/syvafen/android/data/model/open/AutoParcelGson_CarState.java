/*
 * Immutable snapshot of a car's mileage readings, fuel levels and position, read from JSON by Gson
 * under snake_case keys and moved between Android components through a Parcel. A CarLock holds one
 * of these, and each CarState holds a CarCoordinates, so parcelling or comparing a lock walks all
 * three levels. Equality, hashing and toString cover all five fields, and any of them may be null.
 */
package com.syvafen.android.data.model.open;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_CarState extends CarState {
    /**
     * readValue needs this loader to resolve the nested CarCoordinates class when an instance is
     * unparcelled.
     */
    private static final ClassLoader CL = AutoParcelGson_CarState.class.getClassLoader();

    AutoParcelGson_CarState(
            Integer mileage,
            Integer mileageSinceRentalStart,
            Integer fuelLevel,
            Integer previousRentalFuelLevel,
            CarCoordinates coordinates) {
        this.mileage = mileage;
        this.mileageSinceRentalStart = mileageSinceRentalStart;
        this.fuelLevel = fuelLevel;
        this.previousRentalFuelLevel = previousRentalFuelLevel;
        this.coordinates = coordinates;
    }

    /**
     * With boxed Integer fields, a reading missing from the JSON stays null instead of becoming 0.
     */
    @SerializedName("mileage")
    private final Integer mileage;
    @SerializedName("mileage_since_rental_start")
    private final Integer mileageSinceRentalStart;
    @SerializedName("fuel_level")
    private final Integer fuelLevel;
    @SerializedName("previous_rental_fuel_level")
    private final Integer previousRentalFuelLevel;
    @SerializedName("coordinates")
    private final CarCoordinates coordinates;

    @Override
    public Integer getMileage() {
        return mileage;
    }

    @Override
    public Integer getMileageSinceRentalStart() {
        return mileageSinceRentalStart;
    }

    @Override
    public Integer getFuelLevel() {
        return fuelLevel;
    }

    @Override
    public Integer getPreviousRentalFuelLevel() {
        return previousRentalFuelLevel;
    }

    @Override
    public CarCoordinates getCoordinates() {
        return coordinates;
    }

    @Override
    public String toString() {
        return "CarState{"
                + "mileage=" + mileage + ", "
                + "mileageSinceRentalStart=" + mileageSinceRentalStart + ", "
                + "fuelLevel=" + fuelLevel + ", "
                + "previousRentalFuelLevel=" + previousRentalFuelLevel + ", "
                + "coordinates=" + coordinates
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CarState) {
            CarState that = (CarState) o;
            // Accepts any CarState and compares field by field; coordinates go through
            // CarCoordinates.equals, so two states match only when both positions have equal
            // Double values or are both null.
            return ((this.mileage == null) ? (that.getMileage() == null) : this.mileage.equals(that.getMileage()))
                 && ((this.mileageSinceRentalStart == null) ? (that.getMileageSinceRentalStart() == null) : this.mileageSinceRentalStart.equals(that.getMileageSinceRentalStart()))
                 && ((this.fuelLevel == null) ? (that.getFuelLevel() == null) : this.fuelLevel.equals(that.getFuelLevel()))
                 && ((this.previousRentalFuelLevel == null) ? (that.getPreviousRentalFuelLevel() == null) : this.previousRentalFuelLevel.equals(that.getPreviousRentalFuelLevel()))
                 && ((this.coordinates == null) ? (that.getCoordinates() == null) : this.coordinates.equals(that.getCoordinates()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This uses the same 1000003 multiply-and-XOR mix as the other models, where a null field
        // adds 0 and the coordinates contribute their own mixed hash; the int arithmetic may
        // overflow and wrap.
        int h = 1000003;
        h ^= (mileage == null) ? 0 : mileage.hashCode();
        h *= 1000003;
        h ^= (mileageSinceRentalStart == null) ? 0 : mileageSinceRentalStart.hashCode();
        h *= 1000003;
        h ^= (fuelLevel == null) ? 0 : fuelLevel.hashCode();
        h *= 1000003;
        h ^= (previousRentalFuelLevel == null) ? 0 : previousRentalFuelLevel.hashCode();
        h *= 1000003;
        h ^= (coordinates == null) ? 0 : coordinates.hashCode();
        return h;
    }

    /**
     * This public static field is what Android uses to recreate CarState objects, including the
     * one nested inside a parcelled CarLock.
     */
    public static final Parcelable.Creator<AutoParcelGson_CarState> CREATOR = new Parcelable.Creator<AutoParcelGson_CarState>() {
        @Override
        public AutoParcelGson_CarState createFromParcel(Parcel in) {
            return new AutoParcelGson_CarState(in);
        }

        @Override
        public AutoParcelGson_CarState[] newArray(int size) {
            return new AutoParcelGson_CarState[size];
        }
    };
    private AutoParcelGson_CarState(Parcel in) {
        // The four Integer reads and the final CarCoordinates read follow the exact order of
        // writeToParcel, and changing either side alone corrupts the fields.
        this(
            (Integer) in.readValue(CL),
            (Integer) in.readValue(CL),
            (Integer) in.readValue(CL),
            (Integer) in.readValue(CL),
            (CarCoordinates) in.readValue(CL));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values go out in constructor order, and the coordinates are written as a Parcelable with
        // their class name, which is why reading them back needs CL.
        dest.writeValue(mileage);
        dest.writeValue(mileageSinceRentalStart);
        dest.writeValue(fuelLevel);
        dest.writeValue(previousRentalFuelLevel);
        dest.writeValue(coordinates);
    }
}
