/*
 * Holds the thumbnail url of a user in a match, filled by Gson through the empty constructor and
 * parceled as a single string that the Parcel constructor reads back.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A user's picture in a match, as a thumbnail. */
public class Avatar implements Parcelable {

    @SerializedName("thumb_url")
    public String thumbUrl;

    public Avatar() {
    }

    /**
     * A null thumbUrl written by writeToParcel reads back as null.
     */
    protected Avatar(Parcel in) {
        thumbUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static field Parcel looks up to rebuild an Avatar.
     */
    public static final Creator<Avatar> CREATOR = new Creator<Avatar>() {
        @Override
        public Avatar createFromParcel(Parcel source) {
            return new Avatar(source);
        }

        @Override
        public Avatar[] newArray(int size) {
            return new Avatar[size];
        }
    };
}
