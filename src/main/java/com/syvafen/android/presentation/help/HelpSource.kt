/*
 * Names the places help can be opened from; each constant carries the name Gson uses for it.
 */
package com.syvafen.android.presentation.help

import com.google.gson.annotations.SerializedName

enum class HelpSource {
    @SerializedName("default")
    DEFAULT,

    @SerializedName("account_page")
    ACCOUNT,

    @SerializedName("home_page")
    HOME,

    @SerializedName("vetting_flow")
    VETTING,

    @SerializedName("rental_page")
    RENTAL,

    @SerializedName("checkin_flow")
    CHECKIN,

    @SerializedName("checkout_flow")
    CHECKOUT;

    /**
     * Reads the SerializedName of this constant's field by reflection; for example, ACCOUNT gives
     * "account_page".
     */
    fun getSerializedName(): String =
        HelpSource::class.java.getField(name).getAnnotation(SerializedName::class.java)?.value ?: ""
}
