package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import java.io.File;

/**
 * The abstract type that the generated AutoParcelGson_LicenseCheckinRequirement implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class LicenseCheckinRequirement implements Parcelable {

    public abstract String getNumber();

    public abstract String getDisplayFirstIssueDate();

    public abstract String getDisplayBirthDate();

    public abstract boolean isNumberValid();

    public abstract boolean isIssueDateValid();

    public abstract boolean isBirthDateValid();

    public abstract File getFrontPictureFile();

    public abstract File getBackPictureFile();

    public abstract LicenseCheckinRequirement.Builder toBuilder();

    public static Builder builder() {
        return new AutoParcelGson_LicenseCheckinRequirement.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder numberValid(boolean numberValid);

        public abstract Builder issueDateValid(boolean issueDateValid);

        public abstract Builder birthDateValid(boolean birthDateValid);

        public abstract Builder frontPictureFile(File frontPictureFile);

        public abstract Builder backPictureFile(File backPictureFile);

        public abstract LicenseCheckinRequirement build();
    }
}
