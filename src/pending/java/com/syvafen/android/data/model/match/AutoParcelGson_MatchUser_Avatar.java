/*
 * Holds an avatar's thumbnail URL as an immutable value that Gson reads from the thumb_url key and
 * that can travel through a Parcel. The single field may be null, so equals and hashCode guard it.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_MatchUser_Avatar extends MatchUser.Avatar {

    @SerializedName("thumb_url")
    private final String thumbUrl;

    AutoParcelGson_MatchUser_Avatar(
            String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public String toString() {
        return "Avatar{"
             + "thumbUrl=" + thumbUrl
             + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any MatchUser.Avatar through its getter and treats two null URLs as
        // equal.
        if (o instanceof MatchUser.Avatar) {
            MatchUser.Avatar that = (MatchUser.Avatar) o;
            return ((this.thumbUrl == null) ? (that.getThumbUrl() == null) : this.thumbUrl.equals(that.getThumbUrl()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With a null URL the result is 1 * 1000003 ^ 0 = 1000003; otherwise the string's hash is
        // XOR-ed in after the multiply.
        int h = 1;
        h *= 1000003;
        h ^= (this.thumbUrl == null) ? 0 : this.thumbUrl.hashCode();
        return h;
    }

    private static final ClassLoader CL = AutoParcelGson_MatchUser_Avatar.class.getClassLoader();

    /**
     * Reads the one value that writeToParcel wrote and hands it to the main constructor, which
     * accepts null.
     */
    private AutoParcelGson_MatchUser_Avatar(Parcel in) {
        this(
        (java.lang.String) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(this.thumbUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoParcelGson_MatchUser_Avatar> CREATOR = new Parcelable.Creator<AutoParcelGson_MatchUser_Avatar>() {

        @Override
        public AutoParcelGson_MatchUser_Avatar createFromParcel(Parcel parcel) {
            return new AutoParcelGson_MatchUser_Avatar(parcel);
        }

        @Override
        public AutoParcelGson_MatchUser_Avatar[] newArray(int size) {
            return new AutoParcelGson_MatchUser_Avatar[size];
        }

    };

}
