/*
 * Maps the serialized keys ixsafen_api_url and auth_url onto two nullable strings.
 */
package com.ixsafen.api.client.token.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode as null.
 */
@Serializable
data class SDKTokenUrl(
    @SerialName("ixsafen_api_url") val baseUrl: String? = null,
    @SerialName("auth_url") val authUrl: String? = null
) : java.io.Serializable
