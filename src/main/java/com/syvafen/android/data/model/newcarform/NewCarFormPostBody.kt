package com.syvafen.android.data.model.newcarform

import com.syvafen.android.data.model.estimator.EstimatorValues
import com.google.gson.annotations.SerializedName

/** What starts a new-car form: the way the car is to be listed and the estimator's choices. */
data class NewCarFormPostBody(
    @SerializedName("creation_flow") val creationFlow: String?,
    @SerializedName("estimator_values") val estimatorValues: EstimatorValues?
)
