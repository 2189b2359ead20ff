/*
 * Immutable wrapper around one required MatchUser, which Gson reads from the user key and which
 * can be parcelled through CREATOR. Every method works on that single user object, so two owner
 * sections are equal exactly when their users are equal.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_MatchDriver_OwnerSection extends MatchDriver.OwnerSection {
    public static final Parcelable.Creator<AutoParcelGson_MatchDriver_OwnerSection> CREATOR = new Parcelable.Creator<AutoParcelGson_MatchDriver_OwnerSection>() {
        @Override
        public AutoParcelGson_MatchDriver_OwnerSection createFromParcel(Parcel source) {
            return new AutoParcelGson_MatchDriver_OwnerSection(source);
        }

        @Override
        public AutoParcelGson_MatchDriver_OwnerSection[] newArray(int size) {
            return new AutoParcelGson_MatchDriver_OwnerSection[size];
        }
    };

    @SerializedName("user")
    private final MatchUser user;

    /**
     * The user must be non-null, because equals and hashCode dereference it without checks.
     */
    AutoParcelGson_MatchDriver_OwnerSection(MatchUser user) {
        if (user == null) {
            throw new NullPointerException("Null user");
        }
        this.user = user;
    }

    @Override
    public MatchUser getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "OwnerSection{"
                + "user=" + user
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any MatchDriver.OwnerSection and compares users through its getter.
        if (o instanceof MatchDriver.OwnerSection) {
            MatchDriver.OwnerSection that = (MatchDriver.OwnerSection) o;
            return (this.user.equals(that.getUser()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With one field, the hash is 1000003 xor the user's hash; a user whose hash is 0 gives
        // 1000003.
        int h = 1000003;
        h ^= this.user.hashCode();
        return h;
    }

    private AutoParcelGson_MatchDriver_OwnerSection(Parcel in) {
        // Rebuilds the user through readValue with CL; a null entry is rejected by the constructor
        // above.
        this((MatchUser) in.readValue(CL));
    }

    private static final ClassLoader CL = AutoParcelGson_MatchDriver_OwnerSection.class.getClassLoader();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(user);
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

}
