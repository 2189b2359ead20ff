/*
 * Shows a full-screen explanation of smart pricing, choosing a US or European variant from a
 * boolean carried in the launching intent. Callers build that intent with create, onCreate reads
 * the flag back and hands it to the Compose screen, and the screen's close action finishes the
 * activity.
 */
package com.syvafen.android.presentation.newcarform.pricing.smartpricing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Surface
import com.raltatia.cobalt.presentation.theme.CobaltTheme

class UnderstandSmartPricingActivity : ComponentActivity() {

    companion object {
        private const val EXTRA_IS_US_CAR = "UnderstandSmartPricingActivity.IS_US_CAR"

        fun create(context: Context, isUSCar: Boolean): Intent {
            return Intent(context, UnderstandSmartPricingActivity::class.java)
                .putExtra(EXTRA_IS_US_CAR, isUSCar)
        }
    }

    private var isUSCar = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to false, which selects the European content.
        isUSCar = intent.getBooleanExtra(EXTRA_IS_US_CAR, false)

        setContent {
            CobaltTheme {
                Surface {
                    UnderstandSmartPricingScreen(
                        isUSCar = isUSCar,
                        onCloseClick = { finish() }
                    )
                }
            }
        }
    }
}
