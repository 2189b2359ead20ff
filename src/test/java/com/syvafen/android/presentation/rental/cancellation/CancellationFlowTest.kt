/*
 * Walks the cancellation routes through their destinations and the steps through their routes, and
 * checks what the lookup functions fall back to for a null or unknown route.
 */
package com.syvafen.android.presentation.rental.cancellation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The cancellation flow's order: options, precancellation, explanation, success, then the end. */
class CancellationFlowTest {

    @Test
    fun routesFollowEachOtherToTheEnd() {
        // Each next route is the lookup of the current one's destination; the sequence ends at the
        // first route whose destination is null.
        val visited = generateSequence(CancellationRoute.CANCELLATION_OPTIONS) { route ->
            route.destination?.let(::getCancellationRouteByRoute)
        }.toList()
        // Compared with values(), the walk must meet every route once, in declaration order.
        assertEquals(CancellationRoute.values().toList(), visited)
        assertNull(CancellationRoute.CANCELLATION_SUCCESS.destination)

        // CancellationActivity.moveNext resolves the current screen's route; an unknown or null
        // route starts again at the options.
        assertEquals(CancellationRoute.CANCELLATION_OPTIONS, getCancellationRouteByRoute(null))
        assertEquals(CancellationRoute.CANCELLATION_OPTIONS, getCancellationRouteByRoute("elsewhere"))
    }

    @Test
    fun stepsGoForwardAndBack() {
        CancellationStep.values().forEach { step ->
            assertEquals(step, getCancellationStepByRoute(step.route))
            step.destination?.let { next ->
                assertEquals(step, getPreviousCancellationStep(next))
            }
        }
        assertEquals(CancellationStep.CANCELLATION_OPTIONS, getCancellationStepByRoute("unknown"))
        // A null route and the options' own route both give PRECANCELLATION as the previous step.
        assertEquals(CancellationStep.PRECANCELLATION, getPreviousCancellationStep(null))
        assertEquals(CancellationStep.PRECANCELLATION, getPreviousCancellationStep("cancellation_options"))
    }
}
