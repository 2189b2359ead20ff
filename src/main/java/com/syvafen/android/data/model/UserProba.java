/*
 * Holds a banner's title, detail text and icon as read from JSON by Gson, and passes them between
 * Android components by writing and reading the three values as strings in one fixed order.
 */
package com.syvafen.android.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserProba implements Parcelable {

    @SerializedName("title")
    public String title;

    @SerializedName("detail_text")
    public String details;

    @SerializedName("icon")
    public BannerIcon icon;

    protected UserProba(Parcel in) {
        title = in.readString();
        details = in.readString();
        icon = BannerIcon.get(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(details);
        // The icon goes into the parcel as its string value, or as null when there is no icon. The
        // constructor turns that third string back into a BannerIcon through BannerIcon.get, so
        // the position and meaning of this string must match on both sides.
        dest.writeString(icon != null ? icon.getValue() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserProba> CREATOR = new Creator<UserProba>() {
        @Override
        public UserProba createFromParcel(Parcel in) {
            return new UserProba(in);
        }

        @Override
        public UserProba[] newArray(int size) {
            return new UserProba[size];
        }
    };
}
