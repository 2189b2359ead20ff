/*
 * Holds a user profile that Gson fills from JSON keys named in @SerializedName, and lets the
 * profile travel between Android components as a Parcelable. Helper methods derive a full name,
 * finished-rental totals and rating presence from the name fields and the nested userStats.
 * Another helper compares this user with another to decide whether identity or license edits
 * require new vetting. writeToParcel and Creator.createFromParcel must handle the fields in
 * exactly the same order with the same null-flag scheme, so adding, removing or reordering a
 * constructor parameter means changing both. CREATOR publishes the Creator where the Android
 * framework looks for it.
 */
package com.syvafen.android.data.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.syvafen.android.data.model.common.Item
import com.syvafen.android.data.model.generic.GenericItem
import com.syvafen.android.data.model.profileverification.ProfileVerificationType
import com.syvafen.android.model.user.CarReviews
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.Locale

/**
 * Every property is nullable with a null default except userStats, which is non-null and starts as
 * an empty UserStats(), so the stats helpers below never need a null check on it.
 */
data class User(
    @SerializedName("id")
    var id: Long? = null,

    @SerializedName("first_name")
    var firstName: String? = null,

    @SerializedName("last_name")
    var lastName: String? = null,

    @SerializedName("public_name")
    val publicName: String? = null,

    @SerializedName("display_name")
    var displayName: String? = null,

    @SerializedName("email")
    @JvmField val email: String? = null,

    @SerializedName("locale")
    var locale: Locale? = null,

    @SerializedName("phone_country")
    var phoneCountry: String? = null,

    @SerializedName("phone_number_national")
    var phoneNumberNational: String? = null,

    @SerializedName("secondary_phone_number_allowed")
    val secondaryPhoneNumberAllowed: Boolean? = null,

    @SerializedName("secondary_phone_country")
    var secondaryPhoneCountry: String? = null,

    @SerializedName("secondary_phone_number_national")
    var secondaryPhoneNumberNational: String? = null,

    @SerializedName("address_line1")
    var addressLine1: String? = null,

    @SerializedName("address_line2")
    var addressLine2: String? = null,

    @SerializedName("city")
    var city: String? = null,

    @SerializedName("postal_code")
    var postalCode: String? = null,

    @SerializedName("country")
    var country: String? = null,

    @SerializedName("subdivision")
    var subdivision: String? = null,

    @SerializedName("about_me")
    var aboutMe: String? = null,

    @SerializedName("license_number")
    var licenseNumber: String? = null,

    @SerializedName("license_first_issue_date")
    var licenseReleaseDate: Date? = null,

    @SerializedName("license_country")
    var licenseCountry: String? = null,

    @SerializedName("license_subdivision")
    var licenseSubdivision: String? = null,

    @SerializedName("birth_date")
    var birthDate: Date? = null,

    @SerializedName("birth_place")
    var birthPlace: String? = null,

    @SerializedName("created_at")
    val createdAt: Date? = null,

    @SerializedName("original_avatar_url")
    private val originalAvatarUrl: String? = null,

    @SerializedName("display_driving_experience")
    val displayDrivingExperience: String? = null,

    @SerializedName("display_age")
    val displayAge: String? = null,

    @SerializedName("display_rental_count")
    val displayRentalCount: String? = null,

    @SerializedName("display_member_since")
    val displayMemberSince: String? = null,

    @SerializedName("avatar")
    val avatar: Avatar? = null,

    @SerializedName("is_pro")
    val isPro: Boolean? = null,

    @SerializedName("stats")
    val userStats: UserStats = UserStats(),

    @SerializedName("owner_proba")
    val userProba: UserProba? = null,

    @SerializedName("reviews_as_owner")
    val reviewsAsOwner: List<CarReviews>? = null,

    @SerializedName("reviews_as_driver")
    val reviewsAsDriver: List<GenericItem>? = null,

    @SerializedName("company_section")
    val companySection: Item? = null,

    @SerializedName("profile_verification_type")
    val profileVerificationType: ProfileVerificationType? = null,

    @SerializedName("hide_null_license_fields")
    val hideNullLicenseFields: Boolean? = null

) : Parcelable {

    // TextUtils.isEmpty treats both null and "" as empty but not whitespace, so a first name of "
    // " still counts as present.
    fun hasFullName(): Boolean {
        return !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)
    }

    // Joins the names with one space, e.g. "Ada" and "Lee" give "Ada Lee"; if either name is null
    // or empty the result is "" rather than a partial name.
    fun getFullName(): String {
        return if (!hasFullName()) "" else firstName + " " + lastName

    }

    // True when the combined driver and owner ended-rental count is positive, so one finished
    // rental in either role is enough.
    fun hasFinishedRentals(): Boolean {
        return userStats.driverEndedRentalsCount + userStats.ownerEndedRentalsCount > 0
    }

    // Same sum that hasFinishedRentals tests, e.g. 3 ended as driver plus 2 as owner returns 5.
    fun getFinishedRentalsCount(): Int {
        return userStats.driverEndedRentalsCount + userStats.ownerEndedRentalsCount
    }

    // Looks only at ratingsCount in userStats, not at the reviewsAsOwner or reviewsAsDriver lists.
    fun hasRatings(): Boolean {
        return userStats.ratingsCount > 0
    }

    // Copy keeping every field of this user
    fun copy(): User {
        // Calls the generated data-class copy, whose omitted parameters default to this user's
        // current values, so every field carries over. The copy is shallow: lists, Date objects
        // and nested models are shared with the original, and mutating a shared Date changes both
        // users.
        return copy(id = id)
    }

    // Compares this user, the edited state, against user, the earlier state. Kotlin != uses equals
    // and is null-safe, so a null-to-value change also counts as a change.
    fun hasUpdatedInfoThatRequiresNewVetting(user: User?): Boolean {
        if (user == null) {
            return false
        }
        // Users with no verification type never need re-vetting, whatever changed.
        if (this.profileVerificationType == null) {
            return false
        }
        if (this.firstName != user.firstName) {
            return true
        }
        if (this.lastName != user.lastName) {
            return true
        }
        if (this.birthDate != user.birthDate) {
            return true
        }
        if (this.licenseCountry != user.licenseCountry) {
            return true
        }
        // For BANK_ID only the name, birth date and license country checked above matter. For any
        // other type a changed license number or first issue date also returns true, e.g. a new
        // license number alone gives true for a non-BANK_ID type and false for BANK_ID.
        if (this.profileVerificationType != ProfileVerificationType.BANK_ID) {
            if (this.licenseNumber != user.licenseNumber) {
                return true
            }
            return this.licenseReleaseDate != user.licenseReleaseDate
        }
        return false
    }

    // Zero declares that the parcel carries no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Nullable primitives are written as a flag int, 0 for null and 1 for present, followed by
        // the value only when present. createFromParcel reads the flag first to know whether a
        // value follows.
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(id!!)
        }
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(publicName)
        out.writeString(displayName)
        out.writeString(email)
        out.writeSerializable(locale)
        out.writeString(phoneCountry)
        out.writeString(phoneNumberNational)
        // Booleans are stored as 1 or 0 after the presence flag, since the flag alone cannot tell
        // false from null.
        if (secondaryPhoneNumberAllowed == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (secondaryPhoneNumberAllowed) 1 else 0)
        }
        out.writeString(secondaryPhoneCountry)
        out.writeString(secondaryPhoneNumberNational)
        out.writeString(addressLine1)
        out.writeString(addressLine2)
        out.writeString(city)
        out.writeString(postalCode)
        out.writeString(country)
        out.writeString(subdivision)
        out.writeString(aboutMe)
        out.writeString(licenseNumber)
        out.writeSerializable(licenseReleaseDate)
        out.writeString(licenseCountry)
        out.writeString(licenseSubdivision)
        out.writeSerializable(birthDate)
        out.writeString(birthPlace)
        out.writeSerializable(createdAt)
        out.writeString(originalAvatarUrl)
        out.writeString(displayDrivingExperience)
        out.writeString(displayAge)
        out.writeString(displayRentalCount)
        out.writeString(displayMemberSince)
        out.writeParcelable(avatar, flags)
        if (isPro == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isPro) 1 else 0)
        }
        // userStats is never null here, which the non-null read in createFromParcel depends on.
        out.writeParcelable(userStats, flags)
        out.writeParcelable(userProba, flags)
        // Lists are written as a presence flag, then the size, then each element in order, so a
        // null list and an empty list come back distinct.
        if (reviewsAsOwner == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(reviewsAsOwner.size)
            reviewsAsOwner.forEach { out.writeParcelable(it, flags) }
        }
        if (reviewsAsDriver == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(reviewsAsDriver.size)
            reviewsAsDriver.forEach { out.writeParcelable(it, flags) }
        }
        out.writeParcelable(companySection, flags)
        out.writeParcelable(profileVerificationType, flags)
        if (hideNullLicenseFields == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (hideNullLicenseFields) 1 else 0)
        }
    }

    // Rebuilds a User from the stream that writeToParcel produced.
    class Creator : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            // Arguments are positional and Kotlin evaluates them left to right, so the reads
            // happen in constructor order; that order must match both the constructor parameters
            // and the write order in writeToParcel, or values land in the wrong fields.
            return User(
                (if (parcel.readInt() == 0) null else parcel.readLong()),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Locale?,
                parcel.readString(),
                parcel.readString(),
                (if (parcel.readInt() == 0) null else parcel.readInt() != 0),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(User::class.java.classLoader),
                (if (parcel.readInt() == 0) null else parcel.readInt() != 0),
                parcel.readParcelable<UserStats>(User::class.java.classLoader)!!,
                parcel.readParcelable(User::class.java.classLoader),
                if (parcel.readInt() == 0) null else ArrayList<CarReviews>().apply {
                    // The size is read only after the presence flag was 1, and exactly that many
                    // CarReviews elements follow. A size of 0 yields an empty list.
                    val size = parcel.readInt()
                    for (i in 0 until size)
                        add(parcel.readParcelable(User::class.java.classLoader)!!)
                },
                if (parcel.readInt() == 0) null else ArrayList<GenericItem>().apply {
                    // Same flag, size and elements layout as the owner reviews, here with
                    // GenericItem elements.
                    val size = parcel.readInt()
                    for (i in 0 until size)
                        add(parcel.readParcelable(User::class.java.classLoader)!!)
                },
                parcel.readParcelable<Item>(User::class.java.classLoader),
                parcel.readParcelable(User::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0)
        }

        /**
         * Yields an array of the requested length with every slot null, as Parcelable.Creator
         * requires for array unmarshalling.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<User> = Creator()
    }
}
