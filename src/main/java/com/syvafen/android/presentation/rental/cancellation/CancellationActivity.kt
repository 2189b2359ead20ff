/*
 * Runs the rental cancellation flow as a Compose screen and shows content only when the launching
 * intent carries a rental id. The id drives the switch-car URL and the view model that loads and
 * posts the cancellation. Forward navigation always goes through moveNext, triggered either by the
 * footer button or by a non-null post result from that view model. The navigation controller is
 * assigned inside setContent, so NavGraph and moveNext only work once composition has run. The
 * options and explanation view models supply the choices that are sent when the cancellation is
 * posted.
 */
package com.syvafen.android.presentation.rental.cancellation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.domain.rental.cancellation.CancellationExplanationViewModel
import com.syvafen.android.domain.rental.cancellation.CancellationOptionsViewModel
import com.syvafen.android.domain.rental.cancellation.CancellationOptionsViewModelFactory
import com.syvafen.android.domain.rental.cancellation.CancellationViewModel
import com.syvafen.android.domain.rental.cancellation.CancellationViewModelFactory
import com.syvafen.android.utils.URLUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.router.Router

class CancellationActivity : ComponentActivity() {

    /**
     * Set only when a rental id is present; reading it before that throws because it is lateinit.
     */
    lateinit var viewModel: CancellationViewModel
    private lateinit var cancellationOptionsViewModel: CancellationOptionsViewModel
    /**
     * This same instance is passed to the screen, the nav graph and the posting code, so they all
     * share one explanation state.
     */
    private val cancellationExplanationViewModel: CancellationExplanationViewModel by viewModels()

    private lateinit var navHostController: NavHostController
    private lateinit var switchCarUrl: String

    /**
     * -1 means no rental id was supplied.
     */
    var rentalId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set first so the caller gets RESULT_OK however the activity closes, including when no id
        // was given.
        setResult(Activity.RESULT_OK)

        // A missing extra returns the default -1, which takeIf turns into null, so nothing below
        // runs and the activity shows no content.
        intent.getLongExtra(RENTAL_ID, -1)
            .takeIf { it != -1L }
            ?.let {
                rentalId = it
                // For rental 42 this gives the web base URL followed by
                // /dashboard/rentals/42/switch_car/new.
                switchCarUrl = "${EndpointManager.webviewBaseUrl}/dashboard/rentals/$rentalId/switch_car/new"
                // The provider hands back the existing instance for this activity if one is
                // already stored, and the factory receives the rental id through the bundle.
                viewModel = ViewModelProvider(
                    this,
                    CancellationViewModelFactory(
                        RentalRepository(this),
                        this,
                        bundleOf("CancellationViewModel.RENTAL_ID" to rentalId)
                    )
                ).get(CancellationViewModel::class.java)

                cancellationOptionsViewModel =
                    ViewModelProvider(
                        this,
                        CancellationOptionsViewModelFactory(
                            this,
                            RentalRepository(this),
                        )
                    ).get(CancellationOptionsViewModel::class.java)

                setContent {
                    navHostController = rememberNavController()
                    val currentScreen = navHostController.currentBackStackEntryAsState().value?.destination?.route

                    // The effect restarts whenever the post result changes, and only a non-null
                    // result moves on, using the route seen in that composition.
                    LaunchedEffect(key1 = viewModel.uiState.postValue) {
                        if (viewModel.uiState.postValue != null) {
                            moveNext(currentScreen)
                        }
                    }

                    CobaltTheme {
                        CancellationScreen(
                            uiState = viewModel.uiState,
                            rentalId = rentalId,
                            navGraph = { NavGraph() },
                            currentRoute = currentScreen.orEmpty(),
                            setIsAllowedToNavigateForward = viewModel::setIsAllowedToNavigateForward,
                            getCancellation = viewModel::getCancellation,
                            setPostError = viewModel::setPostError,
                            isExplanationProvided = remember(cancellationExplanationViewModel) {
                                // Remembered per view model so the same function reference is
                                // reused across recompositions.
                                cancellationExplanationViewModel::isExplanationProvided
                            },
                            onFooterButtonClick = ::onFooterButtonClick,
                            onCloseClick = ::finish
                        )
                    }
                }
            }
    }

    @Composable
    internal fun NavGraph() {
        // The flow always begins on the options screen.
        CancellationNavGraph(
            navHostController = navHostController,
            startDestination = CancellationRoute.CANCELLATION_OPTIONS.route,
            activityViewModel = viewModel,
            cancellationOptionsViewModel = cancellationOptionsViewModel,
            cancellationExplanationViewModel = cancellationExplanationViewModel,
            onPrecancellationCalloutClick = {
                Router.open(this@CancellationActivity, switchCarUrl)
                finish()
            },
            onNoteLinkClick = {
                Router.open(
                    this@CancellationActivity,
                    URLUtils.getGetaroundUrl(this@CancellationActivity, R.string.path_help_owner_cancellation)
                )
            }
        )
    }

    private fun moveNext(currentScreen: String?) {
        // If the current route has a next destination, it is pushed; otherwise the flow is over
        // and the activity closes.
        getCancellationRouteByRoute(currentScreen).destination?.let {
            navHostController.navigate(it)
        } ?: finish()
    }

    private fun onFooterButtonClick(screenName: String) {
        // The explanation screen is the last step, so its footer posts instead of navigating, and
        // the result returns through postValue.
        if (screenName == CancellationRoute.CANCELLATION_EXPLANATION.route) {
            // The keyboard may still be open from the text entry, so it is closed before the post.
            hideKeyboard()

            // The flag reason is sent only when the explanation state reports flagging, and null
            // otherwise; the option value is null if no option was chosen.
            viewModel.postCancellation(
                cancellationExplanationViewModel.uiState.cancelReasonText,
                cancellationExplanationViewModel.uiState
                    .takeIf(CancellationExplanationViewModel.ViewState::isReportingFlagReason)
                    ?.flagReasonText,
                cancellationOptionsViewModel.uiState.cancelOption?.value
            )
        } else {
            moveNext(screenName)
        }
    }

    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            hideSoftInputFromWindow(window.decorView.windowToken, 0)
        }
    }

    companion object {

        private const val RENTAL_ID = "CancellationActivity.RENTAL_ID"

        /**
         * Builds the intent that carries the rental id this activity needs in order to show
         * anything.
         */
        fun create(context: Context, rentalId: Long) =
            Intent(context, CancellationActivity::class.java)
                .putExtra(RENTAL_ID, rentalId)
    }
}
