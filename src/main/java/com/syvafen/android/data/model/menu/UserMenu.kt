/*
 * Holds menu flags and an optional profile verification callout, which Gson fills and which moves
 * through an Android Parcel. Each non-null Boolean is stored as 1 or 0, the nullable one as a
 * presence flag plus a value, and the callout through writeParcelable. Creator reads them in the
 * same order.
 */
package com.syvafen.android.data.model.menu

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.CalloutItem
import com.google.gson.annotations.SerializedName

data class UserMenu(
    @SerializedName("polling") val polling: Boolean,
    @SerializedName("is_profile_verification_advertised") val isProfileVerificationAdvertised: Boolean,
    @SerializedName("is_payment_settings_advertised") val isPaymentSettingsAdvertised: Boolean,
    @SerializedName("is_profile_verified") val isProfileVerified: Boolean?,
    @SerializedName("profile_verification_item") val profileVerificationItem: CalloutItem?
) : Parcelable {

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt((if (polling) 1 else 0));
        dest.writeInt((if (isProfileVerificationAdvertised) 1 else 0));
        dest.writeInt((if (isPaymentSettingsAdvertised) 1 else 0));
        // The else branch writes the presence flag 1 before it yields the value, which the outer
        // writeInt then writes. So true gives 1 then 1, false gives 1 then 0, and null gives a
        // single 0. Moving the inner write would break the order that createFromParcel expects.
        dest.writeInt(
            if (isProfileVerified == null) 0 else {
                dest.writeInt(1)
                if (isProfileVerified) 1 else 0
            }
        )
        dest.writeParcelable(profileVerificationItem, flags);
    }

    class Creator : Parcelable.Creator<UserMenu> {
        override fun createFromParcel(source: Parcel): UserMenu {
            val polling: Boolean = source.readInt() != 0;
            val isProfileVerificationAdvertised: Boolean = source.readInt() != 0;
            val isPaymentSetingsAdvertised: Boolean = source.readInt() != 0;
            val isProfileVerified: Boolean? = if (source.readInt() == 0) null else source.readInt() != 0
            // readParcelable uses this class's loader to resolve the class name that
            // writeParcelable stored, and it returns null when null was written.
            val profileVerificationItem: CalloutItem? = source.readParcelable(
                UserMenu::class.java.classLoader
            );
            return UserMenu(
                polling,
                isProfileVerificationAdvertised,
                isPaymentSetingsAdvertised,
                isProfileVerified,
                profileVerificationItem
            );
        }

        override fun newArray(size: Int): Array<UserMenu?> {
            return arrayOfNulls(size);
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserMenu> = Creator()
    }
}
