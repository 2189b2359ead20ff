package com.syvafen.android.data.model.profileverification

import android.os.Parcelable
import com.raltatia.cobalt.model.Action
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import android.os.Parcel

/**
 * A document step (licence or identity document) of a profile verification: its texts, the
 * countries not accepted for each kind of document, the pages to open instead for some countries,
 * and the identity-capture session (applicant and SDK token) the capture is sent to.
 */
@Parcelize
@TypeParceler<UnallowedCountries?, UnallowedCountriesParceler>
data class Document(
    @SerializedName("title") val title: String? = null,
    @SerializedName("action") val action: Action? = null,
    @SerializedName("unallowed_countries") val unallowedCountries: UnallowedCountries? = null,
    @SerializedName("redirection_actions") val redirectionActions: List<Action>? = null,
    @SerializedName("ixsafen_applicant_id") val ixsafenApplicantId: String? = null,
    @SerializedName("mobile_sdk_token") val mobileSdkToken: String? = null
) : Parcelable

/** Writes the unallowed countries as their entries (variation, then its country codes). */
internal object UnallowedCountriesParceler : Parceler<UnallowedCountries?> {
    override fun create(parcel: Parcel): UnallowedCountries? {
        val size = parcel.readInt()
        if (size < 0) return null
        return UnallowedCountries().apply {
            repeat(size) {
                val variation = DocumentVariation.valueOf(parcel.readString()!!)
                put(variation, parcel.createStringArrayList()!!)
            }
        }
    }

    override fun UnallowedCountries?.write(parcel: Parcel, flags: Int) {
        if (this == null) {
            parcel.writeInt(-1)
            return
        }
        parcel.writeInt(size)
        forEach { (variation, countries) ->
            parcel.writeString(variation.name)
            parcel.writeStringList(countries)
        }
    }
}
