/*
 * Holds the driver's view of a match, filled by Gson from the owner_section and
 * confirmation_section keys and moved between Android components through a Parcel. This class adds
 * two nested sections to what Match holds. Each section is itself Parcelable and is written with
 * its class name, so either one may be null on both sides. Writing and reading must follow the
 * same order: the parent's fields first, then the owner section, then the confirmation section.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A match seen by the driver who asked: the owner and, once accepted, the booking to confirm. */
public class MatchDriver extends Match {

    /**
     * When the response has no owner_section this stays null. writeParcelable and readParcelable
     * carry a null through the Parcel unchanged.
     */
    @SerializedName("owner_section")
    public OwnerSection ownerSection;

    /**
     * This may be null in the same way, and it then comes back null after parcelling.
     */
    @SerializedName("confirmation_section")
    public ConfirmationSection confirmationSection;

    public MatchDriver() {
    }

    /**
     * The parent's fields are read first through super(in), so this constructor must mirror
     * writeToParcel exactly. Reading the two sections in the other order would hand the owner's
     * bytes to the confirmation section's creator.
     */
    protected MatchDriver(Parcel in) {
        super(in);
        // Both section classes are nested in this class, so this class's loader can find their
        // CREATOR fields by name.
        ClassLoader loader = MatchDriver.class.getClassLoader();
        ownerSection = in.readParcelable(loader);
        confirmationSection = in.readParcelable(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(ownerSection, flags);
        dest.writeParcelable(confirmationSection, flags);
    }

    /**
     * Android looks this field up by name when it rebuilds a MatchDriver from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<MatchDriver> CREATOR = new Creator<MatchDriver>() {
        @Override
        public MatchDriver createFromParcel(Parcel source) {
            return new MatchDriver(source);
        }

        @Override
        public MatchDriver[] newArray(int size) {
            return new MatchDriver[size];
        }
    };

    /** The car's owner as the driver sees them. */
    public static class OwnerSection implements Parcelable {

        @SerializedName("user")
        public MatchUser user;

        public OwnerSection() {
        }

        protected OwnerSection(Parcel in) {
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

        public static final Creator<OwnerSection> CREATOR = new Creator<OwnerSection>() {
            @Override
            public OwnerSection createFromParcel(Parcel source) {
                return new OwnerSection(source);
            }

            @Override
            public OwnerSection[] newArray(int size) {
                return new OwnerSection[size];
            }
        };
    }

    /** The order the accepted match became, and the page where the driver confirms (pays) it. */
    public static class ConfirmationSection implements Parcelable {

        @SerializedName("order_id")
        public long orderId;

        @SerializedName("confirm_url")
        public String confirmUrl;

        public ConfirmationSection() {
        }

        protected ConfirmationSection(Parcel in) {
            orderId = in.readLong();
            confirmUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(orderId);
            dest.writeString(confirmUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ConfirmationSection> CREATOR = new Creator<ConfirmationSection>() {
            @Override
            public ConfirmationSection createFromParcel(Parcel source) {
                return new ConfirmationSection(source);
            }

            @Override
            public ConfirmationSection[] newArray(int size) {
                return new ConfirmationSection[size];
            }
        };
    }
}
