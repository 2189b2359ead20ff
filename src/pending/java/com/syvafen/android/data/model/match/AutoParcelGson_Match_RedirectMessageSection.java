/*
 * Carries a code and a localized description for a match redirect message as an immutable value.
 * Gson fills it from the code and localized_description keys, and it can travel through a Parcel.
 * Both fields are required: the constructor throws if either is null, which lets equals, hashCode
 * and toString use them without null checks.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_Match_RedirectMessageSection extends Match.RedirectMessageSection {

    @SerializedName("code")
    private final String code;
    @SerializedName("localized_description")
    private final String localizedDescription;

    AutoParcelGson_Match_RedirectMessageSection(
            String code,
            String localizedDescription) {
        // code is checked first, so when both arguments are null the exception message names only
        // code.
        if (code == null) {
            throw new NullPointerException("Null code");
        }
        this.code = code;
        if (localizedDescription == null) {
            throw new NullPointerException("Null localizedDescription");
        }
        this.localizedDescription = localizedDescription;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getLocalizedDescription() {
        return localizedDescription;
    }

    @Override
    public String toString() {
        return "RedirectMessageSection{"
             + "code=" + code + ", "
             + "localizedDescription=" + localizedDescription
             + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any Match.RedirectMessageSection implementation and compares both strings
        // through its getters, each side by value.
        if (o instanceof Match.RedirectMessageSection) {
            Match.RedirectMessageSection that = (Match.RedirectMessageSection) o;
            return (this.code.equals(that.getCode()))
                 && (this.localizedDescription.equals(that.getLocalizedDescription()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Computes ((1 * 1000003) ^ code.hashCode()) * 1000003 ^ localizedDescription.hashCode()
        // in wrapping int arithmetic, so swapping the two strings generally changes the result.
        int h = 1;
        h *= 1000003;
        h ^= this.code.hashCode();
        h *= 1000003;
        h ^= this.localizedDescription.hashCode();
        return h;
    }

    private static final ClassLoader CL = AutoParcelGson_Match_RedirectMessageSection.class.getClassLoader();

    /**
     * Reads code and then localizedDescription, matching the order writeToParcel uses; a null read
     * back fails in the main constructor just as direct construction would.
     */
    private AutoParcelGson_Match_RedirectMessageSection(Parcel in) {
        this(
        (java.lang.String) in.readValue(CL), (java.lang.String) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(this.code);
        parcel.writeValue(this.localizedDescription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoParcelGson_Match_RedirectMessageSection> CREATOR = new Parcelable.Creator<AutoParcelGson_Match_RedirectMessageSection>() {

        @Override
        public AutoParcelGson_Match_RedirectMessageSection createFromParcel(Parcel parcel) {
            return new AutoParcelGson_Match_RedirectMessageSection(parcel);
        }

        @Override
        public AutoParcelGson_Match_RedirectMessageSection[] newArray(int size) {
            return new AutoParcelGson_Match_RedirectMessageSection[size];
        }

    };

}
