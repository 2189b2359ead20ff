package com.syvafen.android.data.model.mess

import android.os.Parcelable
import com.syvafen.android.data.model.common.form.Form
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The form an owner fills to claim a cleaning (mess) fee after a rental. */
@Parcelize
data class MessFeeForm(
    @SerializedName("form") val form: Form
) : Parcelable
