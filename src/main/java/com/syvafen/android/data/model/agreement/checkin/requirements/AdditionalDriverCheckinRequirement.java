/*
 * Holds one additional driver's local id and the two licence photo files, builds those files'
 * paths from the rental and driver id, and checks that both photos exist on disk. The three fields
 * go through Gson under their snake_case names and through a Parcel in one fixed order (driverId,
 * front file, back file), which the Parcel constructor must read back in the same order.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.Validable;
import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.agreement.Agreement;
import java.io.File;

/**
 * An additional driver declared at check-in, with the photos of both sides of their licence.
 * driverId is local (the time the driver was added) and only tells drivers apart.
 */
public class AdditionalDriverCheckinRequirement implements Validable, Parcelable {

    /**
     * Passed to each readValue call in the Parcel constructor.
     */
    private static final ClassLoader CL = AdditionalDriverCheckinRequirement.class.getClassLoader();

    @SerializedName("driver_id")
    public Long driverId;

    @SerializedName("front_picture")
    public File frontPictureFile;

    @SerializedName("back_picture")
    public File backPictureFile;

    public AdditionalDriverCheckinRequirement() {
    }

    /**
     * Rental 42 and driver 7 give "42-driver-7-license-front.jpg" in the rental's agreement folder.
     */
    public static File createFrontPictureFile(Context context, Agreement agreement, long driverId) {
        return Agreement.createFile(context, agreement.rentalId, agreement.rentalId + "-driver-" + driverId + "-license-front.jpg");
    }

    public static File createBackPictureFile(Context context, Agreement agreement, long driverId) {
        // Rental 42 and driver 7 give "42-driver-7-license-back.jpg", so two drivers of one rental
        // get different paths as long as their ids differ.
        return Agreement.createFile(context, agreement.rentalId, agreement.rentalId + "-driver-" + driverId + "-license-back.jpg");
    }

    /**
     * A photo of each side of the driver's licence taken.
     */
    @Override
    public boolean isValid() {
        // A null file stops the check before exists() is called, and exists() looks at the disk on
        // each call, so a requirement that passed fails again once a photo file is deleted.
        return frontPictureFile != null && frontPictureFile.exists()
                && backPictureFile != null && backPictureFile.exists();
    }

    protected AdditionalDriverCheckinRequirement(Parcel in) {
        // readValue gives back null when null was written, so a driver with no id or no photos
        // keeps those nulls after the round trip.
        driverId = (Long) in.readValue(CL);
        frontPictureFile = (File) in.readValue(CL);
        backPictureFile = (File) in.readValue(CL);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(driverId);
        dest.writeValue(frontPictureFile);
        dest.writeValue(backPictureFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdditionalDriverCheckinRequirement> CREATOR = new Creator<AdditionalDriverCheckinRequirement>() {
        @Override
        public AdditionalDriverCheckinRequirement createFromParcel(Parcel in) {
            return new AdditionalDriverCheckinRequirement(in);
        }

        @Override
        public AdditionalDriverCheckinRequirement[] newArray(int size) {
            return new AdditionalDriverCheckinRequirement[size];
        }
    };
}
