/*
 * Holds the displayable terms of a rental as an immutable value: start and end date and time,
 * distance, price and owner cut. Gson fills it from the display_* JSON keys, and it can be sent
 * through a Parcel. Six fields are required and the constructor throws if any of them is null;
 * only displayOwnerCut may be null. equals and hashCode rely on that split by null-checking only
 * displayOwnerCut. The Parcel constructor reads the seven values in the order writeToParcel writes
 * them.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_RentalParameters extends RentalParameters {

    @SerializedName("display_start_date")
    private final String displayStartDate;
    @SerializedName("display_start_time")
    private final String displayStartTime;
    @SerializedName("display_end_date")
    private final String displayEndDate;
    @SerializedName("display_end_time")
    private final String displayEndTime;
    @SerializedName("display_distance")
    private final String displayDistance;
    @SerializedName("display_price")
    private final String displayPrice;
    /**
     * The only optional field: it is stored without a check and is compared and hashed
     * null-safely.
     */
    @SerializedName("display_owner_cut")
    private final String displayOwnerCut;

    AutoParcelGson_RentalParameters(
            String displayStartDate,
            String displayStartTime,
            String displayEndDate,
            String displayEndTime,
            String displayDistance,
            String displayPrice,
            String displayOwnerCut) {
        // Fields are checked in declaration order and the first null throws, so a value missing
        // both displayStartDate and displayPrice reports only displayStartDate.
        if (displayStartDate == null) {
            throw new NullPointerException("Null displayStartDate");
        }
        this.displayStartDate = displayStartDate;
        if (displayStartTime == null) {
            throw new NullPointerException("Null displayStartTime");
        }
        this.displayStartTime = displayStartTime;
        if (displayEndDate == null) {
            throw new NullPointerException("Null displayEndDate");
        }
        this.displayEndDate = displayEndDate;
        if (displayEndTime == null) {
            throw new NullPointerException("Null displayEndTime");
        }
        this.displayEndTime = displayEndTime;
        if (displayDistance == null) {
            throw new NullPointerException("Null displayDistance");
        }
        this.displayDistance = displayDistance;
        if (displayPrice == null) {
            throw new NullPointerException("Null displayPrice");
        }
        this.displayPrice = displayPrice;
        this.displayOwnerCut = displayOwnerCut;
    }

    @Override
    public String getDisplayStartDate() {
        return displayStartDate;
    }

    @Override
    public String getDisplayStartTime() {
        return displayStartTime;
    }

    @Override
    public String getDisplayEndDate() {
        return displayEndDate;
    }

    @Override
    public String getDisplayEndTime() {
        return displayEndTime;
    }

    @Override
    public String getDisplayDistance() {
        return displayDistance;
    }

    @Override
    public String getDisplayPrice() {
        return displayPrice;
    }

    @Override
    public String getDisplayOwnerCut() {
        return displayOwnerCut;
    }

    @Override
    public String toString() {
        return "RentalParameters{"
             + "displayStartDate=" + displayStartDate + ", "
             + "displayStartTime=" + displayStartTime + ", "
             + "displayEndDate=" + displayEndDate + ", "
             + "displayEndTime=" + displayEndTime + ", "
             + "displayDistance=" + displayDistance + ", "
             + "displayPrice=" + displayPrice + ", "
             + "displayOwnerCut=" + displayOwnerCut
             + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any RentalParameters implementation with equal strings in all seven getters counts as
        // equal; two null owner cuts match each other, but a null does not match an empty string.
        if (o instanceof RentalParameters) {
            RentalParameters that = (RentalParameters) o;
            return (this.displayStartDate.equals(that.getDisplayStartDate()))
                 && (this.displayStartTime.equals(that.getDisplayStartTime()))
                 && (this.displayEndDate.equals(that.getDisplayEndDate()))
                 && (this.displayEndTime.equals(that.getDisplayEndTime()))
                 && (this.displayDistance.equals(that.getDisplayDistance()))
                 && (this.displayPrice.equals(that.getDisplayPrice()))
                 && ((this.displayOwnerCut == null) ? (that.getDisplayOwnerCut() == null) : this.displayOwnerCut.equals(that.getDisplayOwnerCut()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as h = h * 1000003 ^ fieldHash in declaration order, with int
        // overflow wrapping. A null displayOwnerCut contributes 0, so the last step reduces to the
        // multiply alone.
        int h = 1;
        h *= 1000003;
        h ^= this.displayStartDate.hashCode();
        h *= 1000003;
        h ^= this.displayStartTime.hashCode();
        h *= 1000003;
        h ^= this.displayEndDate.hashCode();
        h *= 1000003;
        h ^= this.displayEndTime.hashCode();
        h *= 1000003;
        h ^= this.displayDistance.hashCode();
        h *= 1000003;
        h ^= this.displayPrice.hashCode();
        h *= 1000003;
        h ^= (this.displayOwnerCut == null) ? 0 : this.displayOwnerCut.hashCode();
        return h;
    }

    private static final ClassLoader CL = AutoParcelGson_RentalParameters.class.getClassLoader();

    /**
     * Passes the seven strings read back through the main constructor, so a Parcel that held a
     * null for any required field fails with the same NullPointerException as direct construction.
     */
    private AutoParcelGson_RentalParameters(Parcel in) {
        this(
        (java.lang.String) in.readValue(CL), (java.lang.String) in.readValue(CL), (java.lang.String) in.readValue(CL), (java.lang.String) in.readValue(CL),
        (java.lang.String) in.readValue(CL), (java.lang.String) in.readValue(CL), (java.lang.String) in.readValue(CL));
    }

    /**
     * writeValue tags each string so that readValue returns it as a String or null. Keep this
     * order identical to the Parcel constructor, because values are matched by position only.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(this.displayStartDate);
        parcel.writeValue(this.displayStartTime);
        parcel.writeValue(this.displayEndDate);
        parcel.writeValue(this.displayEndTime);
        parcel.writeValue(this.displayDistance);
        parcel.writeValue(this.displayPrice);
        parcel.writeValue(this.displayOwnerCut);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this public static field to recreate instances; newArray only allocates the
     * array and fills nothing.
     */
    public static final Parcelable.Creator<AutoParcelGson_RentalParameters> CREATOR = new Parcelable.Creator<AutoParcelGson_RentalParameters>() {

        @Override
        public AutoParcelGson_RentalParameters createFromParcel(Parcel parcel) {
            return new AutoParcelGson_RentalParameters(parcel);
        }

        @Override
        public AutoParcelGson_RentalParameters[] newArray(int size) {
            return new AutoParcelGson_RentalParameters[size];
        }

    };

}
