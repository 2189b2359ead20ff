/*
 * Holds an immutable signature check-in record with one optional signature picture file, stored in
 * JSON under signature_file. Gson, the Parcelable CREATOR and the Builder are the three ways to
 * create it. The Builder has no required property, so build() succeeds even when no file was set.
 * equals and hashCode treat a null file as a value of its own.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.annotation.Local;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.BitSet;

final class AutoParcelGson_SignatureCheckinRequirements extends SignatureCheckinRequirements {

    @SerializedName("signature_file")
    private final File signaturePictureFile;

    /**
     * Stores the file as given, and null is allowed.
     */
    private AutoParcelGson_SignatureCheckinRequirements(File signaturePictureFile) {
        this.signaturePictureFile = signaturePictureFile;
    }

    @Local("signature_file")
    @Override
    public File getSignaturePictureFile() {
        return signaturePictureFile;
    }

    @Override
    public String toString() {
        return "SignatureCheckinRequirements{"
                + "signaturePictureFile=" + signaturePictureFile
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SignatureCheckinRequirements) {
            SignatureCheckinRequirements that = (SignatureCheckinRequirements) o;
            // A null file matches only another null file. Otherwise File.equals decides, and it
            // compares abstract paths rather than file contents.
            return ((this.signaturePictureFile == null)
                    ? (that.getSignaturePictureFile() == null)
                    : this.signaturePictureFile.equals(that.getSignaturePictureFile()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Gives 1000003 for a null file; otherwise the file's hash is XORed into 1000003.
        h ^= (signaturePictureFile == null) ? 0 : this.signaturePictureFile.hashCode();
        return h;
    }

    private static final ClassLoader CL = AutoParcelGson_SignatureCheckinRequirements.class.getClassLoader();

    /**
     * Reads the one value writeToParcel writes, and a null file comes back as null.
     */
    private AutoParcelGson_SignatureCheckinRequirements(Parcel in) {
        this((File) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(signaturePictureFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoParcelGson_SignatureCheckinRequirements> CREATOR
            = new Parcelable.Creator<AutoParcelGson_SignatureCheckinRequirements>() {
        @Override
        public AutoParcelGson_SignatureCheckinRequirements createFromParcel(Parcel in) {
            return new AutoParcelGson_SignatureCheckinRequirements(in);
        }

        @Override
        public AutoParcelGson_SignatureCheckinRequirements[] newArray(int size) {
            return new AutoParcelGson_SignatureCheckinRequirements[size];
        }
    };

    @Override
    public SignatureCheckinRequirements.Builder toBuilder() {
        return new AutoParcelGson_SignatureCheckinRequirements.Builder(this);
    }

    static final class Builder extends SignatureCheckinRequirements.Builder {
        private File signaturePictureFile;
        /**
         * No setter marks a bit, so this set stays empty.
         */
        private final BitSet set$ = new BitSet();

        Builder() {
        }

        Builder(SignatureCheckinRequirements source) {
            signaturePictureFile(source.getSignaturePictureFile());
        }

        @Override
        public SignatureCheckinRequirements.Builder signaturePictureFile(File signaturePictureFile) {
            this.signaturePictureFile = signaturePictureFile;
            return this;
        }

        @Override
        public SignatureCheckinRequirements build() {
            // BitSet cardinality is never negative, so this branch does not throw, and build
            // returns an instance with a null file if none was set.
            if (set$.cardinality() < 0) {
                StringBuilder builder = new StringBuilder();
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_SignatureCheckinRequirements(signaturePictureFile);
        }
    }
}
