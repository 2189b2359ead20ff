/*
 * Holds one matched user's profile as an immutable value that Gson fills from JSON by the keys in
 * the @SerializedName annotations, and that Android can pass through a Parcel. The public
 * constructor rejects a null fullName or stats and accepts null for every other reference field.
 * equals, hashCode and toString follow that split by null-checking only the optional fields.
 * writeToParcel and the Parcel constructor must handle the ten fields in the same order, because a
 * Parcel carries no field names. CREATOR is the entry point Android uses to rebuild an instance
 * from that stream.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.UserStats;
import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_MatchUser extends MatchUser {

    @SerializedName("id")
    private final long id;
    @SerializedName("full_name")
    private final String fullName;
    @SerializedName("avatar")
    private final MatchUser.Avatar avatar;
    @SerializedName("display_age")
    private final String displayAge;
    @SerializedName("display_license_first_issue_date")
    private final String displayLicenseFirstIssueDate;
    @SerializedName("display_license_country")
    private final String displayLicenseCountry;
    @SerializedName("display_created_at")
    private final String displayCreatedAt;
    @SerializedName("about_me")
    private final String aboutMe;
    @SerializedName("display_phone_number")
    private final String displayPhoneNumber;
    /**
     * Required like fullName, so its own equals and hashCode are called below without a null
     * check.
     */
    @SerializedName("user_stats")
    private final UserStats stats;

    /**
     * Checks fullName and stats before storing them, so a null in either fails here with a
     * NullPointerException that names the field; id is a primitive and needs no check.
     */
    AutoParcelGson_MatchUser(
            long id,
            String fullName,
            MatchUser.Avatar avatar,
            String displayAge,
            String displayLicenseFirstIssueDate,
            String displayLicenseCountry,
            String displayCreatedAt,
            String aboutMe,
            String displayPhoneNumber,
            UserStats stats) {
        this.id = id;
        if (fullName == null) {
            throw new NullPointerException("Null fullName");
        }
        this.fullName = fullName;
        this.avatar = avatar;
        this.displayAge = displayAge;
        this.displayLicenseFirstIssueDate = displayLicenseFirstIssueDate;
        this.displayLicenseCountry = displayLicenseCountry;
        this.displayCreatedAt = displayCreatedAt;
        this.aboutMe = aboutMe;
        this.displayPhoneNumber = displayPhoneNumber;
        if (stats == null) {
            throw new NullPointerException("Null stats");
        }
        this.stats = stats;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public MatchUser.Avatar getAvatar() {
        return avatar;
    }

    @Override
    public String getDisplayAge() {
        return displayAge;
    }

    @Override
    public String getDisplayLicenseFirstIssueDate() {
        return displayLicenseFirstIssueDate;
    }

    @Override
    public String getDisplayLicenseCountry() {
        return displayLicenseCountry;
    }

    @Override
    public String getDisplayCreatedAt() {
        return displayCreatedAt;
    }

    @Override
    public String getAboutMe() {
        return aboutMe;
    }

    @Override
    public String getDisplayPhoneNumber() {
        return displayPhoneNumber;
    }

    @Override
    public UserStats getStats() {
        return stats;
    }

    @Override
    public String toString() {
        return "MatchUser{"
             + "id=" + id + ", "
             + "fullName=" + fullName + ", "
             + "avatar=" + avatar + ", "
             + "displayAge=" + displayAge + ", "
             + "displayLicenseFirstIssueDate=" + displayLicenseFirstIssueDate + ", "
             + "displayLicenseCountry=" + displayLicenseCountry + ", "
             + "displayCreatedAt=" + displayCreatedAt + ", "
             + "aboutMe=" + aboutMe + ", "
             + "displayPhoneNumber=" + displayPhoneNumber + ", "
             + "stats=" + stats
             + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any MatchUser, not only this class, and reads the other side through its
        // getters, so it can equal another MatchUser implementation holding the same values.
        if (o instanceof MatchUser) {
            MatchUser that = (MatchUser) o;
            // Optional fields count as equal when both are null; fullName and stats are compared
            // directly because the constructor guarantees they are set.
            return (this.id == that.getId())
                 && (this.fullName.equals(that.getFullName()))
                 && ((this.avatar == null) ? (that.getAvatar() == null) : this.avatar.equals(that.getAvatar()))
                 && ((this.displayAge == null) ? (that.getDisplayAge() == null) : this.displayAge.equals(that.getDisplayAge()))
                 && ((this.displayLicenseFirstIssueDate == null) ? (that.getDisplayLicenseFirstIssueDate() == null) : this.displayLicenseFirstIssueDate.equals(that.getDisplayLicenseFirstIssueDate()))
                 && ((this.displayLicenseCountry == null) ? (that.getDisplayLicenseCountry() == null) : this.displayLicenseCountry.equals(that.getDisplayLicenseCountry()))
                 && ((this.displayCreatedAt == null) ? (that.getDisplayCreatedAt() == null) : this.displayCreatedAt.equals(that.getDisplayCreatedAt()))
                 && ((this.aboutMe == null) ? (that.getAboutMe() == null) : this.aboutMe.equals(that.getAboutMe()))
                 && ((this.displayPhoneNumber == null) ? (that.getDisplayPhoneNumber() == null) : this.displayPhoneNumber.equals(that.getDisplayPhoneNumber()))
                 && this.stats.equals(that.getStats());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field into h in declaration order as h = h * 1000003 ^ fieldHash, with int
        // overflow wrapping and a null optional field contributing 0.
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves: id 4294967297
        // (0x100000001) gives 1 ^ 0x100000001 = 0x100000000, which casts to 0, the same as id 0.
        h ^= (int) ((this.id >>> 32) ^ this.id);
        h *= 1000003;
        h ^= this.fullName.hashCode();
        h *= 1000003;
        h ^= (this.avatar == null) ? 0 : this.avatar.hashCode();
        h *= 1000003;
        h ^= (this.displayAge == null) ? 0 : this.displayAge.hashCode();
        h *= 1000003;
        h ^= (this.displayLicenseFirstIssueDate == null) ? 0 : this.displayLicenseFirstIssueDate.hashCode();
        h *= 1000003;
        h ^= (this.displayLicenseCountry == null) ? 0 : this.displayLicenseCountry.hashCode();
        h *= 1000003;
        h ^= (this.displayCreatedAt == null) ? 0 : this.displayCreatedAt.hashCode();
        h *= 1000003;
        h ^= (this.aboutMe == null) ? 0 : this.aboutMe.hashCode();
        h *= 1000003;
        h ^= (this.displayPhoneNumber == null) ? 0 : this.displayPhoneNumber.hashCode();
        h *= 1000003;
        h ^= this.stats.hashCode();
        return h;
    }

    /**
     * Class loader handed to readValue so that the Avatar and UserStats values, written as
     * Parcelables, can be resolved to their classes when read back.
     */
    private static final ClassLoader CL = AutoParcelGson_MatchUser.class.getClassLoader();

    /**
     * Reads the ten values in exactly the order writeToParcel wrote them and routes them through
     * the public constructor, so the null checks on fullName and stats also apply to Parcel data;
     * id arrives as a boxed Long and is unboxed into the long parameter.
     */
    private AutoParcelGson_MatchUser(Parcel in) {
        this(
        (java.lang.Long) in.readValue(CL), (java.lang.String) in.readValue(CL), (com.syvafen.android.data.model.match.MatchUser.Avatar) in.readValue(CL), (java.lang.String) in.readValue(CL),
        (java.lang.String) in.readValue(CL), (java.lang.String) in.readValue(CL), (java.lang.String) in.readValue(CL), (java.lang.String) in.readValue(CL), (java.lang.String) in.readValue(CL),
        (com.syvafen.android.data.model.UserStats) in.readValue(CL));
    }

    /**
     * writeValue tags each value with its type so readValue can restore it, and the flags argument
     * is not used. Adding, removing or reordering a field here needs the same change in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(this.id);
        parcel.writeValue(this.fullName);
        parcel.writeValue(this.avatar);
        parcel.writeValue(this.displayAge);
        parcel.writeValue(this.displayLicenseFirstIssueDate);
        parcel.writeValue(this.displayLicenseCountry);
        parcel.writeValue(this.displayCreatedAt);
        parcel.writeValue(this.aboutMe);
        parcel.writeValue(this.displayPhoneNumber);
        parcel.writeValue(this.stats);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this public static field to rebuild instances: createFromParcel delegates to
     * the private Parcel constructor, and newArray only allocates an empty array of the requested
     * size.
     */
    public static final Parcelable.Creator<AutoParcelGson_MatchUser> CREATOR = new Parcelable.Creator<AutoParcelGson_MatchUser>() {

        @Override
        public AutoParcelGson_MatchUser createFromParcel(Parcel parcel) {
            return new AutoParcelGson_MatchUser(parcel);
        }

        @Override
        public AutoParcelGson_MatchUser[] newArray(int size) {
            return new AutoParcelGson_MatchUser[size];
        }

    };

}
