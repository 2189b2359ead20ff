package com.syvafen.android.data.model.profileverification

import android.os.Parcelable
import com.raltatia.cobalt.model.SectionList
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A profile verification as the server holds it: its state, the step to show (stepName, drawn as
 * stepKind) and that step's content (greetings page, form, document or face capture), or the
 * status page once it is no longer initiated.
 */
@Parcelize
data class ProfileVerification(
    @SerializedName("id") val id: Long,
    @SerializedName("state") val state: State,
    @SerializedName("step_name") val stepName: StepName? = null,
    @SerializedName("step_kind") val stepKind: StepKind? = null,
    @SerializedName("greetings") val greetings: SectionList? = null,
    @SerializedName("form") val form: com.syvafen.android.data.model.common.form.Form? = null,
    @SerializedName("document") val document: Document? = null,
    @SerializedName("face") val face: Face? = null,
    @SerializedName("status") val status: Status? = null,
    @SerializedName("step_number") val stepNumber: Int = 0,
    @SerializedName("step_total") val stepTotal: Int = 0
) : Parcelable
