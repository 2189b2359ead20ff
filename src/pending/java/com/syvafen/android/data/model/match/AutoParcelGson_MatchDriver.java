/*
 * Immutable match record that bundles an optional redirect target, an optional redirect message
 * and an optional messages section with required details, owner and confirmation sections. Gson
 * fills the six fields from the annotated JSON keys. Parceling writes each section as a nested
 * value, so each section type must itself be writable by Parcel. The split between optional and
 * required fields runs through every method: the constructor checks only the last three, and
 * equals and hashCode guard only the first three against null.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_MatchDriver extends MatchDriver {
    public static final Parcelable.Creator<AutoParcelGson_MatchDriver> CREATOR = new Parcelable.Creator<AutoParcelGson_MatchDriver>() {
        @Override
        public AutoParcelGson_MatchDriver createFromParcel(Parcel source) {
            return new AutoParcelGson_MatchDriver(source);
        }

        @Override
        public AutoParcelGson_MatchDriver[] newArray(int size) {
            return new AutoParcelGson_MatchDriver[size];
        }
    };

    @SerializedName("redirect_to")
    private final String redirectTo;
    /**
     * Stored under the JSON key message, which differs from the field name.
     */
    @SerializedName("message")
    private final Match.RedirectMessageSection redirectMessageSection;
    @SerializedName("messages_section")
    private final MatchMessagesSection messagesSection;
    @SerializedName("details_section")
    private final MatchDetailsSection detailsSection;
    @SerializedName("owner_section")
    private final OwnerSection ownerSection;
    @SerializedName("confirmation_section")
    private final ConfirmationSection confirmationSection;

    /**
     * Null is accepted for the first three arguments. The last three must be present and are
     * checked in the order detailsSection, ownerSection, confirmationSection, so the exception
     * names the first one missing.
     */
    AutoParcelGson_MatchDriver(String redirectTo, Match.RedirectMessageSection redirectMessageSection, MatchMessagesSection messagesSection, MatchDetailsSection detailsSection, OwnerSection ownerSection, ConfirmationSection confirmationSection) {
        this.redirectTo = redirectTo;
        this.redirectMessageSection = redirectMessageSection;
        this.messagesSection = messagesSection;
        if (detailsSection == null) {
            throw new NullPointerException("Null detailsSection");
        }
        this.detailsSection = detailsSection;
        if (ownerSection == null) {
            throw new NullPointerException("Null ownerSection");
        }
        this.ownerSection = ownerSection;
        if (confirmationSection == null) {
            throw new NullPointerException("Null confirmationSection");
        }
        this.confirmationSection = confirmationSection;
    }

    @Override
    public String getRedirectTo() {
        return redirectTo;
    }

    @Override
    public Match.RedirectMessageSection getRedirectMessageSection() {
        return redirectMessageSection;
    }

    @Override
    public MatchMessagesSection getMessagesSection() {
        return messagesSection;
    }

    @Override
    public MatchDetailsSection getDetailsSection() {
        return detailsSection;
    }

    @Override
    public OwnerSection getOwnerSection() {
        return ownerSection;
    }

    @Override
    public ConfirmationSection getConfirmationSection() {
        return confirmationSection;
    }

    @Override
    public String toString() {
        return "MatchDriver{"
                + "redirectTo=" + redirectTo + ", "
                + "redirectMessageSection=" + redirectMessageSection + ", "
                + "messagesSection=" + messagesSection + ", "
                + "detailsSection=" + detailsSection + ", "
                + "ownerSection=" + ownerSection + ", "
                + "confirmationSection=" + confirmationSection
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any MatchDriver and compares through its getters; a null argument gives false.
        if (o instanceof MatchDriver) {
            MatchDriver that = (MatchDriver) o;
            // Optional fields compare null-safely, so two instances that both lack a redirect are
            // equal on that field. Required fields call equals directly.
            return (this.redirectTo == null ? that.getRedirectTo() == null : this.redirectTo.equals(that.getRedirectTo()))
                    && (this.redirectMessageSection == null ? that.getRedirectMessageSection() == null : this.redirectMessageSection.equals(that.getRedirectMessageSection()))
                    && (this.messagesSection == null ? that.getMessagesSection() == null : this.messagesSection.equals(that.getMessagesSection()))
                    && (this.detailsSection.equals(that.getDetailsSection()))
                    && (this.ownerSection.equals(that.getOwnerSection()))
                    && (this.confirmationSection.equals(that.getConfirmationSection()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        // A null optional field adds 0, and the following multiply still runs, so a null in one
        // slot is not confused with a null in another.
        h ^= (redirectTo == null) ? 0 : this.redirectTo.hashCode();
        h *= 1000003;
        h ^= (redirectMessageSection == null) ? 0 : this.redirectMessageSection.hashCode();
        h *= 1000003;
        h ^= (messagesSection == null) ? 0 : this.messagesSection.hashCode();
        h *= 1000003;
        h ^= this.detailsSection.hashCode();
        h *= 1000003;
        h ^= this.ownerSection.hashCode();
        h *= 1000003;
        h ^= this.confirmationSection.hashCode();
        return h;
    }

    /**
     * Sections are read back in write order, and each nested section is rebuilt through its own
     * creator, resolved with CL. A null in any of the last three slots throws from the
     * constructor.
     */
    private AutoParcelGson_MatchDriver(Parcel in) {
        this((String) in.readValue(CL),
                (Match.RedirectMessageSection) in.readValue(CL),
                (MatchMessagesSection) in.readValue(CL),
                (MatchDetailsSection) in.readValue(CL),
                (OwnerSection) in.readValue(CL),
                (ConfirmationSection) in.readValue(CL));
    }

    /**
     * Lets readValue find this package's nested section classes when it rebuilds them.
     */
    private static final ClassLoader CL = AutoParcelGson_MatchDriver.class.getClassLoader();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout and must match the reads in the Parcel
        // constructor.
        dest.writeValue(redirectTo);
        dest.writeValue(redirectMessageSection);
        dest.writeValue(messagesSection);
        dest.writeValue(detailsSection);
        dest.writeValue(ownerSection);
        dest.writeValue(confirmationSection);
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

}
