package com.raltatia.cobalt.presentation.composable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner

import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.domain.statemachine.compose.StateMachineObserver
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.RatingItem
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.timber.Timber

private val sectionItemPreview = SectionItem(
    stateMachine = null,
    header = "Section",
    footer = "Footer",
    items = listOf(
        RatingItem(
            ComponentItem.Type.RATING,
            null,
            null,
            false,
            4.6f,
            42,
        ),
    ),
)

@Composable
fun Section(
    section: SectionItem,
    actions: ComponentActions? = null,
) {
    // Starts at the machine's initial state, or null when the section has no state machine;
    // remember keeps it across recompositions of the same section.
    val state = remember(section) { mutableStateOf(section.stateMachine?.initialState) }
    StateMachine(section) {
        // Writing only on change avoids invalidating readers of state when the observer reports
        // the state it is already in.
        if (state.value != it) {
            Timber.d("New state for $section is $it")
            state.value = it
        }
    }
    Timber.d("Showing Section $section ${state.value}")
    section.header?.let { header ->
        SectionTitle(title = header)
    }
    // Items without states are always shown; others only in one of their states
    section.items?.filter { item ->
        item.states.let { states -> states == null || states.contains(state.value) }
    }?.forEach { item ->
        Timber.d("Showing $item because state machine says it should be ${state.value} and it is ${item.states}")
        Component(item = item, actions = actions)
    }
    section.footer?.let { footer ->
        SectionFooter(footer = footer)
    }
}

@Composable
private fun StateMachine(
    item: SectionItem,
    stateMachineCallback: (state: String) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the section, the observer is recreated whenever a different section is shown,
    // capturing that section and its callback.
    DisposableEffect(item) {
        val observer = StateMachineObserver(
            context = context,
            item = item,
            stateMachineCallback = stateMachineCallback
        )
        lifecycleOwner.lifecycle.addObserver(observer)
        // Detaching on dispose stops the observer from calling back after the section leaves
        // composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
