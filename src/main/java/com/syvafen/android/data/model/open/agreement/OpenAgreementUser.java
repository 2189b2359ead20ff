/*
 * Holds a person's details as shown on an open agreement, filled by Gson and passed between
 * components as a Parcelable. Two helpers build display text from the raw fields.
 * getFullNameCompat prefers the server's full name and falls back to the first and last names.
 * getFullAddress joins whichever address lines are present. Parcel reading and writing go through
 * the ten fields in one shared order, which must be kept in step.
 */
package com.syvafen.android.data.model.open.agreement;

import com.syvafen.android.data.model.Avatar;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The driver or the owner of an open rental, as its agreement shows them. */
public class OpenAgreementUser implements Parcelable {

    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("address_line1")
    private String addressLine1;
    @SerializedName("address_line2")
    private String addressLine2;
    @SerializedName("display_address_line3")
    private String displayAddressLine3;
    @SerializedName("display_birth")
    private String displayBirth;
    @SerializedName("license_number")
    private String licenceNumber;
    @SerializedName("display_license_first_issue_date")
    private String displayLicenceFirstIssueDate;
    @SerializedName("avatar")
    private Avatar avatar;

    public OpenAgreementUser() {
    }

    protected OpenAgreementUser(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        fullName = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        displayAddressLine3 = in.readString();
        displayBirth = in.readString();
        licenceNumber = in.readString();
        displayLicenceFirstIssueDate = in.readString();
        // The avatar is written last, so it must be read last; the Avatar class loader lets
        // readParcelable find its class.
        avatar = in.readParcelable(Avatar.class.getClassLoader());
    }

    /** The full name sent, else the first and last names joined. */
    public String getFullNameCompat() {
        // Only null triggers the fallback, so a full name that is present wins even when it is
        // empty.
        if (fullName != null) {
            return fullName;
        }
        StringBuilder name = new StringBuilder();
        if (firstName != null) {
            name.append(firstName);
        }
        if (lastName != null) {
            // The space goes in only when a first name was already appended. First "Ann" and last
            // "Lee" give "Ann Lee", a last name alone gives "Lee", and both null give an empty
            // string.
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName);
        }
        return name.toString();
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public String getDisplayBirth() {
        return displayBirth;
    }

    public String getLicenceNumber() {
        return licenceNumber;
    }

    public String getDisplayLicenceFirstIssueDate() {
        return displayLicenceFirstIssueDate;
    }

    /** The address lines given, one per line. */
    public String getFullAddress() {
        List<String> lines = new ArrayList<>();
        // Null lines are skipped so that no blank line appears for them, but empty strings are
        // kept. With line1 "A", line2 null and line3 "B", the result is "A\nB".
        for (String line : new String[]{addressLine1, addressLine2, displayAddressLine3}) {
            if (line != null) {
                lines.add(line);
            }
        }
        return String.join("\n", lines);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(fullName);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(displayAddressLine3);
        dest.writeString(displayBirth);
        dest.writeString(licenceNumber);
        dest.writeString(displayLicenceFirstIssueDate);
        dest.writeParcelable(avatar, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpenAgreementUser> CREATOR = new Creator<OpenAgreementUser>() {
        @Override
        public OpenAgreementUser createFromParcel(Parcel source) {
            return new OpenAgreementUser(source);
        }

        @Override
        public OpenAgreementUser[] newArray(int size) {
            return new OpenAgreementUser[size];
        }
    };
}
