/*
 * Holds an immutable licence check-in record: the licence number, the first issue and birth dates
 * as display strings, three validity flags and optional front and back picture files. Gson fills
 * it by the serialized names. The CREATOR rebuilds it from a Parcel read in the same order
 * writeToParcel writes. The Builder gathers values and refuses to build until the three strings
 * and three flags have each been set. The constructor rejects null for the three strings, so
 * equals and hashCode call them without null checks. toBuilder() copies every value into a new
 * Builder for edited copies.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.annotation.Local;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.BitSet;

final class AutoParcelGson_LicenseCheckinRequirement extends LicenseCheckinRequirement {

    /**
     * These are the Gson JSON keys. The two picture fields use front_picture and back_picture,
     * although their Java names end in File.
     */
    @SerializedName("number")
    private final String number;
    @SerializedName("display_first_issue_date")
    private final String displayFirstIssueDate;
    @SerializedName("display_birth_date")
    private final String displayBirthDate;
    @SerializedName("number_valid")
    private final boolean numberValid;
    @SerializedName("issue_date_valid")
    private final boolean issueDateValid;
    @SerializedName("birth_date_valid")
    private final boolean birthDateValid;
    @SerializedName("front_picture")
    private final File frontPictureFile;
    @SerializedName("back_picture")
    private final File backPictureFile;

    /**
     * Checks the three strings in order and throws NullPointerException naming the first null one.
     * The flags and picture files are stored as given, and the pictures may be null.
     */
    private AutoParcelGson_LicenseCheckinRequirement(
            String number,
            String displayFirstIssueDate,
            String displayBirthDate,
            boolean numberValid,
            boolean issueDateValid,
            boolean birthDateValid,
            File frontPictureFile,
            File backPictureFile) {
        if (number == null) {
            throw new NullPointerException("Null number");
        }
        this.number = number;
        if (displayFirstIssueDate == null) {
            throw new NullPointerException("Null displayFirstIssueDate");
        }
        this.displayFirstIssueDate = displayFirstIssueDate;
        if (displayBirthDate == null) {
            throw new NullPointerException("Null displayBirthDate");
        }
        this.displayBirthDate = displayBirthDate;
        this.numberValid = numberValid;
        this.issueDateValid = issueDateValid;
        this.birthDateValid = birthDateValid;
        this.frontPictureFile = frontPictureFile;
        this.backPictureFile = backPictureFile;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getDisplayFirstIssueDate() {
        return displayFirstIssueDate;
    }

    @Override
    public String getDisplayBirthDate() {
        return displayBirthDate;
    }

    @Local("number_valid")
    @Override
    public boolean isNumberValid() {
        return numberValid;
    }

    @Local("issue_date_valid")
    @Override
    public boolean isIssueDateValid() {
        return issueDateValid;
    }

    @Local("birth_date_valid")
    @Override
    public boolean isBirthDateValid() {
        return birthDateValid;
    }

    @Local("front_picture")
    @Override
    public File getFrontPictureFile() {
        return frontPictureFile;
    }

    @Local("back_picture")
    @Override
    public File getBackPictureFile() {
        return backPictureFile;
    }

    @Override
    public String toString() {
        return "LicenseCheckinRequirement{"
                + "number=" + number
                + ", displayFirstIssueDate=" + displayFirstIssueDate
                + ", displayBirthDate=" + displayBirthDate
                + ", numberValid=" + numberValid
                + ", issueDateValid=" + issueDateValid
                + ", birthDateValid=" + birthDateValid
                + ", frontPictureFile=" + frontPictureFile
                + ", backPictureFile=" + backPictureFile
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LicenseCheckinRequirement) {
            LicenseCheckinRequirement that = (LicenseCheckinRequirement) o;
            // The three strings are called directly because the constructor forbids null; only the
            // picture files need the null-matches-null test.
            return (this.number.equals(that.getNumber()))
                    && (this.displayFirstIssueDate.equals(that.getDisplayFirstIssueDate()))
                    && (this.displayBirthDate.equals(that.getDisplayBirthDate()))
                    && (this.numberValid == that.isNumberValid())
                    && (this.issueDateValid == that.isIssueDateValid())
                    && (this.birthDateValid == that.isBirthDateValid())
                    && ((this.frontPictureFile == null)
                    ? (that.getFrontPictureFile() == null)
                    : this.frontPictureFile.equals(that.getFrontPictureFile()))
                    && ((this.backPictureFile == null)
                    ? (that.getBackPictureFile() == null)
                    : this.backPictureFile.equals(that.getBackPictureFile()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the eight values in declaration order, multiplying by 1000003 before each. A true
        // flag adds 1231, a false one 1237, and a null picture adds 0.
        int h = 1;
        h *= 1000003;
        h ^= this.number.hashCode();
        h *= 1000003;
        h ^= this.displayFirstIssueDate.hashCode();
        h *= 1000003;
        h ^= this.displayBirthDate.hashCode();
        h *= 1000003;
        h ^= this.numberValid ? 1231 : 1237;
        h *= 1000003;
        h ^= this.issueDateValid ? 1231 : 1237;
        h *= 1000003;
        h ^= this.birthDateValid ? 1231 : 1237;
        h *= 1000003;
        h ^= (frontPictureFile == null) ? 0 : this.frontPictureFile.hashCode();
        h *= 1000003;
        h ^= (backPictureFile == null) ? 0 : this.backPictureFile.hashCode();
        return h;
    }

    /**
     * Passed to readValue so the Parcel can resolve the classes of the stored values, including
     * File.
     */
    private static final ClassLoader CL = AutoParcelGson_LicenseCheckinRequirement.class.getClassLoader();

    /**
     * Reads eight values in the order writeToParcel writes them. The three Boolean casts unbox
     * values that were written from primitives and so are never null. A null string read here
     * reaches the constructor's null check and throws there.
     */
    private AutoParcelGson_LicenseCheckinRequirement(Parcel in) {
        this((String) in.readValue(CL), (String) in.readValue(CL), (String) in.readValue(CL),
                (Boolean) in.readValue(CL), (Boolean) in.readValue(CL), (Boolean) in.readValue(CL),
                (File) in.readValue(CL), (File) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(number);
        dest.writeValue(displayFirstIssueDate);
        dest.writeValue(displayBirthDate);
        dest.writeValue(numberValid);
        dest.writeValue(issueDateValid);
        dest.writeValue(birthDateValid);
        dest.writeValue(frontPictureFile);
        dest.writeValue(backPictureFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoParcelGson_LicenseCheckinRequirement> CREATOR
            = new Parcelable.Creator<AutoParcelGson_LicenseCheckinRequirement>() {
        @Override
        public AutoParcelGson_LicenseCheckinRequirement createFromParcel(Parcel in) {
            return new AutoParcelGson_LicenseCheckinRequirement(in);
        }

        @Override
        public AutoParcelGson_LicenseCheckinRequirement[] newArray(int size) {
            return new AutoParcelGson_LicenseCheckinRequirement[size];
        }
    };

    @Override
    public LicenseCheckinRequirement.Builder toBuilder() {
        return new AutoParcelGson_LicenseCheckinRequirement.Builder(this);
    }

    static final class Builder extends LicenseCheckinRequirement.Builder {
        private String number;
        private String displayFirstIssueDate;
        private String displayBirthDate;
        private boolean numberValid;
        private boolean issueDateValid;
        private boolean birthDateValid;
        private File frontPictureFile;
        private File backPictureFile;
        /**
         * Bits 0 to 5 mark number, displayFirstIssueDate, displayBirthDate, numberValid,
         * issueDateValid and birthDateValid as set. The picture setters mark nothing because the
         * pictures are optional.
         */
        private final BitSet set$ = new BitSet();

        Builder() {
        }

        /**
         * Goes through every setter, so all six bits are set and build() can succeed at once with
         * the source's values.
         */
        Builder(LicenseCheckinRequirement source) {
            number(source.getNumber());
            displayFirstIssueDate(source.getDisplayFirstIssueDate());
            displayBirthDate(source.getDisplayBirthDate());
            numberValid(source.isNumberValid());
            issueDateValid(source.isIssueDateValid());
            birthDateValid(source.isBirthDateValid());
            frontPictureFile(source.getFrontPictureFile());
            backPictureFile(source.getBackPictureFile());
        }

        /**
         * Passing null still marks bit 0. build then passes its own check, and the constructor
         * throws NullPointerException instead of IllegalStateException.
         */
        public LicenseCheckinRequirement.Builder number(String number) {
            this.number = number;
            set$.set(0);
            return this;
        }

        public LicenseCheckinRequirement.Builder displayFirstIssueDate(String displayFirstIssueDate) {
            this.displayFirstIssueDate = displayFirstIssueDate;
            set$.set(1);
            return this;
        }

        public LicenseCheckinRequirement.Builder displayBirthDate(String displayBirthDate) {
            this.displayBirthDate = displayBirthDate;
            set$.set(2);
            return this;
        }

        @Override
        public LicenseCheckinRequirement.Builder numberValid(boolean numberValid) {
            this.numberValid = numberValid;
            set$.set(3);
            return this;
        }

        @Override
        public LicenseCheckinRequirement.Builder issueDateValid(boolean issueDateValid) {
            this.issueDateValid = issueDateValid;
            set$.set(4);
            return this;
        }

        @Override
        public LicenseCheckinRequirement.Builder birthDateValid(boolean birthDateValid) {
            this.birthDateValid = birthDateValid;
            set$.set(5);
            return this;
        }

        @Override
        public LicenseCheckinRequirement.Builder frontPictureFile(File frontPictureFile) {
            this.frontPictureFile = frontPictureFile;
            return this;
        }

        @Override
        public LicenseCheckinRequirement.Builder backPictureFile(File backPictureFile) {
            this.backPictureFile = backPictureFile;
            return this;
        }

        @Override
        public LicenseCheckinRequirement build() {
            // Fewer than six bits means a required value was never set. For example, after only
            // number(...) and the three flag setters, the loop skips bits 0, 3, 4 and 5, and the
            // message reads "Missing required properties: displayFirstIssueDate displayBirthDate".
            if (set$.cardinality() < 6) {
                String[] propertyNames = {
                        "number",
                        "displayFirstIssueDate",
                        "displayBirthDate",
                        "numberValid",
                        "issueDateValid",
                        "birthDateValid"
                };
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    if (!set$.get(i)) {
                        builder.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_LicenseCheckinRequirement(number, displayFirstIssueDate,
                    displayBirthDate, numberValid, issueDateValid, birthDateValid, frontPictureFile,
                    backPictureFile);
        }
    }
}
