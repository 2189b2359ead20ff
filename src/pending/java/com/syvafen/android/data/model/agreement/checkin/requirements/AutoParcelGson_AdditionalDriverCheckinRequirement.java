/*
 * Holds an immutable driver id and the front and back picture files for one additional driver.
 * Instances come from the nested Builder or are rebuilt from a Parcel. Builder setters fill fields
 * and mark bits, and build checks that every bit is set. The private constructor then rejects
 * nulls, so each instance holds three non-null values. writeToParcel and the Parcel constructor
 * must keep the same three-field order, and equals and hashCode rely on the non-null guarantee.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.BitSet;

final class AutoParcelGson_AdditionalDriverCheckinRequirement extends AdditionalDriverCheckinRequirement {

    /**
     * Android calls this to recreate instances from data written by writeToParcel;
     * createFromParcel hands the Parcel to the private Parcel constructor.
     */
    public static final Parcelable.Creator<AutoParcelGson_AdditionalDriverCheckinRequirement> CREATOR
            = new Parcelable.Creator<AutoParcelGson_AdditionalDriverCheckinRequirement>() {
        @Override
        public AutoParcelGson_AdditionalDriverCheckinRequirement createFromParcel(Parcel in) {
            return new AutoParcelGson_AdditionalDriverCheckinRequirement(in);
        }

        @Override
        public AutoParcelGson_AdditionalDriverCheckinRequirement[] newArray(int size) {
            return new AutoParcelGson_AdditionalDriverCheckinRequirement[size];
        }
    };

    /**
     * Class loader passed to Parcel.readValue when the fields are read back.
     */
    private static final ClassLoader CL = AutoParcelGson_AdditionalDriverCheckinRequirement.class.getClassLoader();

    @SerializedName("driver_id")
    private final Long driverId;
    @Expose(deserialize = false, serialize = false)
    private final File frontPictureFile;
    @Expose(deserialize = false, serialize = false)
    private final File backPictureFile;

    private AutoParcelGson_AdditionalDriverCheckinRequirement(
            Long driverId,
            File frontPictureFile,
            File backPictureFile) {
        // The checks run before each assignment, so a null coming from the Builder or from a
        // Parcel fails here with a NullPointerException naming the field.
        if (driverId == null) {
            throw new NullPointerException("Null driverId");
        }
        this.driverId = driverId;
        if (frontPictureFile == null) {
            throw new NullPointerException("Null frontPictureFile");
        }
        this.frontPictureFile = frontPictureFile;
        if (backPictureFile == null) {
            throw new NullPointerException("Null backPictureFile");
        }
        this.backPictureFile = backPictureFile;
    }

    @Override
    public Long getDriverId() {
        return driverId;
    }

    @Override
    public File getFrontPictureFile() {
        return frontPictureFile;
    }

    @Override
    public File getBackPictureFile() {
        return backPictureFile;
    }

    @Override
    public String toString() {
        return "AdditionalDriverCheckinRequirement{driverId=" + driverId + ", frontPictureFile=" + frontPictureFile
                + ", backPictureFile=" + backPictureFile + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any AdditionalDriverCheckinRequirement, not only this class, and compares
        // through its getters; the fields are dereferenced without null checks because the
        // constructor forbids null.
        if (o instanceof AdditionalDriverCheckinRequirement) {
            AdditionalDriverCheckinRequirement that = (AdditionalDriverCheckinRequirement) o;
            return driverId.equals(that.getDriverId())
                    && frontPictureFile.equals(that.getFrontPictureFile())
                    && backPictureFile.equals(that.getBackPictureFile());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the three hashes with the multiplier 1000003, so field order affects the result;
        // objects equal by equals hash alike because both methods use the same three values.
        return ((driverId.hashCode() ^ 1000003) * 1000003 ^ frontPictureFile.hashCode()) * 1000003
                ^ backPictureFile.hashCode();
    }

    private AutoParcelGson_AdditionalDriverCheckinRequirement(Parcel in) {
        // Reads in the order writeToParcel writes: driverId, front file, back file. The File
        // values travel as Serializable objects through writeValue.
        this((Long) in.readValue(CL), (File) in.readValue(CL), (File) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(driverId);
        dest.writeValue(frontPictureFile);
        dest.writeValue(backPictureFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends AdditionalDriverCheckinRequirement.Builder {
        // Tracks which required properties have been set
        private final BitSet set = new BitSet();
        private Long driverId;
        private File frontPictureFile;
        private File backPictureFile;

        @Override
        public AdditionalDriverCheckinRequirement.Builder driverId(Long driverId) {
            this.driverId = driverId;
            // Bits 0 to 2 match the propertyNames indexes in build. The bit is set even when the
            // value passed is null, which then fails in the constructor instead of in the
            // missing-property check.
            set.set(0);
            return this;
        }

        @Override
        public AdditionalDriverCheckinRequirement.Builder frontPictureFile(File frontPictureFile) {
            this.frontPictureFile = frontPictureFile;
            set.set(1);
            return this;
        }

        @Override
        public AdditionalDriverCheckinRequirement.Builder backPictureFile(File backPictureFile) {
            this.backPictureFile = backPictureFile;
            set.set(2);
            return this;
        }

        @Override
        public AdditionalDriverCheckinRequirement build() {
            // Example: with only driverId and backPictureFile set, bit 1 is clear, the loop
            // appends just that name, and the message reads "Missing required properties:
            // frontPictureFile".
            if (set.cardinality() < 3) {
                String[] propertyNames = {
                        "driverId",
                        "frontPictureFile",
                        "backPictureFile",
                };
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 3; i++) {
                    if (!set.get(i)) {
                        builder.append(" ").append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_AdditionalDriverCheckinRequirement(
                    driverId,
                    frontPictureFile,
                    backPictureFile);
        }
    }
}
