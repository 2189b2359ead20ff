/*
 * Describes an executable action that refers to one rental by id. Gson reads it from JSON, and it
 * can be passed between Android components as a Parcelable.
 */
package com.syvafen.android.data.model.action

import android.os.Parcelable

import com.syvafen.android.domain.action.ExecutableAction
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class UploadAgreementAction(
    @SerializedName("type") override val type: ExecutableAction.Type,
    @SerializedName("rental_id") val rentalId: Long
) : ExecutableAction, Parcelable
