package com.syvafen.android.data.model.newcarform

import com.syvafen.android.data.model.estimator.EstimatorValues
import com.google.gson.annotations.SerializedName

/** What a step of the new-car form sends: the values of its fields and the estimator's choices, if any. */
data class NewCarFormBody(
    @SerializedName("form") val form: Map<String, Any?>,
    @SerializedName("estimator_values") val estimatorValues: EstimatorValues?
)
