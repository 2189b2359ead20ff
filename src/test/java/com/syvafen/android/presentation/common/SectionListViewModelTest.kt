/*
 * Drives SectionListViewModel through a subclass whose getSectionList suspends on a
 * CompletableDeferred that the test completes, so each state (loading, content, error) can be seen
 * before the next one comes. The awaitState helper idles the main looper until uiState meets a
 * condition or five seconds pass. The last test needs no view model: it checks shouldShowLoading
 * on a state built by hand.
 */
package com.syvafen.android.presentation.common

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.model.SectionList
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException

// A plain Application hosts the view model.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SectionListViewModelTest {

    /** Each load waits for the next answer the test gives. */
    private class TestViewModel : SectionListViewModel(SavedStateHandle()) {
        /**
         * This is a var so that a test can swap in a fresh deferred before each reload. A deferred
         * that is already completed would answer the next load at once.
         */
        var answer = CompletableDeferred<SectionList>()
        override suspend fun getSectionList(): SectionList = answer.await()
    }

    private fun TestViewModel.awaitState(condition: (SectionListState) -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        // Each turn of the loop runs the pending main-looper work, where viewModelScope coroutines
        // resume, then sleeps 5 ms before checking the state again.
        while (!condition(uiState)) {
            check(System.currentTimeMillis() < deadline) { "state never reached: $uiState" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private val list = SectionList(title = "Rental", sections = listOf(SectionItem()))

    @Test
    fun loadingThenContentAndAReloadClearsTheOldList() {
        val viewModel = TestViewModel()

        viewModel.loadSectionList()
        viewModel.awaitState { it.isLoading }
        // While loading, no list exists yet and shouldShowLoading is true.
        assertNull(viewModel.uiState.sectionList)
        assertTrue(viewModel.uiState.shouldShowLoading())

        viewModel.answer.complete(list)
        viewModel.awaitState { !it.isLoading }
        assertSame(list, viewModel.uiState.sectionList)
        assertNull(viewModel.uiState.error)
        assertFalse(viewModel.uiState.shouldShowLoading())

        // A reload shows the loading state alone, not the previous list.
        viewModel.answer = CompletableDeferred()
        viewModel.loadSectionList()
        viewModel.awaitState { it.isLoading }
        assertNull(viewModel.uiState.sectionList)
    }

    @Test
    fun aFailedLoadExposesItsErrorAndNoList() {
        val viewModel = TestViewModel()
        viewModel.loadSectionList()
        // Completing right after the call is fine, because the deferred holds the value until
        // getSectionList awaits it.
        viewModel.answer.complete(list)
        viewModel.awaitState { it.sectionList != null }

        val failure = IOException("offline")
        // A deferred completed exceptionally makes await throw, and the view model exposes that
        // same exception as uiState.error.
        viewModel.answer = CompletableDeferred<SectionList>().apply { completeExceptionally(failure) }
        viewModel.loadSectionList()
        viewModel.awaitState { it.error != null }

        assertEquals(failure, viewModel.uiState.error)
        assertNull(viewModel.uiState.sectionList)
        assertFalse(viewModel.uiState.isLoading)
    }

    @Test
    fun aPendingRedirectStillShowsLoading() {
        // A list whose redirectTo is set counts as still loading, even though no isLoading flag is
        // passed.
        val redirecting = SectionListState(sectionList = SectionList(redirectTo = "syvafen://rentals"))
        assertTrue(redirecting.shouldShowLoading())
    }
}
