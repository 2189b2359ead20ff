/*
 * Holds the rental details an open agreement shows, filled by Gson from the JSON keys on each
 * field and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor move the same ten fields in the same order. That order is all that ties parcel bytes
 * back to fields, so a field added to one must go at the same place in the other. Accessors return
 * the stored values unchanged; the display strings arrive already formatted.
 */
package com.syvafen.android.data.model.open.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.car.Car;
import com.google.gson.annotations.SerializedName;

/**
 * The rental an open agreement is for: the car, its driver and owner, the locale the agreement is
 * written in, and as displayed the fee for declaring no damage, the dates, distance, price and
 * deductible.
 */
public class OpenAgreementRental implements Parcelable {

    @SerializedName("car")
    private Car car;
    @SerializedName("driver")
    private OpenAgreementUser driver;
    @SerializedName("owner")
    private OpenAgreementUser owner;
    @SerializedName("locale")
    private String locale;
    @SerializedName("display_open_no_damage_declaration_fee")
    private String displayOpenNoDamageDeclarationFree;
    @SerializedName("display_start_date")
    private String displayStartDate;
    @SerializedName("display_end_date")
    private String displayEndDate;
    @SerializedName("display_distance")
    private String displayDistance;
    @SerializedName("display_price")
    private String displayPrice;
    @SerializedName("display_deductible")
    private String displayDeductible;

    /**
     * Gson uses this no-argument constructor and then sets the fields by reflection.
     */
    public OpenAgreementRental() {
    }

    protected OpenAgreementRental(Parcel in) {
        // One class loader serves the three nested parcelables (the car and both users), and
        // readParcelable needs it to find their classes.
        ClassLoader loader = OpenAgreementRental.class.getClassLoader();
        // Each read must sit at the same position as its write in writeToParcel. Reading driver
        // before car, for instance, would hand the car's bytes to the user creator.
        car = in.readParcelable(loader);
        driver = in.readParcelable(loader);
        owner = in.readParcelable(loader);
        locale = in.readString();
        displayOpenNoDamageDeclarationFree = in.readString();
        displayStartDate = in.readString();
        displayEndDate = in.readString();
        displayDistance = in.readString();
        displayPrice = in.readString();
        displayDeductible = in.readString();
    }

    public Car car() {
        return car;
    }

    public OpenAgreementUser driver() {
        return driver;
    }

    public OpenAgreementUser owner() {
        return owner;
    }

    public String locale() {
        return locale;
    }

    public String displayOpenNoDamageDeclarationFree() {
        return displayOpenNoDamageDeclarationFree;
    }

    public String displayStartDate() {
        return displayStartDate;
    }

    public String displayEndDate() {
        return displayEndDate;
    }

    public String displayDistance() {
        return displayDistance;
    }

    public String displayPrice() {
        return displayPrice;
    }

    public String displayDeductible() {
        return displayDeductible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(car, flags);
        dest.writeParcelable(driver, flags);
        dest.writeParcelable(owner, flags);
        dest.writeString(locale);
        dest.writeString(displayOpenNoDamageDeclarationFree);
        dest.writeString(displayStartDate);
        dest.writeString(displayEndDate);
        dest.writeString(displayDistance);
        dest.writeString(displayPrice);
        dest.writeString(displayDeductible);
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<OpenAgreementRental> CREATOR = new Creator<OpenAgreementRental>() {
        @Override
        public OpenAgreementRental createFromParcel(Parcel source) {
            return new OpenAgreementRental(source);
        }

        @Override
        public OpenAgreementRental[] newArray(int size) {
            return new OpenAgreementRental[size];
        }
    };
}
