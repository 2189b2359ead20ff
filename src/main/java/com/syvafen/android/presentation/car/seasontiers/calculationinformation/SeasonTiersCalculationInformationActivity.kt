/*
 * Shows the season tiers calculation screen as a Compose activity inside the Cobalt theme. The
 * screen gets a top bar whose close navigation finishes the activity.
 */
package com.syvafen.android.presentation.car.seasontiers.calculationinformation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.syvafen.android.presentation.common.BaseActivity
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.theme.CobaltTheme

/**
 * How season price tiers are calculated, opened from the season tiers introduction; the close
 * icon goes back to it.
 */
class SeasonTiersCalculationInformationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContent replaces any view-based layout. The theme wraps the screen so the Cobalt
        // composables inside it are styled by it.
        setContent {
            CobaltTheme {
                // The screen takes the top bar as a composable slot. The bar is built here so that
                // its close action can call this activity's finish().
                SeasonTiersCalculationInformationScreen(
                    topAppBar = {
                        ExtendedTopAppBar(
                            configuration = ExtendedTopAppBarConfiguration()
                                .navigation(NavigationType.CLOSE) { finish() }
                        )
                    }
                )
            }
        }
    }

    companion object {
        /**
         * An explicit intent with no extras, because the screen needs no arguments to show.
         */
        fun create(context: Context) = Intent(context, SeasonTiersCalculationInformationActivity::class.java)
    }
}
