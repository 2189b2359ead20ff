/*
 * Immutable latitude/longitude pair that Gson fills from the JSON keys "latitude" and "longitude"
 * and that Android can pass through a Parcel, with equality and hashing by value over both
 * nullable Double fields.
 */
package com.syvafen.android.data.model.open;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_CarCoordinates extends CarCoordinates {
    /**
     * Class loader handed to Parcel.readValue when an instance is rebuilt from a Parcel.
     */
    private static final ClassLoader CL = AutoParcelGson_CarCoordinates.class.getClassLoader();

    AutoParcelGson_CarCoordinates(
            Double latitude,
            Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @SerializedName("latitude")
    private final Double latitude;
    @SerializedName("longitude")
    private final Double longitude;

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "CarCoordinates{"
                + "latitude=" + latitude + ", "
                + "longitude=" + longitude
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CarCoordinates) {
            CarCoordinates that = (CarCoordinates) o;
            // Compares through the getters, so any CarCoordinates subclass can be equal; null
            // matches only null, and Double.equals treats NaN as equal to NaN but 0.0 and -0.0 as
            // different.
            return ((this.latitude == null) ? (that.getLatitude() == null) : this.latitude.equals(that.getLatitude()))
                 && ((this.longitude == null) ? (that.getLongitude() == null) : this.longitude.equals(that.getLongitude()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is XORed in and the running value is multiplied by 1000003 between fields,
        // with int overflow wrapping silently; with both fields null, 1000003 * 1000003 wraps to
        // -721379959, which is then returned.
        int h = 1000003;
        h ^= (latitude == null) ? 0 : latitude.hashCode();
        h *= 1000003;
        h ^= (longitude == null) ? 0 : longitude.hashCode();
        return h;
    }

    public static final Parcelable.Creator<AutoParcelGson_CarCoordinates> CREATOR = new Parcelable.Creator<AutoParcelGson_CarCoordinates>() {
        @Override
        public AutoParcelGson_CarCoordinates createFromParcel(Parcel in) {
            return new AutoParcelGson_CarCoordinates(in);
        }

        @Override
        public AutoParcelGson_CarCoordinates[] newArray(int size) {
            return new AutoParcelGson_CarCoordinates[size];
        }
    };
    private AutoParcelGson_CarCoordinates(Parcel in) {
        // The reads must run in the same order writeToParcel writes: latitude, then longitude.
        this(
            (Double) in.readValue(CL),
            (Double) in.readValue(CL));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }
}
