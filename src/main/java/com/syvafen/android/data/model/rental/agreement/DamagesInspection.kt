/*
 * Combines the front and back damages of the interior inspection. Gson fills it from snake_case
 * fields, and validity is passed to ValidableUtils.
 */
package com.syvafen.android.data.model.rental.agreement

import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.syvafen.android.util.ValidableUtils
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The damages part of the interior inspection, front and back. */
@Parcelize
class DamagesInspection(
    @SerializedName("back_damages") val back_damages: BackDamages? = null,
    @SerializedName("front_damages") val front_damages: FrontDamages? = null
) : Parcelable, Validable {

    /**
     * Camel-case getters over the snake_case constructor properties.
     */
    val backDamages: BackDamages?
        get() = back_damages

    val frontDamages: FrontDamages?
        get() = front_damages

    /**
     * Front is passed first, then back.
     */
    override fun isValid(): Boolean = ValidableUtils.isValidNullable(frontDamages, backDamages)
}
