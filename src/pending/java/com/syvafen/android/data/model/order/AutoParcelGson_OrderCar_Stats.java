/*
 * Holds a car's average rating, rating count and ended-rental count as immutable primitives,
 * filled from JSON through the Gson keys or from a Parcel. The values are written as boxed objects
 * and read back in the same order. equals and hashCode compare the same three fields.
 */
package com.syvafen.android.data.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_OrderCar_Stats extends OrderCar.Stats {


    public static final Parcelable.Creator<AutoParcelGson_OrderCar_Stats> CREATOR = new Parcelable.Creator<AutoParcelGson_OrderCar_Stats>() {
        @Override
        public AutoParcelGson_OrderCar_Stats createFromParcel(Parcel in) {
            return new AutoParcelGson_OrderCar_Stats(in);
        }

        @Override
        public AutoParcelGson_OrderCar_Stats[] newArray(int size) {
            return new AutoParcelGson_OrderCar_Stats[size];
        }
    };
    private static final ClassLoader classLoader = AutoParcelGson_OrderCar_Stats.class.getClassLoader();

    @SerializedName(value = "ratings_average")
    private final float ratingsAverage;
    @SerializedName(value = "ratings_count")
    private final int ratingCount;
    @SerializedName(value = "ended_rentals_count")
    private final int endedRentalsCount;

    /**
     * Nothing checks ranges: any float, including NaN, and any int, including negatives, is stored
     * as given.
     */
    AutoParcelGson_OrderCar_Stats(
            float ratingsAverage,
            int ratingCount,
            int endedRentalsCount) {
        this.ratingsAverage = ratingsAverage;
        this.ratingCount = ratingCount;
        this.endedRentalsCount = endedRentalsCount;
    }

    @Override
    public float getRatingsAverage() {
        return ratingsAverage;
    }

    @Override
    public int getRatingCount() {
        return ratingCount;
    }

    @Override
    public int getEndedRentalsCount() {
        return endedRentalsCount;
    }

    @Override
    public String toString() {
        return "Stats{"
                + "ratingsAverage=" + ratingsAverage + ", "
                + "ratingCount=" + ratingCount + ", "
                + "endedRentalsCount=" + endedRentalsCount
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OrderCar.Stats) {
            OrderCar.Stats that = (OrderCar.Stats) o;
            // Compares the float by its bit pattern rather than with ==. Two NaN averages are
            // therefore equal while 0.0f and -0.0f are not, which keeps equals consistent with
            // hashCode.
            return (Float.floatToIntBits(this.ratingsAverage) == Float.floatToIntBits(that.getRatingsAverage()))
                    && (this.ratingCount == that.getRatingCount())
                    && (this.endedRentalsCount == that.getEndedRentalsCount());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the float's bits and then the two ints into the hash, xoring each one in and then
        // multiplying by 1000003, with int overflow wrapping.
        int h = 1000003;
        h ^= Float.floatToIntBits(this.ratingsAverage);
        h *= 1000003;
        h ^= this.ratingCount;
        h *= 1000003;
        h ^= this.endedRentalsCount;
        return h;
    }

    /**
     * Each slot must hold a non-null boxed Float or Integer, because the casts are unboxed into
     * the primitive constructor parameters. The read order matches writeToParcel.
     */
    private AutoParcelGson_OrderCar_Stats(Parcel in) {
        this(
                (Float) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each primitive, so the Parcel carries a Float followed by two Integers.
        dest.writeValue(ratingsAverage);
        dest.writeValue(ratingCount);
        dest.writeValue(endedRentalsCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
