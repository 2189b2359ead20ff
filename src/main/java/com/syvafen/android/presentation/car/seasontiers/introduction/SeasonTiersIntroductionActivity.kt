/*
 * Shows a Compose introduction screen for season tiers and reports analytics for its view and for
 * each user action. The screen gets its UI state and retry action from a view model built through
 * a factory over the owner cars repository. The info link opens the calculation information
 * screen. The primary footer button opens a URL through the router and closes this screen. The
 * close icon, system back and secondary button each send a drop event with their own action value,
 * then go up or finish.
 */
package com.syvafen.android.presentation.car.seasontiers.introduction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.domain.car.seasontiers.SeasonTiersActivityViewModel
import com.syvafen.android.domain.car.seasontiers.SeasonTiersActivityViewModelFactory
import com.syvafen.android.presentation.car.seasontiers.calculationinformation.SeasonTiersCalculationInformationActivity
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.utils.upOrFinish
import com.raltatia.router.Router

class SeasonTiersIntroductionActivity : BaseActivity() {
    /**
     * Set in onCreate before setContent and the back callback read it; reading it earlier throws.
     */
    private lateinit var activityViewModel: SeasonTiersActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsUtils.sendView("/car/season_tiers_modal/viewed")

        activityViewModel = run {
            val factory = SeasonTiersActivityViewModelFactory(OwnerCarsRepository(applicationContext))
            // The provider is scoped to this activity, so after a configuration change it returns
            // the existing view model and keeps its state instead of building a new one.
            ViewModelProvider(this, factory).get(SeasonTiersActivityViewModel::class.java)
        }

        setContent {
            CobaltTheme {
                SeasonTiersIntroductionScreen(
                    topAppBar = { TopAppBar() },
                    uiState = activityViewModel.uiState,
                    navigateToCalculationInformation = ::navigateToCalculationInformation,
                    onRetryClick = activityViewModel::loadSeasonTiersRecommendations,
                    onFooterPrimaryButtonClick = ::onFooterPrimaryButtonClick,
                    onFooterSecondaryButtonClick = ::onFooterSecondaryButtonClick
                )
            }
        }

        // Replaces the default back handling, so system back sends the same drop event as the
        // close icon before leaving.
        onBackPressedDispatcher.addCallback(this) {
            trackIntroductionDropped("close_button")
            upOrFinish()
        }
    }

    @Composable
    private fun TopAppBar() {
        ExtendedTopAppBar(
            configuration = ExtendedTopAppBarConfiguration()
                .navigation(NavigationType.CLOSE) {
                    // Uses the same "close_button" value as system back, so both exits are
                    // reported alike.
                    trackIntroductionDropped("close_button")
                    upOrFinish()
                }
        )
    }

    private fun navigateToCalculationInformation() {
        startActivity(SeasonTiersCalculationInformationActivity.create(this))
        AnalyticsUtils.sendView("/car/season_tiers_modal/info/clicked")
    }

    private fun onFooterPrimaryButtonClick(url: String) {
        Router.open(this, url)
        AnalyticsUtils.sendView("/car/season_tiers_modal/review_price/clicked")
        // Calls finish instead of upOrFinish, so this screen closes once the URL has been handed
        // to the router, without going up to a parent.
        finish()
    }

    private fun onFooterSecondaryButtonClick() {
        // "do_it_later" tells this exit apart from the close paths.
        trackIntroductionDropped("do_it_later")
        upOrFinish()
    }

    /**
     * Sends a map with the single key "action" holding the given value.
     */
    private fun trackIntroductionDropped(actionValue: String) {
        AnalyticsUtils.sendViewWithValues(
            "/car/season_tiers_modal/drop",
            hashMapOf(
                Pair("action", actionValue)
            )
        )
    }

    companion object {
        fun create(context: Context) = Intent(context, SeasonTiersIntroductionActivity::class.java)
    }
}
