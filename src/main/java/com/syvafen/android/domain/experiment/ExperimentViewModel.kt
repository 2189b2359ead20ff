/*
 * Keeps the experiment screen's state as one Compose-observable value that is replaced whole on
 * each change. Loading sets a flag, then stores either the list with its empty flag or the caught
 * error. Patching sends one experiment's value, writes it into the caller's list on success, and
 * otherwise logs and raises a dialog that dismissDialog clears.
 */
package com.syvafen.android.domain.experiment

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvafen.android.data.model.experiment.Experiment
import com.syvafen.android.data.model.experiment.PatchExperiment
import com.syvafen.android.data.repository.ExperimentRepository
import com.raltatia.timber.Timber
import kotlinx.coroutines.launch

class ExperimentViewModel(private val experimentRepository: ExperimentRepository) : ViewModel() {
    var uiState: ExperimentViewState by mutableStateOf(ExperimentViewState())
        private set

    fun getExperimentList() {
        viewModelScope.launch {
            try {
                uiState = uiState.copy(isLoading = true)
                experimentRepository.getExperiments().also {
                    // A fresh state rather than a copy, so isLoading and any earlier error fall
                    // back to false and null.
                    uiState = ExperimentViewState(value = it, isEmpty = it.isEmpty())
                }
            } catch (e: Throwable) {
                uiState = ExperimentViewState(error = e)
            }
        }
    }

    fun patchExperiment(experiment: Experiment, list: List<Experiment>?) {
        // A null or empty list launches nothing, so no request is sent.
        list?.takeIf { it.isNotEmpty() }?.let {
            viewModelScope.launch {
                try {
                    uiState = uiState.copy(isTopBarLoading = true)
                    // A null id throws inside the try and ends in the dialog path.
                    experimentRepository.patchExperiment(
                        id = experiment.id!!,
                        experiment = PatchExperiment(Experiment(experiment.value))
                    )
                    // Changes the matching element of the passed list in place; with no match the
                    // list is left as it was.
                    it.find { experiment.id == it.id }?.apply { value = experiment.value }
                    // Building a new state resets isTopBarLoading and isEmpty to false.
                    uiState = ExperimentViewState(value = it)
                } catch (e: Throwable) {
                    Timber.e(e)
                    uiState = uiState.copy(isTopBarLoading = false, showDialog = true)
                }
            }
        }
    }

    fun dismissDialog() {
        viewModelScope.launch { uiState = uiState.copy(showDialog = false) }
    }

    data class ExperimentViewState(
        val value: List<Experiment>? = null,
        val error: Throwable? = null,
        val isLoading: Boolean = false,
        val isEmpty: Boolean = false,
        val isTopBarLoading: Boolean = false,
        val showDialog: Boolean = false
    )
}
