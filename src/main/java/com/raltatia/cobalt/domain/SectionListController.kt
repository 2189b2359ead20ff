package com.raltatia.cobalt.domain

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.raltatia.cobalt.domain.statemachine.compose.StateMachineObserver
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.model.statemachine.transition.DateTimeTransition
import java.util.Date

/**
 * Hands a section list to [callback] with, in each section, the items shown in the state its
 * state machine is in (items without states are always shown), and hands it again whenever a
 * date-time transition changes a state while [lifecycle] is started.
 */
class SectionListController(
    private val context: Context,
    private val lifecycle: Lifecycle,
    private val callback: Callback,
) : DefaultLifecycleObserver {

    interface Callback {
        fun bindSections(sectionList: SectionList)
    }

    private val handler = Handler(context.mainLooper ?: Looper.getMainLooper())
    private val rebind = Runnable { bind() }

    // Wall-clock time advanced with the handler's monotonic clock (see StateMachineObserver).
    private val startTime = System.currentTimeMillis()
    private val startElapsed = SystemClock.elapsedRealtime()

    var sectionList: SectionList? = null
        set(value) {
            field = value
            bind()
        }

    override fun onStart(owner: LifecycleOwner) {
        bind()
    }

    override fun onStop(owner: LifecycleOwner) {
        handler.removeCallbacks(rebind)
    }

    private fun bind() {
        handler.removeCallbacks(rebind)
        val list = sectionList ?: return
        val now = Date(startTime + SystemClock.elapsedRealtime() - startElapsed)
        var next: Date? = null
        val sections = list.sections?.map { section ->
            val machine = section.stateMachine ?: return@map section
            val state = StateMachineObserver.stateAt(machine, now)
            machine.transitions.filterIsInstance<DateTimeTransition>()
                .filter { it.datetime.after(now) && it.from.contains(state) }
                .minByOrNull { it.datetime }
                ?.let { if (next == null || it.datetime.before(next)) next = it.datetime }
            section.copy(items = section.items?.filter { item -> item.states.let { it == null || it.contains(state) } })
        }
        callback.bindSections(list.copy(sections = sections))
        val due = next
        if (due != null && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            handler.postDelayed(rebind, due.time - now.time)
        }
    }
}
