/*
 * Models a car check-out as immutable values built through generated builders: a sent time plus a
 * Steps record holding the exterior inspection, lock, fuel, mileage and damages. Validity rolls up
 * from the leaves. Damages and ExteriorInspection judge their own answers and photos, and
 * Steps.isValid needs the inspection, fuel and damages to pass. Steps.isValidForPosting adds the
 * lock on top. Mileage is carried along but takes no part in either check. The types expose no
 * setters, so changing a step means building a new instance, starting from toBuilder for an
 * existing one.
 */
package com.syvafen.android.data.model.open.agreement;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import com.syvafen.android.utils.PhotoUploadableUtils;
import java.util.Collections;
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

    /**
     * Starts from the generated builder with nothing set; to change an existing check-out, begin
     * from toBuilder instead.
     */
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

        /** True once at least one of the damage photos is uploaded. */
        public boolean hasAtLeastOnePhotoUploaded() {
            ArrayList<Uri> uris = photoUris();
            // Counts non-null entries by comparing the list size with the number of nulls, so null
            // slots never count. For example, [null, uri, null] gives 3 > 2 and is true, while
            // [null, null] gives 2 > 2 and is false. An empty list gives false, and a null list
            // never reaches the comparison.
            return uris != null && uris.size() > Collections.frequency(uris, null);
        }

        /**
         * Answered and confirmed: no damage, or damage with a description and at least one
         * uploaded photo.
         */
        public boolean isValid() {
            // The null check must come first, because the return below unboxes hasBeenDamaged(),
            // which would throw on null. An unanswered question, or a confirmation that is null or
            // false, makes the damages invalid.
            if (hasBeenDamaged() == null || !Boolean.TRUE.equals(isConfirmed())) {
                return false;
            }
            // With no damage, the description and photos are not looked at. With damage, a null or
            // empty description fails even when photos are uploaded.
            return !hasBeenDamaged() || (!TextUtils.isEmpty(description()) && hasAtLeastOnePhotoUploaded());
        }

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

        /** Every photo is uploaded. */
        public boolean isValid() {
            return PhotoUploadableUtils.areUrisValid(this);
        }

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

        /** Every step before the lock is done: photos, fuel and damages. */
        public boolean isValid() {
            // exteriorInspection() and fuel() are called without a null check, so both must be set
            // before this runs. Damages alone may be absent, which just makes the steps invalid.
            // Because of short-circuiting, damages is only looked at once the inspection and fuel
            // pass.
            return exteriorInspection().isValid() && fuel().isValid() && damages() != null
                    && damages().isValid();
        }

        /** The check-out can be sent once the car is locked. */
        public boolean isValidForPosting() {
            // A missing lock gives false rather than an error, and the lock is only consulted
            // after the earlier steps pass.
            return isValid() && lock() != null && lock().isValid();
        }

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
