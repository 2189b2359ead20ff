/*
 * Bundles events, meta groups, an optional anonymous id and a timestamp under the JSON keys that
 * Gson writes.
 */
package com.raltatia.captur.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class CapturPayload(
    @SerializedName("events") val events: Collection<CapturEvent>,
    @SerializedName("metas") val metas: Map<String, Any?>,
    @SerializedName("anonymous_id") val anonymousId: String?,
    @SerializedName("timestamp") val timestamp: Date
)
