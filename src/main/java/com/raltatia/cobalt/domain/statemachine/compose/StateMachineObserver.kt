package com.raltatia.cobalt.domain.statemachine.compose

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.model.statemachine.ComponentStateMachine
import com.raltatia.cobalt.model.statemachine.transition.DateTimeTransition
import java.util.Date

/**
 * Runs the state machine of a section while its lifecycle is started: from the machine's initial
 * state it takes every transition whose trigger time has passed, reports the state reached to
 * [stateMachineCallback], and waits for the next transition due from that state to report again.
 * A section without a state machine reports nothing.
 */
class StateMachineObserver(
    private val context: Context,
    private val item: SectionItem,
    private val stateMachineCallback: (state: String) -> Unit,
) : DefaultLifecycleObserver {

    private val handler = Handler(context.mainLooper ?: Looper.getMainLooper())
    private val update = Runnable { update() }

    // The wall-clock time is read once on start and then advanced with the monotonic clock the
    // handler schedules with, so a change of the device's clock does not shift the transitions.
    private var startTime = 0L
    private var startElapsed = 0L

    override fun onStart(owner: LifecycleOwner) {
        startTime = System.currentTimeMillis()
        startElapsed = SystemClock.elapsedRealtime()
        update()
    }

    override fun onStop(owner: LifecycleOwner) {
        handler.removeCallbacks(update)
    }

    private fun update() {
        handler.removeCallbacks(update)
        val stateMachine = item.stateMachine ?: return
        val now = Date(startTime + SystemClock.elapsedRealtime() - startElapsed)
        val state = stateAt(stateMachine, now)
        stateMachineCallback(state)
        nextTransition(stateMachine, state, now)?.let { next ->
            handler.postDelayed(update, next.datetime.time - now.time)
        }
    }

    companion object {
        /**
         * The state reached at [date]: transitions are taken in the order of their trigger times,
         * each one only from one of its `from` states.
         */
        internal fun stateAt(stateMachine: ComponentStateMachine, date: Date): String {
            var state = stateMachine.initialState
            stateMachine.transitions
                .filterIsInstance<DateTimeTransition>()
                .filter { !it.datetime.after(date) }
                .sortedBy { it.datetime }
                .forEach { transition ->
                    if (transition.from.contains(state)) state = transition.to
                }
            return state
        }

        private fun nextTransition(
            stateMachine: ComponentStateMachine,
            state: String,
            date: Date,
        ): DateTimeTransition? = stateMachine.transitions
            .filterIsInstance<DateTimeTransition>()
            .filter { it.datetime.after(date) && it.from.contains(state) }
            .minByOrNull { it.datetime }
    }
}
