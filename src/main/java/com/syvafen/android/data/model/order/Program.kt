/*
 * Maps each lowercase JSON program value to one of two enum constants.
 */
package com.syvafen.android.data.model.order

import com.google.gson.annotations.SerializedName

enum class Program {
    @SerializedName("getaround")
    GETAROUND,

    @SerializedName("uber")
    UBER
}
