/*
 * Keeps one experiment as a JSON string in a private preferences file and also exposes debug
 * endpoints to list and patch experiments on the server. setExperiment stores the string,
 * getExperiment reads it back and parses it into an Experiment, and clearExperiment deletes it.
 * The Retrofit service is lazy, so it is not created until getExperiments or patchExperiment first
 * runs.
 */
package com.syvafen.android.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.syvafen.android.data.model.experiment.Experiment
import com.syvafen.android.data.model.experiment.PatchExperiment
import com.raltatia.timber.Timber
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path

class ExperimentRepository(context: Context) : AbstractRepository(context) {

    private val sharedPrefExperiment: SharedPreferences =
        this.context.getSharedPreferences(EXPERIMENT_SHARED_PREF_NAME, Context.MODE_PRIVATE)

    private val service by lazy { create(ExperimentService::class.java) }

    /**
     * The string is stored as given, with no check; a malformed value only shows up when
     * getExperiment parses it.
     */
    fun setExperiment(experiment: String) {
        Timber.d("setExperiment: $experiment")
        sharedPrefExperiment.edit {
            putString(EXPERIMENT_SHARED_PREF_KEY, experiment)
        }
    }

    /**
     * Returns null when nothing has been stored or the entry was cleared; otherwise the stored
     * JSON goes through deserializeExperiment.
     */
    fun getExperiment(): Experiment? {
        return sharedPrefExperiment.getString(EXPERIMENT_SHARED_PREF_KEY, null)?.let {
            deserializeExperiment(it)
        }
    }

    fun clearExperiment() {
        Timber.d("clearExperiment")
        sharedPrefExperiment.edit {
            remove(EXPERIMENT_SHARED_PREF_KEY)
        }
    }

    fun deserializeExperiment(json: String): Experiment {
        return gson.fromJson(json, Experiment::class.java)
    }

    companion object {
        /**
         * The file name and the key inside it both use the value "experiment", but they name
         * different things.
         */
        private const val EXPERIMENT_SHARED_PREF_NAME = "experiment"
        private const val EXPERIMENT_SHARED_PREF_KEY = "experiment"
    }

    suspend fun getExperiments() = service.getExperiments()

    /**
     * Returns the server's updated Experiment; the locally stored copy is not changed.
     */
    suspend fun patchExperiment(id: Long, experiment: PatchExperiment) = service.patchExperiment(id, experiment)

    interface ExperimentService {
        @GET("debug/experiments")
        suspend fun getExperiments(): List<Experiment>

        @PATCH("debug/experiments/{id}")
        suspend fun patchExperiment(@Path("id") id: Long, @Body experiment: PatchExperiment): Experiment
    }
}
