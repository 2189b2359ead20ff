/*
 * Holds a party's identity and address as Gson fills them from JSON, passes them between screens
 * as a Parcel, and joins the address parts into one display line.
 */
package com.syvafen.android.data.model.agreement;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A party of the agreement (driver or owner) as the agreement names them.
 */
public class AgreementUser implements Parcelable {

    @SerializedName("full_name")
    public String fullName;

    /** Birth date and place, preformatted by the server. */
    @SerializedName("display_birth")
    public String displayBirth;

    @SerializedName("address")
    public String address;

    @SerializedName("postal_code")
    public String postalCode;

    @SerializedName("city")
    public String city;

    @SerializedName("country")
    public String country;

    public AgreementUser() {
    }

    /**
     * The address on one line: street, then postal code and city, then country; missing parts are
     * left out, e.g. "1 rue de la Paix, 75002 Paris, France".
     */
    public String getFullAddress() {
        // Trace with address null, postal code null, city "Lyon", country "France": the city line
        // is "Lyon", the parts are ["Lyon", "France"], and the result is "Lyon, France". With
        // every part empty the result is the empty string.
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(address)) parts.add(address);
        // The postal code and city share one part, separated by a space, so a missing one leaves
        // no stray space.
        String cityLine = TextUtils.join(" ", nonEmpty(postalCode, city));
        if (!cityLine.isEmpty()) parts.add(cityLine);
        if (!TextUtils.isEmpty(country)) parts.add(country);
        return TextUtils.join(", ", parts);
    }

    /**
     * Keeps values in argument order, dropping both null and empty strings, which is what
     * TextUtils.isEmpty tests.
     */
    private static List<String> nonEmpty(String... values) {
        List<String> list = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) list.add(value);
        }
        return list;
    }

    /**
     * Reads the six strings in the order writeToParcel writes them.
     */
    protected AgreementUser(Parcel in) {
        fullName = in.readString();
        displayBirth = in.readString();
        address = in.readString();
        postalCode = in.readString();
        city = in.readString();
        country = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullName);
        dest.writeString(displayBirth);
        dest.writeString(address);
        dest.writeString(postalCode);
        dest.writeString(city);
        dest.writeString(country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgreementUser> CREATOR = new Creator<AgreementUser>() {
        @Override
        public AgreementUser createFromParcel(Parcel in) {
            return new AgreementUser(in);
        }

        @Override
        public AgreementUser[] newArray(int size) {
            return new AgreementUser[size];
        }
    };
}
