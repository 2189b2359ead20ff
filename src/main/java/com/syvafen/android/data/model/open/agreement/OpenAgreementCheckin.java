/*
 * Describes the check-in of an open agreement: when it was sent, its steps, and the golden rules
 * shown to the driver. Steps groups five parts: the exterior and interior inspections, unlock,
 * fuel and mileage. Its two checks call each part's own isValid, so validity flows from the
 * inspections up to the whole check-in. Each inspection keeps its photos in three lists (files,
 * uris and checksums) through PhotoUploadable. Values come from the generated builders, and
 * toBuilder() gives a builder to derive a changed value.
 */
package com.syvafen.android.data.model.open.agreement;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import com.syvafen.android.util.ValidableUtils;
import com.syvafen.android.utils.PhotoUploadableUtils;
import java.util.Collections;
import auto.parcelgson.AutoParcelGson;
import com.syvafen.android.data.model.common.PhotoUploadable;
import com.syvafen.android.data.model.common.GenericSection;
import com.syvafen.android.data.model.common.ItemsSection;
import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;

/**
 * The abstract type that the generated AutoParcelGson_OpenAgreementCheckin, AutoParcelGson_OpenAgreementCheckin_ExteriorInspection, AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection, AutoParcelGson_OpenAgreementCheckin_InteriorInspection, AutoParcelGson_OpenAgreementCheckin_Steps implement; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class OpenAgreementCheckin implements Parcelable {

    public abstract Date sentAt();

    public abstract OpenAgreementCheckin.Steps steps();

    public abstract OpenAgreementCheckin.GoldenRulesSection goldenRulesSection();

    public abstract OpenAgreementCheckin.Builder toBuilder();

    public static Builder builder() {
        return new AutoParcelGson_OpenAgreementCheckin.Builder();
    }

    @AutoParcelGson.Builder
    public abstract static class Builder {

        public abstract OpenAgreementCheckin.Builder sentAt(Date sentAt);

        public abstract OpenAgreementCheckin.Builder steps(OpenAgreementCheckin.Steps steps);

        public abstract OpenAgreementCheckin.Builder goldenRulesSection(OpenAgreementCheckin.GoldenRulesSection goldenRulesSection);

        public abstract OpenAgreementCheckin build();
    }

    @AutoParcelGson
    public static abstract class ExteriorInspection implements Parcelable, PhotoUploadable {

        public abstract String ownerComment();

        public abstract String driverComment();

        /**
         * This is boxed, so it can be null when no count was given.
         */
        public abstract Integer driverDamagesCount();

        public abstract ArrayList<File> photoFiles();

        public abstract ArrayList<Uri> photoUris();

        public abstract ArrayList<String> photoChecksums();

        public abstract OpenAgreementCheckin.ExteriorInspection.Builder toBuilder();

        /**
         * An inspection written by the driver and the owner (the older form) is done once both
         * comments are there; one in photos once every photo is uploaded.
         */
        public boolean isValid() {
            // If either comment is present, the written form is used and the photos are ignored.
            // For example, with driverComment "ok" and ownerComment null, the result is
            // ValidableUtils.isValid("ok", null), whatever photoUris holds.
            if (driverComment() != null || ownerComment() != null) {
                return ValidableUtils.isValid(driverComment(), ownerComment());
            }
            // Here neither comment is set, so the photo form applies, judged by
            // PhotoUploadableUtils on this inspection.
            return PhotoUploadableUtils.areUrisValid(this);
        }

        public static Builder builder() {
            return new AutoParcelGson_OpenAgreementCheckin_ExteriorInspection.Builder();
        }

        @AutoParcelGson.Builder
        public abstract static class Builder {

            public abstract OpenAgreementCheckin.ExteriorInspection.Builder ownerComment(String ownerComment);

            public abstract OpenAgreementCheckin.ExteriorInspection.Builder driverComment(String driverComment);

            public abstract OpenAgreementCheckin.ExteriorInspection.Builder driverDamagesCount(Integer driverDamagesCount);

            public abstract OpenAgreementCheckin.ExteriorInspection.Builder photoFiles(ArrayList<File> photoFiles);

            public abstract OpenAgreementCheckin.ExteriorInspection.Builder photoUris(ArrayList<Uri> photoUris);

            public abstract OpenAgreementCheckin.ExteriorInspection.Builder photoChecksums(ArrayList<String> photoChecksums);

            public abstract OpenAgreementCheckin.ExteriorInspection build();
        }
    }

    /**
     * Unlike the other nested types, this one declares no builder or toBuilder, so code here can't
     * build or change one directly.
     */
    @AutoParcelGson
    public static abstract class GoldenRulesSection implements Parcelable {

        public abstract String title();

        public abstract String subtitle();

        public abstract ItemsSection rulesSection();

        public abstract List<GenericSection> sections();
    }

    @AutoParcelGson
    public static abstract class InteriorInspection implements Parcelable, PhotoUploadable {

        /**
         * This is boxed: null means no answer has been given yet, and isValid treats that as not
         * done.
         */
        public abstract Boolean isDirty();

        public abstract String description();

        public abstract ArrayList<File> photoFiles();

        public abstract ArrayList<Uri> photoUris();

        public abstract ArrayList<String> photoChecksums();

        public abstract Boolean isConfirmed();

        public abstract OpenAgreementCheckin.InteriorInspection.Builder toBuilder();

        /** True once at least one of the damage photos is uploaded. */
        public boolean hasAtLeastOnePhotoUploaded() {
            // Uploaded photos are counted as the non-null uris. [null, uri, null] gives 3 > 2,
            // which is true; [null, null] gives 2 > 2, which is false; an empty or null list gives
            // false.
            ArrayList<Uri> uris = photoUris();
            return uris != null && uris.size() > Collections.frequency(uris, null);
        }

        /**
         * Answered: clean, or dirty with a description and at least one uploaded photo (what the
         * inspection screen asks before it lets the driver validate).
         */
        public boolean isValid() {
            // This check comes first because the next line unboxes isDirty(), which would throw on
            // null.
            if (isDirty() == null) {
                return false;
            }
            // Clean (false) passes whatever the description and photos hold. Dirty (true) passes
            // with description "scratched seat" and uris [uri], but fails with an empty
            // description or with no non-null uri.
            return !isDirty() || (!TextUtils.isEmpty(description()) && hasAtLeastOnePhotoUploaded());
        }

        public static Builder builder() {
            return new AutoParcelGson_OpenAgreementCheckin_InteriorInspection.Builder();
        }

        @AutoParcelGson.Builder
        public abstract static class Builder {

            public abstract OpenAgreementCheckin.InteriorInspection.Builder isDirty(Boolean isDirty);

            public abstract OpenAgreementCheckin.InteriorInspection.Builder description(String description);

            public abstract OpenAgreementCheckin.InteriorInspection.Builder photoFiles(ArrayList<File> photoFiles);

            public abstract OpenAgreementCheckin.InteriorInspection.Builder photoUris(ArrayList<Uri> photoUris);

            public abstract OpenAgreementCheckin.InteriorInspection.Builder photoChecksums(ArrayList<String> photoChecksums);

            public abstract OpenAgreementCheckin.InteriorInspection.Builder isConfirmed(Boolean isConfirmed);

            public abstract OpenAgreementCheckin.InteriorInspection build();
        }
    }

    @AutoParcelGson
    public static abstract class Steps implements Parcelable {

        public abstract OpenAgreementCheckin.ExteriorInspection exteriorInspection();

        public abstract OpenAgreementCheckin.InteriorInspection interiorInspection();

        public abstract OpenAgreementLock unlock();

        public abstract OpenAgreementFuel fuel();

        public abstract OpenAgreementMileage mileage();

        public abstract OpenAgreementCheckin.Steps.Builder toBuilder();

        /** Every step of the check-in is done. */
        public boolean isValid() {
            // The exterior, unlock, fuel and interior parts must be non-null, since each one is
            // dereferenced here; mileage is not checked at all. The && chain stops at the first
            // false part, so the checks after it don't run.
            return exteriorInspection().isValid() && unlock().isValid() && fuel().isValid()
                    && interiorInspection().isValid();
        }

        /** The check-in can be sent once the car is unlocked with its inspection photos uploaded. */
        public boolean isValidForPosting() {
            // The interior inspection and fuel are not checked here, so a check-in can be posted
            // while they are still unfinished. isValid is the full check.
            return exteriorInspection().isValid() && unlock().isValid();
        }

        public static Builder builder() {
            return new AutoParcelGson_OpenAgreementCheckin_Steps.Builder();
        }

        @AutoParcelGson.Builder
        public abstract static class Builder {

            public abstract OpenAgreementCheckin.Steps.Builder exteriorInspection(OpenAgreementCheckin.ExteriorInspection exteriorInspection);

            public abstract OpenAgreementCheckin.Steps.Builder interiorInspection(OpenAgreementCheckin.InteriorInspection interiorInspection);

            public abstract OpenAgreementCheckin.Steps.Builder unlock(OpenAgreementLock unlock);

            public abstract OpenAgreementCheckin.Steps.Builder fuel(OpenAgreementFuel fuel);

            public abstract OpenAgreementCheckin.Steps.Builder mileage(OpenAgreementMileage mileage);

            public abstract OpenAgreementCheckin.Steps build();
        }
    }
}
