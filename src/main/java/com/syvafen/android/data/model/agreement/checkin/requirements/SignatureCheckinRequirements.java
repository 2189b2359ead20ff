/*
 * Holds the path of the check-in signature image, names that file after the rental, and counts the
 * requirement valid only while the file exists on disk. The one File field goes through Gson as
 * "signature_file" and through a Parcel as a single value.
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
 * The driver's signature at check-in, stored as a picture file.
 */
public class SignatureCheckinRequirements implements Validable, Parcelable {

    private static final ClassLoader CL = SignatureCheckinRequirements.class.getClassLoader();

    @SerializedName("signature_file")
    public File signaturePictureFile;

    public SignatureCheckinRequirements() {
    }

    /**
     * Rental 42 gives "42-checkin-signature.png" in the rental's agreement folder.
     */
    public static File createSignaturePictureFile(Context context, long rentalId) {
        // The name depends only on rentalId, so signing again for the same rental gives the same
        // file name.
        return Agreement.createFile(context, rentalId, rentalId + "-checkin-signature.png");
    }

    /**
     * The signature was drawn and saved.
     */
    @Override
    public boolean isValid() {
        // A File object whose file was never written does not pass, since exists() checks the
        // disk.
        return signaturePictureFile != null && signaturePictureFile.exists();
    }

    protected SignatureCheckinRequirements(Parcel in) {
        // readValue gives back null when no file was set, so an unsigned requirement stays
        // unsigned after the round trip.
        signaturePictureFile = (File) in.readValue(CL);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(signaturePictureFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignatureCheckinRequirements> CREATOR = new Creator<SignatureCheckinRequirements>() {
        @Override
        public SignatureCheckinRequirements createFromParcel(Parcel in) {
            return new SignatureCheckinRequirements(in);
        }

        @Override
        public SignatureCheckinRequirements[] newArray(int size) {
            return new SignatureCheckinRequirements[size];
        }
    };
}
