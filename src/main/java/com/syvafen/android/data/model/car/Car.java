/*
 * Declares a car's listing data as abstract accessors filled in by the generated
 * AutoParcelGson_Car, plus getMainPhoto, which picks the first entry of getPhotos. Car.CREATOR
 * hands reading to the generated class's creator, so code that unparcels through the abstract type
 * gets the concrete one back.
 */
package com.syvafen.android.data.model.car;

import android.os.Parcel;
import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import com.syvafen.android.data.model.User;
import java.util.Date;
import java.util.List;

/**
 * The abstract type that the generated AutoParcelGson_Car implement; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class Car implements Parcelable {

    /**
     * The only accessor with a primitive type; the others return boxed or object types.
     */
    public abstract long getId();

    public abstract String getAddress();

    public abstract Integer getAgeMin();

    public abstract String getDescription();

    public abstract Boolean isCertified();

    public abstract String getCertifiedBy();

    public abstract Integer getDoors();

    public abstract String getEnergy();

    public abstract String getExtraConditions();

    public abstract String getDisplayFuelConsumption();

    public abstract Boolean isSyvafenOpen();

    public abstract Boolean isBluetoothEnabled();

    public abstract Boolean isManualFuelLevelForced();

    public abstract Double getLatitude();

    public abstract Double getLongitude();

    public abstract Integer getLicenseYearsMin();

    public abstract String getDisplayMileage();

    public abstract String getDisplayEnergy();

    public abstract List<String> getOptions();

    public abstract Date getReleaseDate();

    public abstract Integer getSeats();

    public abstract String getTitle();

    public abstract String getPlateNumber();

    public abstract String getTransmission();

    public abstract String getDisplayType();

    public abstract Float getPrice();

    public abstract String getUrl();

    public abstract CarStats getStats();

    public abstract User getOwner();

    /**
     * The order counts, since getMainPhoto takes index 0 as the car's picture.
     */
    public abstract List<CarPhotos> getPhotos();

    /** The first of the car's photos, shown as its picture; null when it has none. */
    public CarPhotos getMainPhoto() {
        List<CarPhotos> photos = getPhotos();
        // A null list and an empty list both give null, so callers need a null check before
        // loading a picture.
        return photos == null || photos.isEmpty() ? null : photos.get(0);
    }

    /** Rebuilds a car written to a parcel (its implementation is AutoParcelGson_Car). */
    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel source) {
            return AutoParcelGson_Car.CREATOR.createFromParcel(source);
        }

        @Override
        public Car[] newArray(int size) {
            // Typed as Car[] so the array can hold any Car.
            return new Car[size];
        }
    };
}
