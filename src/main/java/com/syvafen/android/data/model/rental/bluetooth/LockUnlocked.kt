/*
 * Three lock states; Gson maps each constant to and from the lowercase name shown, including
 * unknown.
 */
package com.syvafen.android.data.model.rental.bluetooth

import com.google.gson.annotations.SerializedName

enum class LockUnlocked {
    @SerializedName("locked")
    LOCKED,
    @SerializedName("unlocked")    
    UNLOCKED,
    @SerializedName("unknown")
    UNKNOWN
}
