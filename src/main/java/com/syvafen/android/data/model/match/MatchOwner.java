/*
 * Holds the owner's view of a match, filled by Gson from the driver_section, answer_section and
 * state_section keys and moved through a Parcel. The three nested sections hold plain strings or a
 * MatchUser, and each one parcels itself. This class writes them after the fields of Match and
 * reads them back in the same order. Nothing here ties the answer section to the state section:
 * both are read as they come, and either may be null.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A match seen by the owner of the car asked for: the driver who asks, the answer to give
 * (accept, or refuse on the refusal page) while the request is open, and the state once answered
 * (with the page to retract the answer, when it can still be retracted).
 */
public class MatchOwner extends Match {

    @SerializedName("driver_section")
    public DriverSection driverSection;

    @SerializedName("answer_section")
    public AnswerSection answerSection;

    @SerializedName("state_section")
    public StateSection stateSection;

    public MatchOwner() {
    }

    /**
     * This mirrors writeToParcel: the parent's fields first, then the driver, answer and state
     * sections. A new section must be added at the same place in both methods, or every later read
     * gets the wrong bytes.
     */
    protected MatchOwner(Parcel in) {
        super(in);
        // One loader serves all three reads because the section classes are nested in this class.
        ClassLoader loader = MatchOwner.class.getClassLoader();
        driverSection = in.readParcelable(loader);
        answerSection = in.readParcelable(loader);
        stateSection = in.readParcelable(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(driverSection, flags);
        dest.writeParcelable(answerSection, flags);
        dest.writeParcelable(stateSection, flags);
    }

    /**
     * Rebuilds a MatchOwner through the protected constructor. Android finds this field by its
     * name, CREATOR.
     */
    public static final Creator<MatchOwner> CREATOR = new Creator<MatchOwner>() {
        @Override
        public MatchOwner createFromParcel(Parcel source) {
            return new MatchOwner(source);
        }

        @Override
        public MatchOwner[] newArray(int size) {
            return new MatchOwner[size];
        }
    };

    /** The driver who asks for the car, as the owner sees them. */
    public static class DriverSection implements Parcelable {

        @SerializedName("user")
        public MatchUser user;

        public DriverSection() {
        }

        /**
         * A user written as null by writeToParcel reads back as null, so the owner's screen may
         * get a section with no user.
         */
        protected DriverSection(Parcel in) {
            user = in.readParcelable(MatchUser.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(user, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DriverSection> CREATOR = new Creator<DriverSection>() {
            @Override
            public DriverSection createFromParcel(Parcel source) {
                return new DriverSection(source);
            }

            @Override
            public DriverSection[] newArray(int size) {
                return new DriverSection[size];
            }
        };
    }

    /** The open request: what to tell the owner, and the url that accepts it. */
    public static class AnswerSection implements Parcelable {

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("accept_url")
        public String acceptUrl;

        public AnswerSection() {
        }

        /**
         * The three strings come back in the order writeToParcel wrote them. All three are
         * strings, so swapping two lines in only one of the methods would give no error; it would
         * silently show the title as the description.
         */
        protected AnswerSection(Parcel in) {
            title = in.readString();
            description = in.readString();
            acceptUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(acceptUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AnswerSection> CREATOR = new Creator<AnswerSection>() {
            @Override
            public AnswerSection createFromParcel(Parcel source) {
                return new AnswerSection(source);
            }

            @Override
            public AnswerSection[] newArray(int size) {
                return new AnswerSection[size];
            }
        };
    }

    /** The answered request: its state, and the page that retracts the answer (none when it can't be). */
    public static class StateSection implements Parcelable {

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("retract_url")
        public String retractUrl;

        public StateSection() {
        }

        /**
         * These reads follow the same fixed order as writeToParcel. A null retractUrl, which the
         * class comment reserves for an answer that can't be retracted, stays null through the
         * Parcel.
         */
        protected StateSection(Parcel in) {
            title = in.readString();
            description = in.readString();
            retractUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(retractUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds a StateSection from a Parcel through its protected constructor.
         */
        public static final Creator<StateSection> CREATOR = new Creator<StateSection>() {
            @Override
            public StateSection createFromParcel(Parcel source) {
                return new StateSection(source);
            }

            @Override
            public StateSection[] newArray(int size) {
                return new StateSection[size];
            }
        };
    }
}
