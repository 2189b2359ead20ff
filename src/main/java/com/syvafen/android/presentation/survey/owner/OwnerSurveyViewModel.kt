package com.syvafen.android.presentation.survey.owner

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.syvafen.android.data.repository.OwnerSurveyRepository
import com.raltatia.timber.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The owner survey as a whole: whether the current step lets the owner go on, and what is sent
 * when the survey is answered or dismissed. The survey id comes from the screen's arguments
 * ("OwnerSurveyViewModel.SURVEY_ID"). The screen closes as soon as it sends, so the requests run
 * on a scope that outlives it.
 */
class OwnerSurveyViewModel(
    savedStateHandle: SavedStateHandle,
    private val repository: OwnerSurveyRepository
) : ViewModel() {

    data class ViewState(
        val isAllowedToNavigateForward: Boolean = false
    )

    var uiState by mutableStateOf(ViewState())
        private set

    private val surveyId: Long = savedStateHandle.get<Long>(KEY_SURVEY_ID)!!

    fun setIsAllowedToNavigateForward(isAllowed: Boolean) {
        uiState = uiState.copy(isAllowedToNavigateForward = isAllowed)
    }

    fun postOwnerSurveyDismissal() {
        sendingScope.launch {
            runCatching { repository.postOwnerSurveyDismissal(surveyId) }
                .onFailure { Timber.e(it, "Can't post the dismissal of owner survey $surveyId") }
        }
    }

    fun postOwnerSurveyAnswer(rating: Int, feedbackText: String) {
        sendingScope.launch {
            runCatching { repository.postOwnerSurveyAnswer(surveyId, rating, feedbackText) }
                .onFailure { Timber.e(it, "Can't post the answer of owner survey $surveyId") }
        }
    }

    private companion object {
        const val KEY_SURVEY_ID = "OwnerSurveyViewModel.SURVEY_ID"
        val sendingScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
