/*
 * Immutable value holding a car's id, title, rating count and review items. It is read from JSON
 * through the SerializedName keys and passed between Android components as a Parcelable.
 * Construction rejects a null title or review list, so equals, hashCode and toString use those
 * fields without null checks. Writing to and reading from a Parcel both go field by field in one
 * fixed order.
 */
package com.syvafen.android.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.generic.GenericItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

final class AutoParcelGson_CarReviews extends CarReviews {

    /**
     * Class loader handed to readValue so the boxed values and the review list can be rebuilt from
     * the parcel.
     */
    private static final ClassLoader CL = AutoParcelGson_CarReviews.class.getClassLoader();

    @SerializedName("car_id")
    private final long id;

    @SerializedName("car_title")
    private final String carTitle;

    @SerializedName("ratings_count")
    private final int ratingsCount;

    @SerializedName("reviews")
    private final List<GenericItem> reviews;

    AutoParcelGson_CarReviews(
            long id,
            String carTitle,
            int ratingsCount,
            List<GenericItem> reviews) {
        this.id = id;
        if (carTitle == null) {
            throw new NullPointerException("Null carTitle");
        }
        this.carTitle = carTitle;
        this.ratingsCount = ratingsCount;
        if (reviews == null) {
            throw new NullPointerException("Null reviews");
        }
        this.reviews = reviews;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getCarTitle() {
        return carTitle;
    }

    @Override
    public int getRatingsCount() {
        return ratingsCount;
    }

    @Override
    public List<GenericItem> getReviews() {
        return reviews;
    }

    @Override
    public String toString() {
        return "CarReviews{"
                + "id=" + id
                + ", carTitle=" + carTitle
                + ", ratingsCount=" + ratingsCount
                + ", reviews=" + reviews
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any CarReviews instance qualifies, and it is compared through its getters rather than
        // its fields.
        if (o instanceof CarReviews) {
            CarReviews that = (CarReviews) o;
            return (this.id == that.getId())
                    && (this.carTitle.equals(that.getCarTitle()))
                    && (this.ratingsCount == that.getRatingsCount())
                    && (this.reviews.equals(that.getReviews()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and then xoring in the field's hash, so
        // the order of the fields changes the result.
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit id into 32 bits by xoring its two halves: id 0x100000002 gives
        // 0x100000003, which casts to 3.
        h ^= (int) (id ^ (id >>> 32));
        h *= 1000003;
        h ^= carTitle.hashCode();
        h *= 1000003;
        h ^= ratingsCount;
        h *= 1000003;
        h ^= reviews.hashCode();
        return h;
    }

    public static final Parcelable.Creator<AutoParcelGson_CarReviews> CREATOR =
            new Parcelable.Creator<AutoParcelGson_CarReviews>() {

                @Override
                public AutoParcelGson_CarReviews createFromParcel(Parcel in) {
                    return new AutoParcelGson_CarReviews(in);
                }

                @Override
                public AutoParcelGson_CarReviews[] newArray(int size) {
                    return new AutoParcelGson_CarReviews[size];
                }
            };

    private AutoParcelGson_CarReviews(Parcel in) {
        // Reads in the same order that writeToParcel writes. writeValue boxed the primitives, so
        // they come back as Long and Integer and are unboxed here.
        this(
                ((Long) in.readValue(CL)).longValue(),
                (String) in.readValue(CL),
                ((Integer) in.readValue(CL)).intValue(),
                (List<GenericItem>) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(carTitle);
        dest.writeValue(ratingsCount);
        dest.writeValue(reviews);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
