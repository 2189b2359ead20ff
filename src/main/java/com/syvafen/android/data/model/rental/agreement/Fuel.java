/*
 * Holds the fuel or battery level step as Gson maps it and as it travels between Android
 * components in a Parcel. Besides the reading itself it carries the raw, override, check-in,
 * previous rental and contestation levels, flags about automatic reading, the reading's timestamp
 * with its validity window, and the gauge photos. All fields are boxed and start null, so any
 * getter may return null. isValid and isFuelValueExpired hold the logic, and writeToParcel and the
 * private Parcel constructor must list the seventeen fields in the same order.
 */
package com.syvafen.android.data.model.rental.agreement;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.agreement.Validable;
import com.syvafen.android.data.model.common.PhotoUploadable;

import java.io.File;
import java.util.ArrayList;

/**
 * The fuel (or battery) level step. The level is read by the car ({@code isAuto}) or entered by
 * the user, with a photo of the gauge. A level the user disputes is kept as the contestation
 * value; at check-out the check-in level is given for comparison. A reading is valid for a limited
 * time ({@code fuelValueValidityMs}, from the server) after {@code fuelTimestamp}.
 */
public class Fuel implements Parcelable, Validable, PhotoUploadable {

    /**
     * Null means no level is known yet; isValid then falls back to the contestation value.
     */
    @SerializedName("value")
    private Integer value;
    @SerializedName("raw_value")
    private Integer rawValue;
    @SerializedName("override_value")
    private Integer overrideValue;
    @SerializedName("use_round_value")
    private Boolean useRoundValue;
    @SerializedName("checkin_value")
    private Integer checkinValue;
    @SerializedName("previous_rental_fuel_level")
    private Integer previousRentalFuelLevel;
    @SerializedName("contestation_value")
    private Integer contestationValue;
    @SerializedName("force_fuel_contestation")
    private Boolean forceFuelContestation;
    @SerializedName("is_auto")
    private Boolean auto;
    @SerializedName("is_auto_fallback")
    private Boolean autoFallback;
    @SerializedName("is_electric")
    private Boolean electric;
    @SerializedName("auto_reading_correct")
    private Boolean autoReadingCorrect;
    /**
     * Milliseconds since the epoch, since isFuelValueExpired subtracts it from
     * System.currentTimeMillis().
     */
    @SerializedName("fuel_timestamp")
    private Long fuelTimestamp;
    @SerializedName("fuel_value_validity_ms")
    private Long fuelValueValidityMs;
    @SerializedName("photo_files")
    private ArrayList<File> photoFiles;
    @SerializedName("photo_uris")
    private ArrayList<Uri> photoUris;
    @SerializedName("photo_checksums")
    private ArrayList<String> photoChecksums;

    /**
     * Leaves every field null; Gson can use it and then set the fields by their serialized names.
     */
    public Fuel() {
    }

    public Integer getValue() { return value; }

    public void setValue(Integer value) { this.value = value; }

    /** The level as read or entered; the same value as {@link #getValue()}. */
    public Integer getFuelValue() { return value; }

    public void setFuelValue(Integer fuelValue) { this.value = fuelValue; }

    public Integer getRawValue() { return rawValue; }

    public void setRawValue(Integer rawValue) { this.rawValue = rawValue; }

    public Integer getOverrideValue() { return overrideValue; }

    public Boolean getUseRoundValue() { return useRoundValue; }

    public Integer getCheckinValue() { return checkinValue; }

    public Integer getPreviousRentalFuelLevel() { return previousRentalFuelLevel; }

    public void setPreviousRentalFuelLevel(Integer level) { this.previousRentalFuelLevel = level; }

    public Integer getContestationValue() { return contestationValue; }

    public void setContestationValue(Integer contestationValue) { this.contestationValue = contestationValue; }

    /**
     * After this, isValid depends on value alone.
     */
    public void resetContestation() { this.contestationValue = null; }

    public Boolean getForceFuelContestation() { return forceFuelContestation; }

    /**
     * May return null, and unboxing it in a condition without a null check throws
     * NullPointerException.
     */
    public Boolean isAuto() { return auto; }

    public void setAuto(Boolean auto) { this.auto = auto; }

    public Boolean getAutoFallback() { return autoFallback; }

    public void setAutoFallback(Boolean autoFallback) { this.autoFallback = autoFallback; }

    public Boolean isAutoFallback() { return autoFallback; }

    public Boolean isElectric() { return electric; }

    public Boolean getAutoReadingCorrect() { return autoReadingCorrect; }

    public void setAutoReadingCorrect(Boolean autoReadingCorrect) { this.autoReadingCorrect = autoReadingCorrect; }

    public Long getFuelTimestamp() { return fuelTimestamp; }

    public void setFuelTimestamp(Long fuelTimestamp) { this.fuelTimestamp = fuelTimestamp; }

    /** True when the reading is older than the validity the server gives; never without one. */
    public boolean isFuelValueExpired() {
        // Example: fuelTimestamp 1000, validity 600000 and now 700000 give an age of 699000, which
        // is above 600000, so the reading is expired. The test is strict, so an age equal to the
        // window still counts as fresh, and a missing timestamp or window never expires.
        return fuelTimestamp != null && fuelValueValidityMs != null
                && System.currentTimeMillis() - fuelTimestamp > fuelValueValidityMs;
    }

    public ArrayList<File> getPhotoFiles() { return photoFiles; }

    public void setPhotoFiles(ArrayList<File> photoFiles) { this.photoFiles = photoFiles; }

    public ArrayList<Uri> getPhotoUris() { return photoUris; }

    public void setPhotoUris(ArrayList<Uri> photoUris) { this.photoUris = photoUris; }

    public ArrayList<String> getPhotoChecksums() { return photoChecksums; }

    public void setPhotoChecksums(ArrayList<String> photoChecksums) { this.photoChecksums = photoChecksums; }

    /**
     * These PhotoUploadable accessors return the same list objects as the getters above, so a
     * change made through either one is seen by both.
     */
    @Override
    public ArrayList<File> photoFiles() { return photoFiles; }

    @Override
    public ArrayList<Uri> photoUris() { return photoUris; }

    @Override
    public ArrayList<String> photoChecksums() { return photoChecksums; }

    /** A level is known (read, entered, or the one the user contests with). */
    @Override
    public boolean isValid() {
        // Example: value null with contestationValue 40 is valid; both null is not.
        return value != null || contestationValue != null;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue tags each value with its type, so nulls, numbers and lists come back as they
        // were, provided the private constructor reads them in exactly this order.
        out.writeValue(value);
        out.writeValue(rawValue);
        out.writeValue(overrideValue);
        out.writeValue(useRoundValue);
        out.writeValue(checkinValue);
        out.writeValue(previousRentalFuelLevel);
        out.writeValue(contestationValue);
        out.writeValue(forceFuelContestation);
        out.writeValue(auto);
        out.writeValue(autoFallback);
        out.writeValue(electric);
        out.writeValue(autoReadingCorrect);
        out.writeValue(fuelTimestamp);
        out.writeValue(fuelValueValidityMs);
        out.writeValue(photoFiles);
        out.writeValue(photoUris);
        out.writeValue(photoChecksums);
    }

    @SuppressWarnings("unchecked")
    private Fuel(Parcel in) {
        // Fuel's class loader lets readValue resolve the classes of the stored values.
        ClassLoader loader = Fuel.class.getClassLoader();
        value = (Integer) in.readValue(loader);
        rawValue = (Integer) in.readValue(loader);
        overrideValue = (Integer) in.readValue(loader);
        useRoundValue = (Boolean) in.readValue(loader);
        checkinValue = (Integer) in.readValue(loader);
        previousRentalFuelLevel = (Integer) in.readValue(loader);
        contestationValue = (Integer) in.readValue(loader);
        forceFuelContestation = (Boolean) in.readValue(loader);
        auto = (Boolean) in.readValue(loader);
        autoFallback = (Boolean) in.readValue(loader);
        electric = (Boolean) in.readValue(loader);
        autoReadingCorrect = (Boolean) in.readValue(loader);
        fuelTimestamp = (Long) in.readValue(loader);
        fuelValueValidityMs = (Long) in.readValue(loader);
        // The casts check only the list type at runtime; element types are erased, so a wrong
        // element would surface only when used.
        photoFiles = (ArrayList<File>) in.readValue(loader);
        photoUris = (ArrayList<Uri>) in.readValue(loader);
        photoChecksums = (ArrayList<String>) in.readValue(loader);
    }

    @Override
    public String toString() {
        // Shows only the level, the auto flag and the contestation value.
        return "Fuel(value=" + value + ", auto=" + auto + ", contestationValue=" + contestationValue + ")";
    }

    /**
     * Android rebuilds Fuel through this creator, which hands the parcel to the private
     * constructor.
     */
    public static final Creator<Fuel> CREATOR = new Creator<Fuel>() {
        @Override
        public Fuel createFromParcel(Parcel in) { return new Fuel(in); }

        @Override
        public Fuel[] newArray(int size) { return new Fuel[size]; }
    };
}
