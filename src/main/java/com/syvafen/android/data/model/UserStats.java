/*
 * Holds a user's rating, response and rental counters as read from JSON by Gson. The class passes
 * them between components as a Parcelable and compares them by value. Equality and hashing cover
 * all eight fields. The parcel format is the same eight fields written in declaration order and
 * read back in that same order.
 */
package com.syvafen.android.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserStats implements Parcelable {

    @SerializedName("ratings_average")
    public float ratingsAverage;

    @SerializedName("ratings_count")
    public int ratingsCount;

    @SerializedName("response_rate")
    public int responseRate;

    @SerializedName("response_time")
    public int responseTime;

    @SerializedName("owner_ended_rentals_count")
    public int ownerEndedRentalsCount;

    @SerializedName("driver_ended_rentals_count")
    public int driverEndedRentalsCount;

    @SerializedName("ratings_as_driver_count")
    public int ratingsAsDriverCount;

    @SerializedName("ratings_as_owner_count")
    public int ratingsAsOwnerCount;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserStats userStats = (UserStats) o;

        // Float.compare is used instead of == so that two NaN averages count as equal. It also
        // treats 0.0f and -0.0f as different.
        return Float.compare(userStats.ratingsAverage, ratingsAverage) == 0
            && ratingsCount == userStats.ratingsCount
            && responseRate == userStats.responseRate
            && responseTime == userStats.responseTime
            && ownerEndedRentalsCount == userStats.ownerEndedRentalsCount
            && driverEndedRentalsCount == userStats.driverEndedRentalsCount
            && ratingsAsDriverCount == userStats.ratingsAsDriverCount
            && ratingsAsOwnerCount == userStats.ratingsAsOwnerCount;
    }

    @Override
    public int hashCode() {
        // The test against +0.0f is also true for -0.0f, so both zeros hash to 0. That keeps the
        // hash consistent with equals. Each int field is then folded in with the multiplier 31,
        // and overflow simply wraps. Example: an average of 0, ratingsCount 1 and all other counts
        // 0 gives 1 after this step, which is then multiplied by 31 six times to give 887503681.
        int result = (ratingsAverage != +0.0f ? Float.floatToIntBits(ratingsAverage) : 0);
        result = 31 * result + ratingsCount;
        result = 31 * result + responseRate;
        result = 31 * result + responseTime;
        result = 31 * result + ownerEndedRentalsCount;
        result = 31 * result + driverEndedRentalsCount;
        result = 31 * result + ratingsAsDriverCount;
        result = 31 * result + ratingsAsOwnerCount;
        return result;
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-arg constructor, so this one
     * keeps an empty instance with all fields at zero constructible.
     */
    public UserStats() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the read order in the Parcel constructor exactly. A
        // float followed by seven ints, so swapping any two would silently mix up the counters.
        dest.writeFloat(ratingsAverage);
        dest.writeInt(ratingsCount);
        dest.writeInt(responseRate);
        dest.writeInt(responseTime);
        dest.writeInt(ownerEndedRentalsCount);
        dest.writeInt(driverEndedRentalsCount);
        dest.writeInt(ratingsAsDriverCount);
        dest.writeInt(ratingsAsOwnerCount);
    }

    protected UserStats(Parcel in) {
        ratingsAverage = in.readFloat();
        ratingsCount = in.readInt();
        responseRate = in.readInt();
        responseTime = in.readInt();
        ownerEndedRentalsCount = in.readInt();
        driverEndedRentalsCount = in.readInt();
        ratingsAsDriverCount = in.readInt();
        ratingsAsOwnerCount = in.readInt();
    }

    public static final Parcelable.Creator<UserStats> CREATOR = new Parcelable.Creator<UserStats>() {
        @Override
        public UserStats createFromParcel(Parcel source) {
            return new UserStats(source);
        }

        @Override
        public UserStats[] newArray(int size) {
            return new UserStats[size];
        }
    };
}
