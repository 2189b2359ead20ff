package com.syvafen.android.data.model.update

import com.google.gson.annotations.SerializedName

/** How strongly the API asks this app version to update (app_status/update_priority). */
data class Update(
    @SerializedName("priority") val priority: Int?
)
