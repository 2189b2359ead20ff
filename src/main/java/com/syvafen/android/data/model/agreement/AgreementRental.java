/*
 * Holds the rental details of an agreement as six strings that Gson fills from JSON and that
 * travel between screens in a Parcel; nothing here reformats them.
 */
package com.syvafen.android.data.model.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The rental an agreement is about, as the server words it for the review: its locale (the
 * language the agreement is written in) and preformatted dates, distance, price and deductible.
 */
public class AgreementRental implements Parcelable {

    @SerializedName("locale")
    public String locale;

    @SerializedName("display_start_date")
    public String displayStartDate;

    @SerializedName("display_end_date")
    public String displayEndDate;

    @SerializedName("display_distance")
    public String displayDistance;

    @SerializedName("display_price")
    public String displayPrice;

    @SerializedName("display_deductible")
    public String displayDeductible;

    /**
     * Left empty so Gson can create the instance and set fields by their serialized names; until
     * then every field is null.
     */
    public AgreementRental() {
    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them; a null written comes
     * back as null.
     */
    protected AgreementRental(Parcel in) {
        locale = in.readString();
        displayStartDate = in.readString();
        displayEndDate = in.readString();
        displayDistance = in.readString();
        displayPrice = in.readString();
        displayDeductible = in.readString();
    }

    /**
     * This field order is the parcel format, so a new field must go at the same position here and
     * in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locale);
        dest.writeString(displayStartDate);
        dest.writeString(displayEndDate);
        dest.writeString(displayDistance);
        dest.writeString(displayPrice);
        dest.writeString(displayDeductible);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgreementRental> CREATOR = new Creator<AgreementRental>() {
        @Override
        public AgreementRental createFromParcel(Parcel in) {
            return new AgreementRental(in);
        }

        @Override
        public AgreementRental[] newArray(int size) {
            return new AgreementRental[size];
        }
    };
}
