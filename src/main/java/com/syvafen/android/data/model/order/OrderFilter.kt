/*
 * Holds one order filter that Gson builds from the JSON keys named in @SerializedName, and lets it
 * be passed through an Android Parcel. writeToParcel and the Parcel constructor must handle the
 * fields in the same order. Each nullable non-string field is preceded by an int flag, 0 for null
 * and 1 for present. Nested type, subtype, values and meta items are written and read by their own
 * writeToParcel and CREATOR.
 */
package com.syvafen.android.data.model.order

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.common.form.FieldSubtype
import com.syvafen.android.data.model.common.form.FieldType
import com.google.gson.annotations.SerializedName

data class OrderFilter(

    @SerializedName("identifier")
    val identifier: String,

    @SerializedName("type")
    val type: FieldType,

    @SerializedName("subtype")
    val subtype: FieldSubtype?,

    @SerializedName("multiple")
    val multiple: Boolean?,

    @SerializedName("localized_header")
    val localizedHeader: String?,

    @SerializedName("localized_subheader")
    val localizedSubheader: String?,

    @SerializedName("values")
    val values: List<OrderFilterValue>?,

    @SerializedName("value")
    val value: String?,

    @SerializedName("display_variant")
    val displayVariant: String?,

    @SerializedName("meta")
    val meta: OrderFilterMeta?

) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. identifier is forced
     * non-null with !!, so a parcel holding a null string in that slot throws.
     */
    internal constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        FieldType.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else FieldSubtype.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else {
            // The list length follows the presence flag. For example, flag 1, size 2, then two
            // OrderFilterValue records gives a two-item list. Flag 0 gives null, not an empty
            // list.
            val size = parcel.readInt()
            val list = ArrayList<OrderFilterValue>(size)
            for (index in 0 until size) {
                list.add(OrderFilterValue.CREATOR.createFromParcel(parcel))
            }
            list
        },
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else OrderFilterMeta.CREATOR.createFromParcel(parcel)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(identifier)
        type.writeToParcel(dest, flags)
        if (subtype == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            subtype.writeToParcel(dest, flags)
        }
        if (multiple == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The Boolean is stored as 1 or 0 after its presence flag. So null, false and true are
            // written as 0, as 1 0 and as 1 1.
            dest.writeInt(if (multiple) 1 else 0)
        }
        dest.writeString(localizedHeader)
        dest.writeString(localizedSubheader)
        if (values == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(values.size)
            for (element in values) {
                element.writeToParcel(dest, flags)
            }
        }
        dest.writeString(value)
        dest.writeString(displayVariant)
        if (meta == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            meta.writeToParcel(dest, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OrderFilter> = object : Parcelable.Creator<OrderFilter> {

            override fun createFromParcel(parcel: Parcel): OrderFilter {
                return OrderFilter(parcel)
            }

            override fun newArray(size: Int): Array<OrderFilter?> {
                return arrayOfNulls(size)
            }

        }

    }

}
