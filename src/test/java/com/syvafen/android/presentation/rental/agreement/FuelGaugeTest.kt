/*
 * Renders the fuel gauge in the light Cobalt theme from the check-in's automatic configuration,
 * with a value of 40 for a car that is not electric. It then finds the draggable thumb by its test
 * tag, drags it and looks for the 40% label.
 */
package com.syvafen.android.presentation.rental.agreement

import android.app.Application
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.unit.dp
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.syvafen.android.presentation.rental.agreement.common.fuel.composable.FuelGauge
import com.syvafen.android.presentation.rental.agreement.common.fuel.composable.checkinAutoConfiguration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The fuel gauge of the automatic reading's confirmation shows the car's level and takes no input.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FuelGaugeTest {

    /**
     * Compose rule that hosts the content set below and finds its nodes by tag or by text.
     */
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun `a read-only gauge keeps its level when its thumb is dragged`() {
        composeRule.setContent {
            CobaltTheme(isInDarkTheme = false) {
                FuelGauge(modifier = Modifier.height(380.dp), configuration = checkinAutoConfiguration(value = 40, isEV = false))
            }
        }

        // A 300-pixel upward drag from the thumb's centre; if it moved the level, no node would
        // still read 40%.
        composeRule.onNodeWithTag("TAG_FUEL_GAUGE_DRAGGABLE_THUMB").performTouchInput { swipeUp(startY = centerY, endY = centerY - 300f) }

        composeRule.onNodeWithText("40%").assertExists()
    }
}
