package com.syvafen.android.data.model.rental.agreement

import com.google.gson.annotations.SerializedName

/**
 * Who runs a rental's check-in and check-out: the driver alone with a connected car (open) or the
 * driver with the owner's paper-free agreement (driver). The path segment names it in URLs
 * (dashboard/rentals/42/open/agreement) and in API paths, which take its toString().
 */
enum class AgreementType(val pathSegment: String) {
    @SerializedName("driver") DRIVER("driver"),
    @SerializedName("open") OPEN("open");

    override fun toString(): String = pathSegment

    companion object {
        /** Throws IllegalArgumentException for a segment that names no type. */
        @JvmStatic
        fun valueOfPathSegment(pathSegment: String): AgreementType =
            values().firstOrNull { it.pathSegment == pathSegment }
                ?: throw IllegalArgumentException("No agreement type for path segment $pathSegment")
    }
}
