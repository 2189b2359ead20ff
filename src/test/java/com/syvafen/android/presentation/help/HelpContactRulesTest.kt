/*
 * Builds HelpContactViewModel directly from a SavedStateHandle holding the rental id, the page
 * identifier and the help source, with a HelpRepository on the test app. It checks what loading
 * the contact page yields and what gets sent to AppStart.backend. awaitState polls uiState while
 * idling the main looper, for up to ten seconds; callButton reads the single button in the sticky
 * footer of the loaded page.
 */
package com.syvafen.android.presentation.help

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.syvafen.android.AppStart
import com.syvafen.android.presentation.common.SectionListState
import com.syvafen.android.presentation.help.contact.HelpContactViewModel
import com.raltatia.cobalt.model.ButtonItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Help contact: the contact page of the browsing location comes from the server and the page's
 * checkbox enables the call button. An identifier the view model does not know ends in an error, and
 * without a rental no roadside assistance request is sent.
 */
@RunWith(RobolectricTestRunner::class)
class HelpContactRulesTest {

    /**
     * A getter, so each use reads AppStart.backend as it stands at that moment.
     */
    private val server get() = AppStart.backend

    /**
     * rentalId defaults to 7; passing null stores a null rental id under its key, which is the
     * no-rental case.
     */
    private fun viewModel(identifier: String, rentalId: Long? = 7L) = HelpContactViewModel(
        SavedStateHandle(
            mapOf(
                "HelpContactViewModel.RENTAL_ID" to rentalId,
                "HelpContactViewModel.IDENTIFIER" to identifier,
                "HelpContactViewModel.HELP_SOURCE" to HelpSource.RENTAL,
            )
        ),
        HelpRepository(AppStart.app)
    )

    private fun HelpContactViewModel.awaitState(condition: (SectionListState) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition(uiState)) {
            check(System.currentTimeMillis() < deadline) { "state never reached: $uiState" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * single() fails the test if the footer holds more or fewer than one item, and each !! fails
     * if the page or its footer is missing.
     */
    private fun HelpContactViewModel.callButton() =
        uiState.sectionList!!.stickyFooterSection!!.items!!.single() as ButtonItem

    @Test
    fun roadsideAssistanceCallIsEnabledByTheCheckbox() {
        val viewModel = viewModel("contact_roadside_assistance")
        viewModel.loadSectionList()
        viewModel.awaitState { it.sectionList != null }

        assertEquals("Roadside assistance", viewModel.uiState.sectionList!!.title)
        assertEquals(false, viewModel.callButton().enabled)
        // After changeStickyFooterButtonEnabled(true), the footer's button reads back as enabled.
        viewModel.changeStickyFooterButtonEnabled(true)
        assertEquals(true, viewModel.callButton().enabled)

        // Online pages carry the user's role, so the server can tell drivers and owners apart.
        assertTrue(server.received().first { it.path.endsWith("help/contact_roadside_assistance") }.query!!.contains("user_behaviour="))
    }

    @Test
    fun unknownContactEndsInAnErrorAndNothingIsPostedWithoutARental() {
        val viewModel = viewModel("contact_nobody", rentalId = null)
        viewModel.loadSectionList()
        // Waits for both an error and the end of loading, so the asserts read the settled state.
        viewModel.awaitState { it.error != null && !it.isLoading }

        assertNull(viewModel.uiState.sectionList)
        assertNotNull(viewModel.uiState.error)
        // Idling the looper runs any request the call launched before the received requests are
        // checked.
        viewModel.requestRoadsideAssistance()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(server.received().any { it.method == "POST" && it.path.contains("roadside_assistance") })
    }
}
