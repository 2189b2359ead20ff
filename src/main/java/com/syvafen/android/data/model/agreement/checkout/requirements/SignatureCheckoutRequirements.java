/*
 * Points to the picture file of the checkout signature and carries it through parcels as its
 * absolute path. createSignaturePictureFile asks Agreement.createFile for a file named
 * checkout-signature.svg for the given agreement id, and isValid hands the file to ValidableUtils.
 * empty() returns a requirement with no file, and a null file survives a parcel round trip as
 * null.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.Validable;
import com.syvafen.android.util.ValidableUtils;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class SignatureCheckoutRequirements implements Validable, Parcelable {

    public static File createSignaturePictureFile(Context context, long agreementId) {
        return Agreement.createFile(context, agreementId, "checkout-signature.svg");
    }

    public static SignatureCheckoutRequirements empty() {
        return new SignatureCheckoutRequirements();
    }

    @SerializedName("signature_file")
    public File signaturePictureFile;

    public SignatureCheckoutRequirements() {}

    /**
     * A null string means no file was set, matching what writeToParcel writes when the file is
     * null.
     */
    protected SignatureCheckoutRequirements(Parcel in) {
        String filePath = in.readString();
        if (filePath != null) {
            signaturePictureFile = new File(filePath);
        }
    }

    @Override
    public boolean isValid() {
        return ValidableUtils.isValid(signaturePictureFile);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (signaturePictureFile == null) {
            dest.writeString(null);
        } else {
            // Storing the absolute path lets the File rebuilt on the reading side name the same
            // location whatever the working directory is.
            dest.writeString(signaturePictureFile.getAbsolutePath());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignatureCheckoutRequirements> CREATOR = new Creator<SignatureCheckoutRequirements>() {
        @Override
        public SignatureCheckoutRequirements createFromParcel(Parcel in) {
            return new SignatureCheckoutRequirements(in);
        }

        @Override
        public SignatureCheckoutRequirements[] newArray(int size) {
            return new SignatureCheckoutRequirements[size];
        }
    };
}
