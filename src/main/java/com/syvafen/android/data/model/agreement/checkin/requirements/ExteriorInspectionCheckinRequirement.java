/*
 * Holds the walk-around inspection's photo files, the two condition notes and whether the step was
 * shown, and converts to and from the WalkaroundInspectionCheckinRequirement value. Validity rests
 * on the shown flag alone, not on the photos or notes. The four fields go through Gson by their
 * snake_case names and through a Parcel in one fixed order, which the Parcel constructor repeats.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.agreement.Validable;
import java.io.File;
import java.util.ArrayList;

/**
 * The walk-around inspection at check-in: the photos taken around the car and the conditions
 * noted outside and inside.
 */
public class ExteriorInspectionCheckinRequirement implements Validable, Parcelable {

    private static final ClassLoader CL = ExteriorInspectionCheckinRequirement.class.getClassLoader();

    @SerializedName("photos_files")
    public ArrayList<File> photoFiles;

    @SerializedName("outside_condition")
    public String outsideCondition;

    @SerializedName("inside_condition")
    public String insideCondition;

    @SerializedName("shown")
    public boolean isShown;

    public ExteriorInspectionCheckinRequirement() {
    }

    /**
     * The same inspection in the form the older walk-around screens edit (an immutable copy).
     */
    public WalkaroundInspectionCheckinRequirement toWalkaround() {
        // Fields map one to one, with isShown becoming shown; fromWalkaround below reverses the
        // same mapping.
        return new AutoParcelGson_WalkaroundInspectionCheckinRequirement.Builder()
                .photoFiles(photoFiles)
                .outsideCondition(outsideCondition)
                .insideCondition(insideCondition)
                .shown(isShown)
                .build();
    }

    /**
     * Back from the walk-around screens' form; null stays null.
     */
    public static ExteriorInspectionCheckinRequirement fromWalkaround(WalkaroundInspectionCheckinRequirement walkaround) {
        if (walkaround == null) {
            return null;
        }
        ExteriorInspectionCheckinRequirement requirement = new ExteriorInspectionCheckinRequirement();
        // Each getter's result is stored as it comes with no default filled in, so a null list or
        // note on the walk-around value stays null here.
        requirement.photoFiles = walkaround.getPhotoFiles();
        requirement.outsideCondition = walkaround.getOutsideCondition();
        requirement.insideCondition = walkaround.getInsideCondition();
        requirement.isShown = walkaround.isShown();
        return requirement;
    }

    /**
     * Valid once the step has been shown.
     */
    @Override
    public boolean isValid() {
        // Photos and notes are not checked, so an inspection with no photos and no notes still
        // passes once shown.
        return isShown;
    }

    protected ExteriorInspectionCheckinRequirement(Parcel in) {
        // The cast relies on writeToParcel having written the photoFiles list, or null; the four
        // reads must keep the order of the four writes below.
        photoFiles = (ArrayList<File>) in.readValue(CL);
        outsideCondition = in.readString();
        insideCondition = in.readString();
        isShown = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(photoFiles);
        dest.writeString(outsideCondition);
        dest.writeString(insideCondition);
        dest.writeByte((byte) (isShown ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExteriorInspectionCheckinRequirement> CREATOR = new Creator<ExteriorInspectionCheckinRequirement>() {
        @Override
        public ExteriorInspectionCheckinRequirement createFromParcel(Parcel in) {
            return new ExteriorInspectionCheckinRequirement(in);
        }

        @Override
        public ExteriorInspectionCheckinRequirement[] newArray(int size) {
            return new ExteriorInspectionCheckinRequirement[size];
        }
    };
}
