/*
 * Shows a Compose status screen with a fixed title inside CobaltTheme and reports a screen view to
 * analytics with an origin value. Its only action finishes the activity.
 */
package com.syvafen.android.presentation.car

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.newcarform.end.composable.NewCarFormPendingScreen
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme

class CarPendingActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, so the view is reported again after every recreation, such as a
        // rotation.
        AnalyticsUtils.sendViewWithValues(
            "/car/new/status_screen",
            hashMapOf("origin" to "car_index")
        )
        setContent {
            CobaltTheme {
                NewCarFormPendingScreen(
                    titleResId = R.string.car_wizard_us_connect_car_submission_title_2,
                    openCarIndex = this::openCarIndex
                )
            }
        }
    }

    private fun openCarIndex() {
        finish()
    }

    companion object {

        /**
         * No extras are needed because the screen's content is fixed.
         */
        fun create(context: Context) = Intent(context, CarPendingActivity::class.java)
    }
}
