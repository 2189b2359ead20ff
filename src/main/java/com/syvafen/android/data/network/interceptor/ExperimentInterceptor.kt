/*
 * Reads the experiment header from each response and stores its raw value in the shared experiment
 * repository. It then deserializes the value and sends an experiment-viewed analytics view with
 * the slot, variation, experiment name and anonymous id. Responses pass through unchanged, and a
 * response without the header triggers nothing.
 */
package com.syvafen.android.data.network.interceptor

import android.content.Context

import com.syvafen.android.DRApplication
import com.syvafen.android.data.model.experiment.Experiment
import com.syvafen.android.data.repository.AnonymousIdRepository
import com.syvafen.android.data.repository.ExperimentRepository
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.timber.Timber

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Deserializes experiment header and stores it in experiment repository.
 */
class ExperimentInterceptor(private val context: Context) : Interceptor {

    private val experimentRepository: ExperimentRepository = DRApplication.experimentRepository
    /**
     * Read once when the interceptor is built, so every event sent by this instance carries the
     * same id.
     */
    private val anonymousId = AnonymousIdRepository(context).anonymousId

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        response.header("Syvafen-Experiment")?.let {
            Timber.d("Syvafen-Experiment: $it")
            // Stored before the analytics call, so the raw header is already kept even if
            // deserializing or sending the event throws.
            experimentRepository.setExperiment(it)

            // Send analytics event
            sendExperimentAnalyticEvent(experimentRepository.deserializeExperiment(it))
        }

        return response
    }

    private fun sendExperimentAnalyticEvent(experiment: Experiment) {
        val parameters = hashMapOf(
            "slot_name" to experiment.slot?.ua,
            "variation_name" to experiment.value,
            "experiment_name" to experiment.name,
            "syvafen_anonymous_id" to anonymousId
        )
        AnalyticsUtils.sendViewWithValues(
            "/experiment_viewed",
            parameters
        )
    }
}
