/*
 * Maps navigation route strings back to cancellation steps, both to find the current step and to
 * find the one before it.
 */
@file:JvmName("CancellationStepKt")

package com.syvafen.android.presentation.rental.cancellation

/**
 * Any route not listed, including the empty case, falls back to the first step instead of failing.
 */
fun getCancellationStepByRoute(route: String): CancellationStep =
    when (route) {
        "cancellation_options" -> CancellationStep.CANCELLATION_OPTIONS
        "precancellation" -> CancellationStep.PRECANCELLATION
        "cancellation_explanation" -> CancellationStep.CANCELLATION_EXPLANATION
        "cancellation_success" -> CancellationStep.CANCELLATION_SUCCESS
        else -> CancellationStep.CANCELLATION_OPTIONS
    }

/**
 * A null, unknown or "cancellation_options" route gives PRECANCELLATION; for example
 * "cancellation_success" gives CANCELLATION_EXPLANATION, one step back.
 */
fun getPreviousCancellationStep(route: String?): CancellationStep =
    when (route) {
        "precancellation" -> CancellationStep.CANCELLATION_OPTIONS
        "cancellation_explanation" -> CancellationStep.PRECANCELLATION
        "cancellation_success" -> CancellationStep.CANCELLATION_EXPLANATION
        else -> CancellationStep.PRECANCELLATION
    }
