package com.syvafen.android.data.model.profileverification

import com.google.gson.annotations.SerializedName

/** The kinds of identity documents and driving licences the verification accepts. */
enum class DocumentVariation {
    @SerializedName("id_card") ID_CARD,
    @SerializedName("passport") PASSPORT,
    @SerializedName("paper") PAPER,
    @SerializedName("plastic") PLASTIC
}
