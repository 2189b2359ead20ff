/*
 * Lists the places from which customer support can be opened, each bound to the name Gson reads
 * and writes for it.
 */
package com.syvafen.android.domain.support

import com.google.gson.annotations.SerializedName

enum class CustomerSupportSource {
    @SerializedName("rental_show_top")
    RENTAL_SHOW_TOP,
    @SerializedName("rental_show_contact_cell")
    RENTAL_SHOW_CONTACT_CELL,
    @SerializedName("rental_show_faq")
    RENTAL_SHOW_FAQ,
    @SerializedName("rental_show_intermediary_faq")
    RENTAL_SHOW_INTERMEDIARY_FAQ,
    @SerializedName("profile_verification")
    PROFILE_VERIFICATION,
    @SerializedName("checkin_unlock")
    CHECKIN_UNLOCK,
    @SerializedName("checkin")
    CHECKIN,
    @SerializedName("checkout_troubleshooting")
    CHECKOUT_TROUBLESHOOTING,
    @SerializedName("checkout_lock")
    CHECKOUT_LOCK,
    @SerializedName("checkout")
    CHECKOUT;

    /**
     * Finds the enum constant's field by name through reflection and returns its SerializedName
     * value, so CHECKOUT_LOCK gives checkout_lock; a constant without the annotation gives an
     * empty string.
     */
    fun getSerializedName(): String =
        CustomerSupportSource::class.java.getField(this.name).getAnnotation(SerializedName::class.java)?.value ?: ""
}
