/*
 * Holds the car a match is about, filled by Gson through the empty constructor, and parcels it in
 * field order: id, title, specs, open flag, stats, then photos. The Parcel constructor reads them
 * back in that same order with this class's loader.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.model.car.CarStats;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The car a match is about, as its header shows it. */
public class MatchCar implements Parcelable {

    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("display_specs")
    public String displaySpecs;

    /**
     * Boxed Boolean, so an absent is_open stays null instead of false.
     */
    @SerializedName("is_open")
    public Boolean isOpen;

    @SerializedName("stats")
    public CarStats stats;

    @SerializedName("photos")
    public List<CarPhotos> carPhotos;

    public MatchCar() {
    }

    protected MatchCar(Parcel in) {
        ClassLoader loader = MatchCar.class.getClassLoader();
        id = in.readLong();
        title = in.readString();
        displaySpecs = in.readString();
        // readValue matches writeValue, which carries null for isOpen.
        isOpen = (Boolean) in.readValue(loader);
        stats = in.readParcelable(loader);
        // The list is created first because readList fills an existing list; after a parcel round
        // trip carPhotos is never null, as a null list written by writeList reads back empty.
        carPhotos = new ArrayList<>();
        in.readList(carPhotos, loader);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(displaySpecs);
        dest.writeValue(isOpen);
        dest.writeParcelable(stats, flags);
        dest.writeList(carPhotos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MatchCar> CREATOR = new Creator<MatchCar>() {
        @Override
        public MatchCar createFromParcel(Parcel source) {
            return new MatchCar(source);
        }

        @Override
        public MatchCar[] newArray(int size) {
            return new MatchCar[size];
        }
    };
}
