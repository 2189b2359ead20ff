/*
 * Holds the walkaround inspection recorded at check-in: inside and outside condition text, a list
 * of photo files and a locally kept shown flag, built through the generated AutoParcelGson builder
 * and copied through toBuilder. Validity passes the outside condition, the photo check and the
 * shown flag to ValidableUtils.isValid; the inside condition takes no part in it.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.content.Context;
import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

import com.syvafen.android.annotation.Local;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.Validable;
import com.syvafen.android.util.ValidableUtils;

import java.io.File;
import java.util.ArrayList;

@AutoParcelGson
public abstract class WalkaroundInspectionCheckinRequirement implements Parcelable, Validable {
    public abstract String getInsideCondition();

    public abstract String getOutsideCondition();

    public abstract ArrayList<File> getPhotoFiles();

    @Local("shown")
    public abstract boolean isShown();

    /**
     * Names the photo by agreement and slot, e.g. agreementId 42 and index 3 give
     * "42-walkaround-picture-3.jpg", then leaves placement of the file to Agreement.createFile.
     */
    public static File createWalkaroundPictureFile(Context context, long agreementId, int index) {
        String filename = String.format("%d-walkaround-picture-%d.jpg", agreementId, index);
        return Agreement.createFile(context, agreementId, filename);
    }

    public abstract Builder toBuilder();

    @Override
    public boolean isValid() {
        return ValidableUtils.isValid(getOutsideCondition(),
                arePhotosValid(),
                isShown());
    }

    /**
     * A null list fails, and so does any null entry or any file not yet on disk; an empty list
     * passes, since the loop has nothing to reject.
     */
    public boolean arePhotosValid() {
        if (getPhotoFiles() == null) {
            return false;
        }

        for (File photoFile : getPhotoFiles()) {
            if (photoFile == null || !photoFile.exists()) {
                return false;
            }
        }

        return true;
    }

    @AutoParcelGson.Builder
    public abstract static class Builder {
        public abstract Builder insideCondition(String insideCondition);

        public abstract Builder outsideCondition(String outsideCondition);

        public abstract Builder photoFiles(ArrayList<File> photoFiles);

        public abstract Builder shown(boolean shown);

        public abstract WalkaroundInspectionCheckinRequirement build();
    }
}
