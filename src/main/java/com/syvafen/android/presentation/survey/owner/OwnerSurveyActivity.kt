/*
 * Runs a two-step owner survey in a Compose bottom sheet: a rating step on the "nps" route, then a
 * text step on the "feedback" route. The activity reads a survey id from its launching Intent and
 * builds the survey view model through a factory seeded with that id. It then passes the sheet the
 * UI state and setters of three view models. The footer button moves from rating to feedback, and
 * on feedback it posts both answers, shows a success flash and finishes, while dismissing posts a
 * dismissal instead.
 */
package com.syvafen.android.presentation.survey.owner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.repository.OwnerSurveyRepository
import com.syvafen.android.presentation.survey.owner.composable.feedback.OwnerSurveyFeedbackViewModel
import com.syvafen.android.presentation.survey.owner.composable.nps.OwnerSurveyNpsViewModel
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.view.FlashView

class OwnerSurveyActivity : ComponentActivity() {

    private var surveyId: Long = -1
    private val ownerSurveyNpsViewModel by viewModels<OwnerSurveyNpsViewModel>()
    private val ownerSurveyFeedbackViewModel by viewModels<OwnerSurveyFeedbackViewModel>()
    /**
     * Both lateinit fields are set only when an id arrives. The handlers below are reached only
     * from content composed after that, so they can use these fields.
     */
    internal lateinit var ownerSurveyViewModel: OwnerSurveyViewModel
    internal lateinit var navHostController: NavHostController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 means no survey id was passed, in which case nothing is shown
        val incomingSurveyId = intent.getLongExtra(EXTRA_SURVEY_ID, -1)
        if (incomingSurveyId != -1L) {
            surveyId = incomingSurveyId
            val repository = OwnerSurveyRepository(applicationContext)
            // The id reaches the survey view model through this bundle, which the factory receives
            // alongside the repository and this activity as owner.
            val bundle = bundleOf("OwnerSurveyViewModel.SURVEY_ID" to surveyId)
            val factory = OwnerSurveyViewModelFactory(repository, this, bundle)
            ownerSurveyViewModel =
                ViewModelProvider(this, factory).get(OwnerSurveyViewModel::class.java)

            setContent {
                // The controller is assigned during composition, so navigateToFeedback works only
                // once the sheet has been composed.
                navHostController = rememberNavController()
                // Reading the back stack as state makes the sheet recompose with the new route
                // after each navigate. The value is null until the graph has an entry.
                val currentStepView = navHostController
                    .currentBackStackEntryAsState()
                    .value?.destination?.route

                CobaltTheme {
                    OwnerSurveyBottomSheet(
                        navHostController = navHostController,
                        currentRoute = currentStepView,
                        startDestination = NPS_ROUTE,
                        onDismiss = this::onDismiss,
                        ownerSurveyUiState = ownerSurveyViewModel.uiState,
                        npsUiState = ownerSurveyNpsViewModel.uiState,
                        feedbackUiState = ownerSurveyFeedbackViewModel.uiState,
                        setIsAllowedToNavigateForward = ownerSurveyViewModel::setIsAllowedToNavigateForward,
                        onRatingChange = ownerSurveyNpsViewModel::setRating,
                        onFeedbackTextChange = ownerSurveyFeedbackViewModel::setFeedbackText,
                        onFooterButtonClick = this::onFooterButtonClick
                    )
                }
            }
        }
    }

    internal fun onDismiss() {
        ownerSurveyViewModel.postOwnerSurveyDismissal()
        finish()
    }

    /**
     * Any route other than the two constants, including null, is ignored.
     */
    internal fun onFooterButtonClick(route: String?) {
        if (route == NPS_ROUTE) {
            navigateToFeedback()
        } else if (route == FEEDBACK_ROUTE) {
            postOwnerSurvey()
        }
    }

    private fun navigateToFeedback() {
        navHostController.navigate(FEEDBACK_ROUTE)
    }

    private fun postOwnerSurvey() {
        // A rating must have been set before the footer is pressed on the feedback route, because
        // a null rating throws here.
        val nps = ownerSurveyNpsViewModel.uiState.rating!!
        val feedback = ownerSurveyFeedbackViewModel.uiState.feedbackText

        ownerSurveyViewModel.postOwnerSurveyAnswer(rating = nps, feedbackText = feedback)

        val flashView = FlashView(this)
        val flashMessage = getString(R.string.owner_nps_success_message)
        flashView.showFlash(flashMessage, FlashItem.Status.SUCCESS)
        finish()
    }

    companion object {
        /**
         * This is the only place the id extra is put under EXTRA_SURVEY_ID, which onCreate reads
         * back.
         */
        fun create(context: Context, surveyId: Long) = Intent(context, OwnerSurveyActivity::class.java)
            .putExtra(EXTRA_SURVEY_ID, surveyId)
    }
}

private const val EXTRA_SURVEY_ID = "OwnerSurveyActivity.EXTRA_SURVEY_ID"
/**
 * These route strings are shared by the start destination, the navigate call and the footer
 * branching, so they must stay identical across all three.
 */
private const val NPS_ROUTE = "nps"
private const val FEEDBACK_ROUTE = "feedback"
