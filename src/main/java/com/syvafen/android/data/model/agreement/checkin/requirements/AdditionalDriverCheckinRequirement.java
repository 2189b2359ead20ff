package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import java.io.File;

/**
 * The abstract type that the generated AutoParcelGson_AdditionalDriverCheckinRequirement implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class AdditionalDriverCheckinRequirement implements Parcelable {

    public abstract Long getDriverId();

    public abstract File getFrontPictureFile();

    public abstract File getBackPictureFile();

    public static Builder builder() {
        return new AutoParcelGson_AdditionalDriverCheckinRequirement.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder driverId(Long driverId);

        public abstract Builder frontPictureFile(File frontPictureFile);

        public abstract Builder backPictureFile(File backPictureFile);

        public abstract AdditionalDriverCheckinRequirement build();
    }
}
