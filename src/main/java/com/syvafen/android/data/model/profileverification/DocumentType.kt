package com.syvafen.android.data.model.profileverification

import com.google.gson.annotations.SerializedName

/** The identity document the user chose to capture. */
enum class DocumentType {
    @SerializedName("id_card") ID_CARD,
    @SerializedName("passport") PASSPORT
}
