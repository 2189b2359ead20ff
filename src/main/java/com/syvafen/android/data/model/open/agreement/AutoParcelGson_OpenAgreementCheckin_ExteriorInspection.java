/*
 * Holds the exterior inspection of a check-in as an immutable value: owner and driver comments, a
 * driver damage count, and three photo lists of files, URIs and checksum strings. Every field may
 * be null. The constructor accepts nulls, equals and hashCode treat null as a value of its own,
 * and the Builder builds with whatever was set. Gson maps the fields by their @SerializedName
 * keys, and the Parcel path carries the six values in one fixed order. The lists are stored and
 * returned as the same ArrayList objects given to the constructor, so changes made through an
 * accessor show up in this value.
 */
package com.syvafen.android.data.model.open.agreement;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;

final class AutoParcelGson_OpenAgreementCheckin_ExteriorInspection extends OpenAgreementCheckin.ExteriorInspection {

    @SuppressWarnings("all")
    public static final Parcelable.Creator<AutoParcelGson_OpenAgreementCheckin_ExteriorInspection> CREATOR
            = new Parcelable.Creator<AutoParcelGson_OpenAgreementCheckin_ExteriorInspection>() {
        @Override
        public AutoParcelGson_OpenAgreementCheckin_ExteriorInspection createFromParcel(Parcel source) {
            return new AutoParcelGson_OpenAgreementCheckin_ExteriorInspection(source);
        }

        @Override
        public AutoParcelGson_OpenAgreementCheckin_ExteriorInspection[] newArray(int size) {
            return new AutoParcelGson_OpenAgreementCheckin_ExteriorInspection[size];
        }
    };
    /**
     * readValue needs this loader to rebuild the Uri and File elements inside the photo lists,
     * because each list element is read back by its own type.
     */
    private static final ClassLoader CL = AutoParcelGson_OpenAgreementCheckin_ExteriorInspection.class.getClassLoader();
    @SerializedName("owner_comment")
    private final String ownerComment;
    @SerializedName("driver_comment")
    private final String driverComment;
    @SerializedName("driver_damages_count")
    private final Integer driverDamagesCount;
    @SerializedName("photo_files")
    private final ArrayList<File> photoFiles;
    @SerializedName("photo_uris")
    private final ArrayList<Uri> photoUris;
    @SerializedName("photo_checksums")
    private final ArrayList<String> photoChecksums;

    /**
     * Performs no null checks and no copying: each list argument is kept by reference, so whoever
     * passed it in can still change it.
     */
    private AutoParcelGson_OpenAgreementCheckin_ExteriorInspection(
            String ownerComment, String driverComment, Integer driverDamagesCount, ArrayList<File> photoFiles, ArrayList<Uri> photoUris, ArrayList<String> photoChecksums) {
        this.ownerComment = ownerComment;
        this.driverComment = driverComment;
        this.driverDamagesCount = driverDamagesCount;
        this.photoFiles = photoFiles;
        this.photoUris = photoUris;
        this.photoChecksums = photoChecksums;
    }

    /**
     * The three comment and count accessors are marked deprecated, yet their values still take
     * part in equals, hashCode, toString and parcelling like the rest.
     */
    @Deprecated
    @Override
    public String ownerComment() {
        return ownerComment;
    }

    @Deprecated
    @Override
    public String driverComment() {
        return driverComment;
    }

    @Deprecated
    @Override
    public Integer driverDamagesCount() {
        return driverDamagesCount;
    }

    /**
     * Returns the list held by this instance itself; adding or removing an element changes what
     * equals and hashCode report for this value afterwards.
     */
    @Override
    public ArrayList<File> photoFiles() {
        return photoFiles;
    }

    @Override
    public ArrayList<Uri> photoUris() {
        return photoUris;
    }

    @Override
    public ArrayList<String> photoChecksums() {
        return photoChecksums;
    }

    @Override
    public String toString() {
        // Each list prints element by element through ArrayList.toString, in the form "[a, b]",
        // and a null field prints as "null".
        return "ExteriorInspection{"
                + "ownerComment=" + ownerComment
                + ", "
                + "driverComment=" + driverComment
                + ", "
                + "driverDamagesCount=" + driverDamagesCount
                + ", "
                + "photoFiles=" + photoFiles
                + ", "
                + "photoUris=" + photoUris
                + ", "
                + "photoChecksums=" + photoChecksums
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OpenAgreementCheckin.ExteriorInspection) {
            final OpenAgreementCheckin.ExteriorInspection that = (OpenAgreementCheckin.ExteriorInspection) o;
            // Lists compare with List.equals, so two inspections match only when each list holds
            // equal elements in the same order. An empty list and a null list are not equal.
            return (this.ownerComment == null
                    ? that.ownerComment() == null : this.ownerComment.equals(that.ownerComment()))
                    && (this.driverComment == null
                    ? that.driverComment() == null : this.driverComment.equals(that.driverComment()))
                    && (this.driverDamagesCount == null
                    ? that.driverDamagesCount() == null : this.driverDamagesCount.equals(that.driverDamagesCount()))
                    && (this.photoFiles == null
                    ? that.photoFiles() == null : this.photoFiles.equals(that.photoFiles()))
                    && (this.photoUris == null
                    ? that.photoUris() == null : this.photoUris.equals(that.photoUris()))
                    && (this.photoChecksums == null
                    ? that.photoChecksums() == null : this.photoChecksums.equals(that.photoChecksums()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in by multiplying by 1000003 and XOR-ing its hash, with 0 for null.
        // An empty list hashes to 1 under List.hashCode, so an empty photoFiles and a null one
        // usually give different results, which matches equals.
        int h = 1;
        h *= 1000003;
        h ^= (ownerComment == null) ? 0 : this.ownerComment.hashCode();
        h *= 1000003;
        h ^= (driverComment == null) ? 0 : this.driverComment.hashCode();
        h *= 1000003;
        h ^= (driverDamagesCount == null) ? 0 : this.driverDamagesCount.hashCode();
        h *= 1000003;
        h ^= (photoFiles == null) ? 0 : this.photoFiles.hashCode();
        h *= 1000003;
        h ^= (photoUris == null) ? 0 : this.photoUris.hashCode();
        h *= 1000003;
        h ^= (photoChecksums == null) ? 0 : this.photoChecksums.hashCode();
        return h;
    }

    /**
     * Reads back in writeToParcel order. The list casts cannot check element types at run time, so
     * swapped list values would not fail here but only later, when an element is used as the wrong
     * type.
     */
    private AutoParcelGson_OpenAgreementCheckin_ExteriorInspection(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Integer) in.readValue(CL),
                (ArrayList<File>) in.readValue(CL),
                (ArrayList<Uri>) in.readValue(CL),
                (ArrayList<String>) in.readValue(CL)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeValue writes each ArrayList as a list and each element by its own kind: a
        // File as Serializable, a Uri as Parcelable and a String as a string.
        dest.writeValue(ownerComment);
        dest.writeValue(driverComment);
        dest.writeValue(driverDamagesCount);
        dest.writeValue(photoFiles);
        dest.writeValue(photoUris);
        dest.writeValue(photoChecksums);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public OpenAgreementCheckin.ExteriorInspection.Builder toBuilder() {
        return new Builder(this);
    }

    static final class Builder extends OpenAgreementCheckin.ExteriorInspection.Builder {

        private final BitSet setProperties = new BitSet();
        private String ownerComment;
        private String driverComment;
        private Integer driverDamagesCount;
        private ArrayList<File> photoFiles;
        private ArrayList<Uri> photoUris;
        private ArrayList<String> photoChecksums;

        Builder() {
        }

        /**
         * Copies all six values through the setters. The lists are shared with the source rather
         * than copied, so a list changed through the new builder's result also changes in the
         * source.
         */
        Builder(OpenAgreementCheckin.ExteriorInspection source) {
            ownerComment(source.ownerComment());
            driverComment(source.driverComment());
            driverDamagesCount(source.driverDamagesCount());
            photoFiles(source.photoFiles());
            photoUris(source.photoUris());
            photoChecksums(source.photoChecksums());
        }

        public OpenAgreementCheckin.ExteriorInspection.Builder ownerComment(String ownerComment) {
            this.ownerComment = ownerComment;
            return this;
        }

        public OpenAgreementCheckin.ExteriorInspection.Builder driverComment(String driverComment) {
            this.driverComment = driverComment;
            return this;
        }

        public OpenAgreementCheckin.ExteriorInspection.Builder driverDamagesCount(Integer driverDamagesCount) {
            this.driverDamagesCount = driverDamagesCount;
            return this;
        }

        @Override
        public OpenAgreementCheckin.ExteriorInspection.Builder photoFiles(ArrayList<File> photoFiles) {
            this.photoFiles = photoFiles;
            return this;
        }

        @Override
        public OpenAgreementCheckin.ExteriorInspection.Builder photoUris(ArrayList<Uri> photoUris) {
            this.photoUris = photoUris;
            return this;
        }

        @Override
        public OpenAgreementCheckin.ExteriorInspection.Builder photoChecksums(ArrayList<String> photoChecksums) {
            this.photoChecksums = photoChecksums;
            return this;
        }

        /**
         * Hands the current values straight to the constructor. None of the setters marks a
         * property as required, so a fresh Builder yields an inspection with every field null.
         */
        @Override
        public OpenAgreementCheckin.ExteriorInspection build() {
            if (setProperties.cardinality() < 0) {
                StringBuilder missing = new StringBuilder();
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoParcelGson_OpenAgreementCheckin_ExteriorInspection(
                    ownerComment,
                    driverComment,
                    driverDamagesCount,
                    photoFiles,
                    photoUris,
                    photoChecksums);
        }
    }
}
