package com.syvafen.android.data.model.open.agreement;

import android.net.Uri;
import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import com.syvafen.android.data.model.common.PhotoUploadable;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The abstract type that the generated AutoParcelGson_OpenAgreementCheckout_Damages, AutoParcelGson_OpenAgreementCheckout_ExteriorInspection, AutoParcelGson_OpenAgreementCheckout_Steps, AutoParcelGson_OpenAgreementCheckout implement; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class OpenAgreementCheckout implements Parcelable {

    public abstract Date sentAt();

    public abstract Steps steps();

    public abstract OpenAgreementCheckout.Builder toBuilder();

    public static Builder builder() {
        return new AutoParcelGson_OpenAgreementCheckout.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder sentAt(Date sentAt);

        public abstract Builder steps(Steps steps);

        public abstract OpenAgreementCheckout build();
    }

    @AutoParcelGson
    public static abstract class Damages implements Parcelable, PhotoUploadable {

        public abstract Boolean hasBeenDamaged();

        public abstract String description();

        public abstract ArrayList<File> photoFiles();

        public abstract ArrayList<Uri> photoUris();

        public abstract ArrayList<String> photoChecksums();

        public abstract Boolean isConfirmed();

        public abstract OpenAgreementCheckout.Damages.Builder toBuilder();

        public static Builder builder() {
            return new AutoParcelGson_OpenAgreementCheckout_Damages.Builder();
        }

        @AutoParcelGson.Builder
        public static abstract class Builder {
            public abstract Builder hasBeenDamaged(Boolean hasBeenDamaged);

            public abstract Builder description(String description);

            public abstract Builder photoFiles(ArrayList<File> photoFiles);

            public abstract Builder photoUris(ArrayList<Uri> photoUris);

            public abstract Builder photoChecksums(ArrayList<String> photoChecksums);

            public abstract Builder isConfirmed(Boolean isConfirmed);

            public abstract Damages build();
        }
    }

    @AutoParcelGson
    public static abstract class ExteriorInspection implements Parcelable, PhotoUploadable {

        public abstract ArrayList<File> photoFiles();

        public abstract ArrayList<Uri> photoUris();

        public abstract ArrayList<String> photoChecksums();

        public abstract OpenAgreementCheckout.ExteriorInspection.Builder toBuilder();

        public static Builder builder() {
            return new AutoParcelGson_OpenAgreementCheckout_ExteriorInspection.Builder();
        }

        @AutoParcelGson.Builder
        public static abstract class Builder {
            public abstract Builder photoFiles(ArrayList<File> photoFiles);

            public abstract Builder photoUris(ArrayList<Uri> photoUris);

            public abstract Builder photoChecksums(ArrayList<String> photoChecksums);

            public abstract ExteriorInspection build();
        }
    }

    @AutoParcelGson
    public static abstract class Steps implements Parcelable {

        public abstract OpenAgreementCheckout.ExteriorInspection exteriorInspection();

        public abstract OpenAgreementLock lock();

        public abstract OpenAgreementFuel fuel();

        public abstract OpenAgreementMileage mileage();

        public abstract OpenAgreementCheckout.Damages damages();

        public abstract OpenAgreementCheckout.Steps.Builder toBuilder();

        public static Builder builder() {
            return new AutoParcelGson_OpenAgreementCheckout_Steps.Builder();
        }

        @AutoParcelGson.Builder
        public static abstract class Builder {
            public abstract Builder exteriorInspection(OpenAgreementCheckout.ExteriorInspection exteriorInspection);

            public abstract Builder lock(OpenAgreementLock lock);

            public abstract Builder fuel(OpenAgreementFuel fuel);

            public abstract Builder mileage(OpenAgreementMileage mileage);

            public abstract Builder damages(OpenAgreementCheckout.Damages damages);

            public abstract Steps build();
        }
    }
}
