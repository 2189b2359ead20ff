/*
 * Describes an executable action that carries a device id and a user id. Gson reads it from JSON,
 * and Parcelable lets it travel in Android intents and bundles.
 */
package com.syvafen.android.data.model.action

import android.os.Parcelable

import com.syvafen.android.domain.action.ExecutableAction
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class UploadBugReportAction(
    @SerializedName("type") override val type: ExecutableAction.Type,
    @SerializedName("device_id") val deviceId: Long,
    @SerializedName("user_id") val userId: Long
) : ExecutableAction, Parcelable
