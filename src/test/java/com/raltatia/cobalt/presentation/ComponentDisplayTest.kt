/*
 * Renders items both ways the library offers: as Views through Robolectric and as composables
 * through a Compose test rule. The factory test checks the View's class and its text1 and text2
 * TextViews. The composable test looks for a node with the note's text. The last test subclasses
 * the factory to swap its location actions, then checks the application for a started activity.
 */
package com.raltatia.cobalt.presentation

import android.app.Application
import android.widget.TextView
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.domain.LocationInfoActions
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.LocationInfoItem
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.model.NoteItem
import com.raltatia.cobalt.model.NoteTitledItem
import com.raltatia.cobalt.presentation.composable.Component
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.view.NoteTitledView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An item is shown with its text, as a View built by the factory from its type and as a
 * composable.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComponentDisplayTest {

    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun `the factory builds the View of the item's type showing its texts`() {
        val item = NoteTitledItem(
            type = ComponentItem.Type.NOTE_TITLED,
            title = "Before you leave",
            text = "Return the car <b>with a full tank</b>",
        )

        // The factory picks NoteTitledView from the item's NOTE_TITLED type.
        val view = ComponentViewFactory(ApplicationProvider.getApplicationContext()).createView(item)

        assertTrue(view is NoteTitledView)
        // The title lands in android.R.id.text1 and the body in text2.
        assertEquals("Before you leave", view.findViewById<TextView>(android.R.id.text1)!!.text.toString())
        // The bold tags are shown as styling, so the plain string holds only the words.
        assertEquals("Return the car with a full tank", view.findViewById<TextView>(android.R.id.text2)!!.text.toString())
    }

    @Test
    fun `a composable component shows the item's text`() {
        composeRule.setContent {
            CobaltTheme(isInDarkTheme = false) {
                // NoteItem is built from its text alone, with every other field left to its
                // default.
                Component(item = NoteItem(text = "Tolls are charged after the rental"))
            }
        }

        composeRule.onNodeWithText("Tolls are charged after the rental").assertExists()
    }

    @Test
    fun `a tap on a location whose screen overrides the click runs the screen's handler and opens no map`() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        var clicked = false
        val factory = object : ComponentViewFactory(app) {
            // Overriding locationInfoActions is how a screen takes over taps on location items.
            override val locationInfoActions = object : LocationInfoActions {
                // Returning ClickableAction.Override makes the view run the given lambda on tap.
                override fun onClick(item: LocationInfoItem) = ActionType.ClickableAction.Override { clicked = true }
            }
        }
        val marker = MapItem.Marker(MapItem.Marker.Type.PIN, MapItem.Marker.Style.PRECISE, 48.85f, 2.35f)
        val item = LocationInfoItem(
            ComponentItem.Type.LOCATION_INFO, null, null, "Pick-up", "1 rue de Rivoli", MapItem(carTitle = "Clio", markers = listOf(marker)), null, "Clio",
        )

        factory.createView(item).performClick()

        assertTrue(clicked)
        // No activity was started, so the screen's handler replaced the default map opening rather
        // than adding to it.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
