package com.syvafen.android.data.model.newcarform

import com.syvafen.android.data.model.form.StepSettings
import com.raltatia.cobalt.model.ComponentItem
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The maintenance and certification step: the items explaining what is asked of the car. */
@Parcelize
data class MaintainedAndCertificationSettings(
    @SerializedName("items") val items: List<ComponentItem>? = null
) : StepSettings
