/*
 * Maps the serialized keys sardine_session, app and client_uuid onto three nullable string
 * properties.
 */
package com.ixsafen.api.client.token.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any of the keys is missing.
 */
@Serializable
data class SDKTokenPayloadField(
    @SerialName("sardine_session") val sardineSession: String? = null,
    @SerialName("app") val applicantId: String? = null,
    @SerialName("client_uuid") val clientUuid: String? = null
) : java.io.Serializable
