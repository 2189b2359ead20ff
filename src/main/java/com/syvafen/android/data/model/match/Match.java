package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A booking request (match) as one side of it sees it: the rental asked for and the car
 * (detailsSection), the latest messages, or where to go instead (redirectTo, with the message that
 * explains why). MatchDriver and MatchOwner are the two sides.
 */
public abstract class Match implements Parcelable {

    @SerializedName("redirect_to")
    public String redirectTo;

    @SerializedName("message")
    public RedirectMessageSection redirectMessageSection;

    @SerializedName("messages_section")
    public MatchMessagesSection messagesSection;

    @SerializedName("details_section")
    public MatchDetailsSection detailsSection;

    protected Match() {
    }

    protected Match(Parcel in) {
        ClassLoader loader = Match.class.getClassLoader();
        redirectTo = in.readString();
        redirectMessageSection = in.readParcelable(loader);
        messagesSection = in.readParcelable(loader);
        detailsSection = in.readParcelable(loader);
    }

    public MatchDetailsSection getDetailsSection() {
        return detailsSection;
    }

    public MatchMessagesSection getMessagesSection() {
        return messagesSection;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redirectTo);
        dest.writeParcelable(redirectMessageSection, flags);
        dest.writeParcelable(messagesSection, flags);
        dest.writeParcelable(detailsSection, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Why the match can't be shown here (its code) and the text to show before redirecting. */
    public static class RedirectMessageSection implements Parcelable {

        @SerializedName("code")
        public String code;

        @SerializedName("localized_description")
        public String localizedDescription;

        public RedirectMessageSection() {
        }

        protected RedirectMessageSection(Parcel in) {
            code = in.readString();
            localizedDescription = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(localizedDescription);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RedirectMessageSection> CREATOR = new Creator<RedirectMessageSection>() {
            @Override
            public RedirectMessageSection createFromParcel(Parcel source) {
                return new RedirectMessageSection(source);
            }

            @Override
            public RedirectMessageSection[] newArray(int size) {
                return new RedirectMessageSection[size];
            }
        };
    }
}
