/*
 * Shows a rental's live fuel reading in a Compose screen hosted by a fragment. The fragment builds
 * a view model from a repository and the rental id in its arguments, requests the fuel detail, and
 * hands the view model's state to LiveFuelScreen. That screen always draws a top bar, then picks a
 * loader, an error with retry, or the content from the state. The content stacks a two-thumb gauge
 * for check-in and current fuel above optional note and description blocks.
 */
package com.syvafen.android.presentation.rental.fuel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.syvafen.android.data.repository.LiveFuelRepository
import com.syvafen.android.presentation.help.HelpSource
import com.syvafen.android.presentation.help.home.HelpHomeActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.syvafen.android.data.model.rental.FuelGaugeItem
import com.syvafen.android.data.model.rental.LiveFuelResponse
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.presentation.rental.agreement.common.fuel.composable.FuelGauge
import com.syvafen.android.presentation.rental.agreement.common.fuel.composable.liveFuelConfiguration
import com.syvafen.android.util.ErrorMessageUtils
import com.raltatia.cobalt.model.BasicDescriptionItem
import com.raltatia.cobalt.model.NoteItem
import com.raltatia.cobalt.presentation.composable.BasicDescription
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.Loader
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem
import com.raltatia.timber.Timber
import com.zalnorex.voiturelib.R

@Composable
fun LiveFuelScreen(
    uiState: LiveFuelViewModel.ViewState,
    activity: ComponentActivity?,
    onHelpClick: () -> Unit,
    onRefreshClick: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // While there is no response yet (loading or error), the bar shows an empty title.
        val title = uiState.value?.title ?: ""
        TopAppBar(
            title = title,
            activity,
            onHelpClick
        )

        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Order matters: loading wins over error, and error wins over data. If none of them
            // applies and value is null, nothing is drawn below the bar.
            when {
                uiState.isLoading ->
                    Box(contentAlignment = Alignment.Center) {
                        Loader()
                    }

                uiState.error != null ->
                    Box(contentAlignment = Alignment.Center) {
                        ErrorView(
                            message = ErrorMessageUtils.getErrorMessage(LocalContext.current, uiState.error),
                            buttonText = stringResource(R.string.shared_retry)
                        ) {
                            // Retry only reports the click; the fragment wires this to
                            // getFuelDetail.
                            onRefreshClick()
                        }
                    }

                else ->
                    uiState.value?.let {
                        // maxHeight is the height left under the top bar, as measured by
                        // BoxWithConstraints. With 600dp available, the gauge gets a minimum of
                        // 300dp.
                        LiveFuel(
                            response = it,
                            maxHeight = this.maxHeight
                        )
                    }
            }
        }
    }
}

@Composable
private fun LiveFuel(
    response: LiveFuelResponse,
    maxHeight : Dp
) {
    // Scrolling keeps the note and descriptions reachable when the gauge's minimum height pushes
    // them past the screen.
    Column(
        Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LiveFuelGauge(response.fuelGaugeItem, maxHeight)

        // Each optional block is skipped when its item is null, so a response with only a gauge
        // shows just the gauge.
        response.noteItem?.let { noteItem ->
            Note(
                item = noteItem
            )
        }

        response.basicDescriptionItem1?.let { basicDescriptionItem1 ->
            BasicDescription(
                item = basicDescriptionItem1
            )
        }

        response.basicDescriptionItem2?.let { basicDescriptionItem2 ->
            BasicDescription(
                item = basicDescriptionItem2
            )
        }
    }
}

@Composable
private fun LiveFuelGauge(
    item: FuelGaugeItem,
    maxHeight: Dp
) {
    // Left thumb is the check-in level and right thumb the current level. A null check-in subtitle
    // becomes an empty string through orEmpty, while the current subtitle is passed as it is.
    val configuration = liveFuelConfiguration(
        leftThumbValuePercent = item.checkinFuelLevel,
        checkinSubtitle = item.checkinFuelLevelSubtitle.orEmpty(),
        rightThumbValuePercent = item.currentFuelLevel,
        rightThumbSubtitle = item.currentFuelLevelSubtitle
    )

    // This runs on every recomposition of this function, so the item can be logged more than once
    // per screen.
    Timber.i("Showing Live Fuel Gauge for $item")

    // The gauge takes at least half of the available height
    FuelGauge(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = maxHeight * 0.5f),
        configuration = configuration
    )
}

@Composable
private fun TopAppBar(
    title: String,
    activity: ComponentActivity?,
    onHelpClick: () -> Unit
) {
    // The close button uses the given activity, and the help action is always shown rather than
    // moved to an overflow menu.
    ExtendedTopAppBar(
        configuration = ExtendedTopAppBarConfiguration()
            .navigation(NavigationType.CLOSE, activity),
        title = title,
        actions = listOf(
            ActionMenuItem.IconableMenuItem.ImplAlwaysShow(
                title = stringResource(R.string.navigation_help),
                onClick = onHelpClick
            )
        )
    )
}

/**
 * The live fuel page of a rental (the rental page's fuel row opens it through
 * `Routes.rentalShowFuel`, in a `FragmentHolderActivity`): the fuel at check-in and now, loaded
 * once when the page opens and again on retry; help opens the rental's help home.
 */
class LiveFuelFragment : Fragment() {

    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onCreateView reads it.
     */
    private lateinit var viewModel: LiveFuelViewModel

    /**
     * Read from the arguments on each access, giving -1 when the key is absent. requireArguments
     * throws if the fragment has no arguments bundle.
     */
    private val rentalId: Long
        get() = requireArguments().getLong(ARGUMENT_RENTAL_ID, -1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repository gets the application context rather than the activity. The factory only
        // matters when the provider has no view model stored for this fragment yet.
        val factory = LiveFuelViewModelFactory(LiveFuelRepository(requireActivity().applicationContext), rentalId)
        viewModel = ViewModelProvider(this, factory).get(LiveFuelViewModel::class.java)
        val state = viewModel.uiState
        // A fresh start always loads. After recreation it loads only if the kept view model is
        // idle with no data and no error. This avoids refetching after a rotation, while a new
        // view model after process death still loads.
        if (savedInstanceState == null || (state.value == null && !state.isLoading && state.error == null)) {
            viewModel.getFuelDetail()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // The composition is disposed with the fragment's view lifecycle, not the fragment's
            // own, so it is released when the view is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                CobaltTheme {
                    LiveFuelScreen(
                        uiState = viewModel.uiState,
                        activity = activity,
                        onHelpClick = {
                            startActivity(HelpHomeActivity.createWithRentalId(requireContext(), rentalId, HelpSource.RENTAL))
                        },
                        onRefreshClick = viewModel::getFuelDetail
                    )
                }
            }
        }

    companion object {
        /**
         * Callers must put the rental id as a Long under this key, or rentalId falls back to -1.
         */
        const val ARGUMENT_RENTAL_ID = "LiveFuelFragment.RENTAL_ID"
    }
}
