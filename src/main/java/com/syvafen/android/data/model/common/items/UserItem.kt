/*
 * Holds a user entry of the generic item list, with a numeric id, optional stats, public name, pro
 * flag and avatar, and copies it across a Parcel. writeToParcel and createFromParcel visit the
 * fields in constructor order. The nullable stats and isPro each get a leading presence flag,
 * because they are written as a raw record and a raw int.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.Avatar
import com.syvafen.android.data.model.common.Stats
import com.google.gson.annotations.SerializedName

class UserItem(
    @SerializedName("type")
    override val type: GenericItem.Type,
    @SerializedName("identifier")
    override val identifier: String?,
    @SerializedName("id")
    val id: Long,
    @SerializedName("stats")
    val stats: Stats?,
    @SerializedName("public_name")
    val publicName: String?,
    @SerializedName("is_pro")
    val isPro: Boolean?,
    @SerializedName("avatar")
    val avatar: Avatar?
) : Parcelable, GenericItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeLong(id)
        // Stats is written inline through its own writeToParcel, not writeParcelable, so the
        // reader must call Stats.CREATOR directly instead of readParcelable.
        stats?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(publicName)
        // The nullable Boolean uses two ints: null gives 0, true gives 1 then 1, and false gives 1
        // then 0.
        isPro?.let {
            parcel.writeInt(1)
            parcel.writeInt((if (it) 1 else 0))
        } ?: parcel.writeInt(0)
        // writeParcelable marks a null avatar by itself, so no flag is written before it.
        parcel.writeParcelable(avatar, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserItem> {
            override fun createFromParcel(parcel: Parcel): UserItem {
                return UserItem(
                    type = GenericItem.Type.valueOf(parcel.readString()!!),
                    identifier = parcel.readString(),
                    id = parcel.readLong(),
                    stats = if (parcel.readInt() != 0) {
                        Stats.CREATOR.createFromParcel(parcel)
                    }
                    else
                        null,
                    publicName = parcel.readString(),
                    isPro = if (parcel.readInt() != 0)
                                parcel.readInt()!=0
                            else
                                null,
                    avatar = parcel.readParcelable(UserItem::class.java.classLoader)
                    )
            }

            override fun newArray(size: Int): Array<UserItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
