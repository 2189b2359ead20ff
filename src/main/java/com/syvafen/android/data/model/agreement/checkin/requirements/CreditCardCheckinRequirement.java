package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.Validable;
import com.google.gson.annotations.SerializedName;

/**
 * The payment card check: the card the server has on file (first six and last two digits, holder
 * name) and whether the owner confirmed the number and the name on the card shown.
 */
public class CreditCardCheckinRequirement implements Validable, Parcelable {

    private static final ClassLoader CL = CreditCardCheckinRequirement.class.getClassLoader();

    @SerializedName("first6_digits")
    public String first6Digits;

    @SerializedName("last2_digits")
    public String last2Digits;

    @SerializedName("full_name")
    public String fullName;

    @SerializedName("number_valid")
    public boolean isNumberValid;

    @SerializedName("name_valid")
    public boolean isNameValid;

    public CreditCardCheckinRequirement() {
    }

    /**
     * Both the number and the holder name must have been confirmed.
     */
    @Override
    public boolean isValid() {
        return isNumberValid && isNameValid;
    }

    protected CreditCardCheckinRequirement(Parcel in) {
        first6Digits = in.readString();
        last2Digits = in.readString();
        fullName = in.readString();
        isNumberValid = in.readByte() != 0;
        isNameValid = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first6Digits);
        dest.writeString(last2Digits);
        dest.writeString(fullName);
        dest.writeByte((byte) (isNumberValid ? 1 : 0));
        dest.writeByte((byte) (isNameValid ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreditCardCheckinRequirement> CREATOR = new Creator<CreditCardCheckinRequirement>() {
        @Override
        public CreditCardCheckinRequirement createFromParcel(Parcel in) {
            return new CreditCardCheckinRequirement(in);
        }

        @Override
        public CreditCardCheckinRequirement[] newArray(int size) {
            return new CreditCardCheckinRequirement[size];
        }
    };
}
