/*
 * Holds the licence data the server sends (number and display dates), the owner's three
 * confirmations and the two photo files, names the photo files after the rental, and counts the
 * check valid only when all three are confirmed and both photos exist on disk. Fields go through
 * Gson by their snake_case names and through a Parcel in a fixed order (three strings, three flag
 * bytes, then the two files), which the Parcel constructor reads back in the same order.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.Validable;
import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.agreement.Agreement;
import java.io.File;

/**
 * The driving licence check: the number and dates the server has, whether the owner confirmed
 * each, and the photos of both sides.
 */
public class LicenseCheckinRequirement implements Validable, Parcelable {

    /**
     * Passed to the two readValue calls that restore the photo files.
     */
    private static final ClassLoader CL = LicenseCheckinRequirement.class.getClassLoader();

    @SerializedName("number")
    public String number;

    /**
     * The display strings are kept as text as sent; nothing here parses them as dates.
     */
    @SerializedName("display_first_issue_date")
    public String displayFirstIssueDate;

    @SerializedName("display_birth_date")
    public String displayBirthDate;

    @SerializedName("number_valid")
    public boolean isNumberValid;

    @SerializedName("issue_date_valid")
    public boolean isIssueDateValid;

    @SerializedName("birth_date_valid")
    public boolean isBirthDateValid;

    @SerializedName("front_picture")
    public File frontPictureFile;

    @SerializedName("back_picture")
    public File backPictureFile;

    public LicenseCheckinRequirement() {
    }

    /**
     * Rental 42 gives "42-license-front.jpg" in the rental's agreement folder.
     */
    public static File createFrontPictureFile(Context context, long rentalId) {
        return Agreement.createFile(context, rentalId, rentalId + "-license-front.jpg");
    }

    public static File createBackPictureFile(Context context, long rentalId) {
        // Rental 42 gives "42-license-back.jpg"; unlike the additional drivers' files, no driver
        // id goes in the name, so the names depend only on the rental.
        return Agreement.createFile(context, rentalId, rentalId + "-license-back.jpg");
    }

    /**
     * The number and both dates confirmed, and a photo of each side taken.
     */
    @Override
    public boolean isValid() {
        // A fully confirmed licence with a missing or deleted photo file still fails, since
        // exists() looks at the disk on each call.
        return isNumberValid && isIssueDateValid && isBirthDateValid
                && frontPictureFile != null && frontPictureFile.exists()
                && backPictureFile != null && backPictureFile.exists();
    }

    protected LicenseCheckinRequirement(Parcel in) {
        number = in.readString();
        displayFirstIssueDate = in.readString();
        displayBirthDate = in.readString();
        // Each flag travels as one byte, 1 for true, and any non-zero byte reads back as true.
        isNumberValid = in.readByte() != 0;
        isIssueDateValid = in.readByte() != 0;
        isBirthDateValid = in.readByte() != 0;
        frontPictureFile = (File) in.readValue(CL);
        backPictureFile = (File) in.readValue(CL);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(displayFirstIssueDate);
        dest.writeString(displayBirthDate);
        dest.writeByte((byte) (isNumberValid ? 1 : 0));
        dest.writeByte((byte) (isIssueDateValid ? 1 : 0));
        dest.writeByte((byte) (isBirthDateValid ? 1 : 0));
        dest.writeValue(frontPictureFile);
        dest.writeValue(backPictureFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LicenseCheckinRequirement> CREATOR = new Creator<LicenseCheckinRequirement>() {
        @Override
        public LicenseCheckinRequirement createFromParcel(Parcel in) {
            return new LicenseCheckinRequirement(in);
        }

        @Override
        public LicenseCheckinRequirement[] newArray(int size) {
            return new LicenseCheckinRequirement[size];
        }
    };
}
