/*
 * Immutable car summary attached to a match: id, title, spec text, an open flag, the owner's
 * avatar, stats and a list of photos, all of them required. Gson maps the annotated JSON keys onto
 * the fields. Android parceling goes through CREATOR, writeToParcel and the private Parcel
 * constructor, which passes the seven values back, in write order, into the checking constructor.
 * equals, hashCode and toString read every field and rely on the constructor having rejected
 * nulls.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.Avatar;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.model.car.CarStats;
import com.google.gson.annotations.SerializedName;

import java.util.List;

final class AutoParcelGson_MatchCar extends MatchCar {
    /**
     * The static creator that Android uses to rebuild instances from a parcel or to allocate typed
     * arrays of them.
     */
    public static final Parcelable.Creator<AutoParcelGson_MatchCar> CREATOR = new Parcelable.Creator<AutoParcelGson_MatchCar>() {
        @Override
        public AutoParcelGson_MatchCar createFromParcel(Parcel source) {
            return new AutoParcelGson_MatchCar(source);
        }

        @Override
        public AutoParcelGson_MatchCar[] newArray(int size) {
            return new AutoParcelGson_MatchCar[size];
        }
    };

    @SerializedName("id")
    private final Long getId;
    @SerializedName("title")
    private final String getTitle;
    @SerializedName("display_specs")
    private final String getDisplaySpecs;
    @SerializedName("is_open")
    private final Boolean isOpen;
    @SerializedName("owner_avatar")
    private final Avatar getOwnerAvatar;
    @SerializedName("stats")
    private final CarStats getStats;
    @SerializedName("photos")
    private final List<CarPhotos> getCarPhotos;

    /**
     * Checks run in parameter order, so when several arguments are null the exception names the
     * first. For example, a null title reports getTitle even if the photos are null as well.
     */
    AutoParcelGson_MatchCar(Long getId, String getTitle, String getDisplaySpecs, Boolean isOpen, Avatar getOwnerAvatar, CarStats getStats, List<CarPhotos> getCarPhotos) {
        if (getId == null) {
            throw new NullPointerException("Null getId");
        }
        this.getId = getId;
        if (getTitle == null) {
            throw new NullPointerException("Null getTitle");
        }
        this.getTitle = getTitle;
        if (getDisplaySpecs == null) {
            throw new NullPointerException("Null getDisplaySpecs");
        }
        this.getDisplaySpecs = getDisplaySpecs;
        if (isOpen == null) {
            throw new NullPointerException("Null isOpen");
        }
        this.isOpen = isOpen;
        if (getOwnerAvatar == null) {
            throw new NullPointerException("Null getOwnerAvatar");
        }
        this.getOwnerAvatar = getOwnerAvatar;
        if (getStats == null) {
            throw new NullPointerException("Null getStats");
        }
        this.getStats = getStats;
        if (getCarPhotos == null) {
            throw new NullPointerException("Null getCarPhotos");
        }
        this.getCarPhotos = getCarPhotos;
    }

    @Override
    public Long getId() {
        return getId;
    }

    @Override
    public String getTitle() {
        return getTitle;
    }

    @Override
    public String getDisplaySpecs() {
        return getDisplaySpecs;
    }

    @Override
    public Boolean isOpen() {
        return isOpen;
    }

    @Override
    public Avatar getOwnerAvatar() {
        return getOwnerAvatar;
    }

    @Override
    public CarStats getStats() {
        return getStats;
    }

    /**
     * Returns the stored list itself; a caller that modifies it also changes this value's equality
     * and hash.
     */
    @Override
    public List<CarPhotos> getCarPhotos() {
        return getCarPhotos;
    }

    @Override
    public String toString() {
        return "MatchCar{"
                + "getId=" + getId + ", "
                + "getTitle=" + getTitle + ", "
                + "getDisplaySpecs=" + getDisplaySpecs + ", "
                + "isOpen=" + isOpen + ", "
                + "getOwnerAvatar=" + getOwnerAvatar + ", "
                + "getStats=" + getStats + ", "
                + "getCarPhotos=" + getCarPhotos
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any MatchCar and compares through its getters; the photos compare with
        // List.equals, element by element and in order.
        if (o instanceof MatchCar) {
            MatchCar that = (MatchCar) o;
            return (this.getId.equals(that.getId()))
                    && (this.getTitle.equals(that.getTitle()))
                    && (this.getDisplaySpecs.equals(that.getDisplaySpecs()))
                    && (this.isOpen.equals(that.isOpen()))
                    && (this.getOwnerAvatar.equals(that.getOwnerAvatar()))
                    && (this.getStats.equals(that.getStats()))
                    && (this.getCarPhotos.equals(that.getCarPhotos()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Applies xor and then a multiply by 1000003 across the seven fields in declaration order.
        // int overflow wraps as Java defines, so large field hashes never make this throw.
        int h = 1000003;
        h ^= this.getId.hashCode();
        h *= 1000003;
        h ^= this.getTitle.hashCode();
        h *= 1000003;
        h ^= this.getDisplaySpecs.hashCode();
        h *= 1000003;
        h ^= this.isOpen.hashCode();
        h *= 1000003;
        h ^= this.getOwnerAvatar.hashCode();
        h *= 1000003;
        h ^= this.getStats.hashCode();
        h *= 1000003;
        h ^= this.getCarPhotos.hashCode();
        return h;
    }

    /**
     * The casts expect the layout that writeToParcel produces. A parcel in another layout fails
     * with ClassCastException, and a null entry fails with NullPointerException from the
     * constructor. The photo list is rebuilt as a new list by Parcel, so it equals the original
     * without being the same object.
     */
    private AutoParcelGson_MatchCar(Parcel in) {
        this((Long) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Boolean) in.readValue(CL),
                (Avatar) in.readValue(CL),
                (CarStats) in.readValue(CL),
                (List<CarPhotos>) in.readValue(CL));
    }

    /**
     * Passed to readValue so that nested types such as Avatar and CarStats can be resolved when
     * they are read back.
     */
    private static final ClassLoader CL = AutoParcelGson_MatchCar.class.getClassLoader();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(getId);
        dest.writeValue(getTitle);
        dest.writeValue(getDisplaySpecs);
        dest.writeValue(isOpen);
        dest.writeValue(getOwnerAvatar);
        dest.writeValue(getStats);
        // Parcel writes each list element with writeValue too, so every CarPhotos must be a type
        // Parcel can write.
        dest.writeValue(getCarPhotos);
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

}
