package com.syvafen.android.data.model.pictures

import android.os.Parcelable
import com.syvafen.android.data.model.common.form.Form
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The form for the photos a driver takes during a trip. */
@Parcelize
data class InTripPicturesForm(
    @SerializedName("form") val form: Form
) : Parcelable
