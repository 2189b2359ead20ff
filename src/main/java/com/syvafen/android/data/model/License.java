/*
 * Carries a user's licence details as three mutable fields, copied for editing and passed between
 * Android components in a Parcel. Values come from a User, and copy() gives an instance whose date
 * is not shared. writeToParcel and CREATOR keep the same field order, with -1 standing in the
 * parcel for a missing date.
 */
package com.syvafen.android.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A user's driving licence as fragment.session.LicenseEditFragment edits it: its number, release
 * (first issue) date and country, read from the user.
 */
public class License implements Parcelable {

    public String mLicenseNumber;
    public Date mLicenseReleaseDate;
    public String mLicenseCountry;

    /**
     * The user must be non-null, since its getters are called straight away.
     */
    public License(User user) {
        this(user.getLicenseNumber(), user.getLicenseReleaseDate(), user.getLicenseCountry());
    }

    private License(String licenseNumber, Date licenseReleaseDate, String licenseCountry) {
        mLicenseNumber = licenseNumber;
        mLicenseReleaseDate = licenseReleaseDate;
        mLicenseCountry = licenseCountry;
    }

    /** A copy to edit; the release date is copied too. */
    public License copy() {
        // Date is mutable, so sharing it would let edits to the copy's date change this licence
        // too.
        return new License(mLicenseNumber,
                mLicenseReleaseDate != null ? new Date(mLicenseReleaseDate.getTime()) : null, mLicenseCountry);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mLicenseNumber);
        out.writeLong(mLicenseReleaseDate != null ? mLicenseReleaseDate.getTime() : -1);
        out.writeString(mLicenseCountry);
    }

    public static final Creator<License> CREATOR = new Creator<License>() {
        @Override
        public License createFromParcel(Parcel in) {
            // Reads back in the order writeToParcel wrote: number, date, then country.
            String number = in.readString();
            long date = in.readLong();
            return new License(number, date != -1 ? new Date(date) : null, in.readString());
        }

        @Override
        public License[] newArray(int size) {
            return new License[size];
        }
    };
}
