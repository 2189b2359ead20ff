/*
 * Backs a screen built from a SectionList. Subclasses supply the list through getSectionList.
 * loadSectionList moves uiState through loading, loaded and error phases. The list's onShow and
 * onClose commands go into a buffered channel that the UI reads through commandsFlow. The last
 * loaded list is kept so onFinish can emit its close commands, and a failed load clears it.
 */
package com.syvafen.android.presentation.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.model.command.Command
import com.raltatia.timber.Timber
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

abstract class SectionListViewModel(
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Compose snapshot state: each copy assigned below replaces the whole value, so readers
     * recompose.
     */
    var uiState by mutableStateOf(SectionListState())

    /**
     * Last successfully loaded list, read by onFinish; it is null before the first load and after
     * an error.
     */
    private var sectionList: SectionList? = null

    /**
     * Holds up to 100 undelivered commands for collectors that subscribe late; each command is
     * delivered once. Once full, the oldest is dropped instead of suspending the emitter.
     */
    private val _commandsFlow = Channel<Command<*>>(
        capacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * receiveAsFlow reads one shared channel, so with several collectors each command reaches only
     * one of them.
     */
    val commandsFlow: Flow<Command<*>> = _commandsFlow.receiveAsFlow()

    /**
     * The default throws IllegalStateException, so a subclass must override this or replace
     * loadSectionList.
     */
    open suspend fun getSectionList(): SectionList =
        error("Must implement getSectionList() or override loadSectionList()")

    open fun load(url: String) {}

    open fun loadSectionList() {
        viewModelScope.execute(
            {
                // Clears the previous list and error before fetching, so only the loading state
                // shows.
                uiState = uiState.copy(sectionList = null, isLoading = true, error = null)
                getSectionList()
            },
            { sectionList ->
                this.sectionList = sectionList
                uiState = uiState.copy(sectionList = sectionList, isLoading = false, error = null)
                // Runs after uiState holds the new list, so onShow commands are queued once the
                // content is in state.
                triggerOnShowEvents(sectionList)
            },
            { errorState ->
                this.sectionList = null
                uiState = uiState.copy(sectionList = null, isLoading = false, error = errorState)
            }
        )
    }

    fun onFinish() {
        Timber.i("onFinish")
        triggerOnCloseEvents(sectionList)
    }

    private fun triggerOnShowEvents(sectionList: SectionList?) {
        Timber.d("triggerOnShowEvents ${sectionList?.events?.onShow}")
        sectionList?.events?.onShow?.let(::tryEmit)
    }

    private fun triggerOnCloseEvents(sectionList: SectionList?) {
        Timber.d("triggerOnCloseEvents ${sectionList?.events?.onClose}")
        sectionList?.events?.onClose?.let(::tryEmit)
    }

    private fun tryEmit(commands: List<Command<*>>?) = commands?.apply {
        forEach {
            if (_commandsFlow.trySend(it).isFailure) {
                Timber.w("Failed to emit command $it")
            }
        }
    }
}
