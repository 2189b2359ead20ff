package com.syvafen.android.data.model.rental.agreement

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.syvafen.android.util.ValidableUtils
import com.raltatia.cobalt.model.SectionList
import com.google.gson.annotations.SerializedName

/**
 * The interior inspection: its cleanliness part and its damages part (front and back). The server
 * sends it in two shapes; AgreementInteriorInspectionDeserializer reads both.
 */
class InteriorInspection(
    @SerializedName("cleanliness") var cleanliness: CleanlinessInspection?,
    @SerializedName("damages") var damages: DamagesInspection?,
    @SerializedName("intro") val intro: SectionList? = null
) : Parcelable, Validable {

    override fun isValid(): Boolean = ValidableUtils.isValidNullable(cleanliness, damages)

    /** True once an overview photo of the front or of the back was taken. */
    fun hasOverviewPhotos(): Boolean =
        !damages?.frontDamages?.overviewPhoto?.overviewPhotoFiles.isNullOrEmpty() ||
            !damages?.backDamages?.overviewPhoto?.overviewPhotoFiles.isNullOrEmpty()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValues(cleanliness, damages, intro)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InteriorInspection> = object : Parcelable.Creator<InteriorInspection> {
            override fun createFromParcel(parcel: Parcel) =
                InteriorInspection(parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs())

            override fun newArray(size: Int) = arrayOfNulls<InteriorInspection?>(size)
        }
    }
}
