/*
 * Holds an immutable walkaround inspection check-in record: an optional list of photo files,
 * optional outside and inside condition texts, and a required shown flag. Instances come from
 * three paths. Gson fills the fields by their serialized names. The Parcelable CREATOR rebuilds
 * them from a Parcel in the order writeToParcel wrote them. The Builder collects values and checks
 * in build() that shown was set. toBuilder() seeds a Builder with every current value, so a copy
 * can be changed and rebuilt. equals and hashCode cover all four values.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.annotation.Local;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;

final class AutoParcelGson_WalkaroundInspectionCheckinRequirement extends WalkaroundInspectionCheckinRequirement {

    /**
     * These are the JSON key names Gson uses; renaming a Java field keeps the wire format only
     * while these strings stay the same.
     */
    @SerializedName("photos_files")
    private final ArrayList<File> photoFiles;
    @SerializedName("outside_condition")
    private final String outsideCondition;
    @SerializedName("inside_condition")
    private final String insideCondition;
    @SerializedName("shown")
    private final boolean shown;

    /**
     * Stores the values as given, with no null checks. Only the list reference is held, so later
     * changes to the caller's list show through getPhotoFiles().
     */
    private AutoParcelGson_WalkaroundInspectionCheckinRequirement(
            ArrayList<File> photoFiles,
            String outsideCondition,
            String insideCondition,
            boolean shown) {
        this.photoFiles = photoFiles;
        this.outsideCondition = outsideCondition;
        this.insideCondition = insideCondition;
        this.shown = shown;
    }

    @Override
    public ArrayList<File> getPhotoFiles() {
        return photoFiles;
    }

    @Override
    public String getOutsideCondition() {
        return outsideCondition;
    }

    @Override
    public String getInsideCondition() {
        return insideCondition;
    }

    @Local("shown")
    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public String toString() {
        return "WalkaroundInspectionCheckinRequirement{"
                + "photoFiles=" + photoFiles
                + ", outsideCondition=" + outsideCondition
                + ", insideCondition=" + insideCondition
                + ", shown=" + shown
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any subtype of the abstract type and reads the other side through its getters,
        // so an instance of another subclass with equal values compares equal. A null field
        // matches only null.
        if (o instanceof WalkaroundInspectionCheckinRequirement) {
            WalkaroundInspectionCheckinRequirement that = (WalkaroundInspectionCheckinRequirement) o;
            return ((this.photoFiles == null)
                    ? (that.getPhotoFiles() == null)
                    : this.photoFiles.equals(that.getPhotoFiles()))
                    && ((this.outsideCondition == null)
                    ? (that.getOutsideCondition() == null)
                    : this.outsideCondition.equals(that.getOutsideCondition()))
                    && ((this.insideCondition == null)
                    ? (that.getInsideCondition() == null)
                    : this.insideCondition.equals(that.getInsideCondition()))
                    && (this.shown == that.isShown());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 before folding in each value, so field order affects the result. A
        // null value adds 0, and the flag adds 1231 for true or 1237 for false.
        int h = 1;
        h *= 1000003;
        h ^= (photoFiles == null) ? 0 : this.photoFiles.hashCode();
        h *= 1000003;
        h ^= (outsideCondition == null) ? 0 : this.outsideCondition.hashCode();
        h *= 1000003;
        h ^= (insideCondition == null) ? 0 : this.insideCondition.hashCode();
        h *= 1000003;
        h ^= this.shown ? 1231 : 1237;
        return h;
    }

    /**
     * Passed to readValue so the Parcel can load the classes of the stored values, such as the
     * list and its File entries.
     */
    private static final ClassLoader CL = AutoParcelGson_WalkaroundInspectionCheckinRequirement.class.getClassLoader();

    /**
     * Reads the four values in the exact order writeToParcel writes them; reordering either side
     * shifts every value into the wrong slot. The flag is written boxed from a primitive and so is
     * never null, which lets the Boolean unbox here.
     */
    private AutoParcelGson_WalkaroundInspectionCheckinRequirement(Parcel in) {
        this((ArrayList<File>) in.readValue(CL), (String) in.readValue(CL), (String) in.readValue(CL),
                (Boolean) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(photoFiles);
        dest.writeValue(outsideCondition);
        dest.writeValue(insideCondition);
        dest.writeValue(shown);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoParcelGson_WalkaroundInspectionCheckinRequirement> CREATOR
            = new Parcelable.Creator<AutoParcelGson_WalkaroundInspectionCheckinRequirement>() {
    @Override
    public AutoParcelGson_WalkaroundInspectionCheckinRequirement createFromParcel(Parcel in) {
        return new AutoParcelGson_WalkaroundInspectionCheckinRequirement(in);
    }

    @Override
    public AutoParcelGson_WalkaroundInspectionCheckinRequirement[] newArray(int size) {
        return new AutoParcelGson_WalkaroundInspectionCheckinRequirement[size];
    }
};

    @Override
    public WalkaroundInspectionCheckinRequirement.Builder toBuilder() {
        return new AutoParcelGson_WalkaroundInspectionCheckinRequirement.Builder(this);
    }

    static final class Builder extends WalkaroundInspectionCheckinRequirement.Builder {
        private ArrayList<File> photoFiles;
        private String outsideCondition;
        private String insideCondition;
        private boolean shown;
        /**
         * Bit 0 records whether shown was called; the other values are optional and set no bit.
         */
        private final BitSet set$ = new BitSet();

        Builder() {
        }

        /**
         * Copies through the setters, so the shown bit is set and build() on this builder succeeds
         * at once.
         */
        Builder(WalkaroundInspectionCheckinRequirement source) {
            photoFiles(source.getPhotoFiles());
            outsideCondition(source.getOutsideCondition());
            insideCondition(source.getInsideCondition());
            shown(source.isShown());
        }

        @Override
        public WalkaroundInspectionCheckinRequirement.Builder photoFiles(ArrayList<File> photoFiles) {
            this.photoFiles = photoFiles;
            return this;
        }

        @Override
        public WalkaroundInspectionCheckinRequirement.Builder outsideCondition(String outsideCondition) {
            this.outsideCondition = outsideCondition;
            return this;
        }

        @Override
        public WalkaroundInspectionCheckinRequirement.Builder insideCondition(String insideCondition) {
            this.insideCondition = insideCondition;
            return this;
        }

        @Override
        public WalkaroundInspectionCheckinRequirement.Builder shown(boolean shown) {
            this.shown = shown;
            set$.set(0);
            return this;
        }

        @Override
        public WalkaroundInspectionCheckinRequirement build() {
            // With no call to shown(), cardinality is 0, and build throws IllegalStateException
            // with the message "Missing required properties: shown".
            if (set$.cardinality() < 1) {
                String[] propertyNames = {
                        "shown"
                };
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 1; i++) {
                    if (!set$.get(i)) {
                        builder.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_WalkaroundInspectionCheckinRequirement(photoFiles, outsideCondition,
                    insideCondition, shown);
        }
    }
}
