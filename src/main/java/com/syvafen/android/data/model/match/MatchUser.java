/*
 * Holds the other party's profile in a match, filled by Gson and moved through a Parcel field by
 * field. Most values are strings. Only id is numeric, while avatar and stats are nested
 * Parcelables written with their class names.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.UserStats;
import com.google.gson.annotations.SerializedName;

/** The other side of a match as shown on the match page: who they are, how to reach them and their ratings. */
public class MatchUser implements Parcelable {

    /**
     * This is a primitive long, so a response without id leaves it at 0 rather than null.
     */
    @SerializedName("id")
    public long id;

    @SerializedName("full_name")
    public String fullName;

    @SerializedName("avatar")
    public Avatar avatar;

    @SerializedName("display_age")
    public String displayAge;

    @SerializedName("display_license_first_issue_date")
    public String displayLicenseFirstIssueDate;

    @SerializedName("display_license_country")
    public String displayLicenseCountry;

    @SerializedName("display_created_at")
    public String displayCreatedAt;

    @SerializedName("about_me")
    public String aboutMe;

    @SerializedName("display_phone_number")
    public String displayPhoneNumber;

    @SerializedName("user_stats")
    public UserStats stats;

    public MatchUser() {
    }

    /**
     * This reads in exactly the order writeToParcel writes: id, name, avatar, six strings, then
     * stats. Seven of the ten values are strings, so a step moved in only one method would shift
     * text into the wrong field without any error.
     */
    protected MatchUser(Parcel in) {
        // One loader serves both nested reads, avatar and stats.
        ClassLoader loader = MatchUser.class.getClassLoader();
        id = in.readLong();
        fullName = in.readString();
        avatar = in.readParcelable(loader);
        displayAge = in.readString();
        displayLicenseFirstIssueDate = in.readString();
        displayLicenseCountry = in.readString();
        displayCreatedAt = in.readString();
        aboutMe = in.readString();
        displayPhoneNumber = in.readString();
        stats = in.readParcelable(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(fullName);
        // writeParcelable records the class name before the data, so avatar may be null and still
        // round-trips.
        dest.writeParcelable(avatar, flags);
        dest.writeString(displayAge);
        dest.writeString(displayLicenseFirstIssueDate);
        dest.writeString(displayLicenseCountry);
        dest.writeString(displayCreatedAt);
        dest.writeString(aboutMe);
        dest.writeString(displayPhoneNumber);
        dest.writeParcelable(stats, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MatchUser> CREATOR = new Creator<MatchUser>() {
        @Override
        public MatchUser createFromParcel(Parcel source) {
            return new MatchUser(source);
        }

        @Override
        public MatchUser[] newArray(int size) {
            return new MatchUser[size];
        }
    };
}
