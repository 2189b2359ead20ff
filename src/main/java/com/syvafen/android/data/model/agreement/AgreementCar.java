package com.syvafen.android.data.model.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The car of a mobile agreement as the review names it: model, plate and energy.
 */
public class AgreementCar implements Parcelable {

    @SerializedName("title")
    public String title;

    @SerializedName("plate_number")
    public String plateNumber;

    /** May be null; the review then leaves the fuel type out. */
    @SerializedName("display_energy")
    public String displayEnergy;

    public AgreementCar() {
    }

    protected AgreementCar(Parcel in) {
        title = in.readString();
        plateNumber = in.readString();
        displayEnergy = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(plateNumber);
        dest.writeString(displayEnergy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgreementCar> CREATOR = new Creator<AgreementCar>() {
        @Override
        public AgreementCar createFromParcel(Parcel in) {
            return new AgreementCar(in);
        }

        @Override
        public AgreementCar[] newArray(int size) {
            return new AgreementCar[size];
        }
    };
}
