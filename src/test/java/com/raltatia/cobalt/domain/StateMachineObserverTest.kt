/*
 * Runs a StateMachineObserver on a hand-made lifecycle owner and records each state it reports.
 * observe builds a section starting in "upcoming", registers the observer and moves the lifecycle
 * to STARTED, which is when due transitions are taken. The tests then advance Robolectric's main
 * looper to fire later transitions. Transition times are set relative to the wall clock when the
 * test runs.
 */
package com.raltatia.cobalt.domain

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import com.raltatia.cobalt.domain.statemachine.compose.StateMachineObserver
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.model.statemachine.ComponentStateMachine
import com.raltatia.cobalt.model.statemachine.transition.DateTimeTransition
import com.raltatia.cobalt.model.statemachine.transition.Transition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Date

/**
 * A section's state machine moves along its date-time transitions: those already due on start,
 * then each one when its time comes, and only from one of its `from` states.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StateMachineObserverTest {

    private val owner = object : LifecycleOwner {
        // createUnsafe skips LifecycleRegistry's main-thread checks, so the test can drive the
        // owner directly.
        override val lifecycle = LifecycleRegistry.createUnsafe(this)
    }

    private fun transition(from: List<String>, to: String, inMillis: Long) =
        DateTimeTransition(Transition.Type.DATETIME, from, to, Date(System.currentTimeMillis() + inMillis))

    private fun observe(vararg transitions: DateTimeTransition): MutableList<String> {
        val states = mutableListOf<String>()
        val section = SectionItem(stateMachine = ComponentStateMachine("upcoming", transitions.toList()))
        owner.lifecycle.addObserver(
            StateMachineObserver(ApplicationProvider.getApplicationContext(), section) { states += it }
        )
        // Moving to STARTED passes through CREATED, so the observer gets both events before
        // observe returns.
        owner.lifecycle.currentState = Lifecycle.State.STARTED
        return states
    }

    @Test
    fun `due transitions are taken on start, later ones when their time comes`() {
        val states = observe(
            transition(listOf("upcoming"), "started", inMillis = -60_000),
            transition(listOf("started"), "ended", inMillis = 60_000),
        )
        // Only the state reached by the due transition is reported on start; the starting
        // "upcoming" is not.
        assertEquals(listOf("started"), states)

        // Two minutes of looper time passes the one-minute transition from "started" to "ended".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(listOf("started", "ended"), states)
    }

    @Test
    fun `a transition from another state is not taken`() {
        val states = observe(transition(listOf("started"), "ended", inMillis = -60_000))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        // The only transition needs "started", so the section stays in "upcoming", which is
        // reported once on start.
        assertEquals(listOf("upcoming"), states)
    }
}
