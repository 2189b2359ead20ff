/*
 * Status values that StateCarSummary maps to a trailing spinner, error icon or nothing.
 */
package com.syvafen.android.presentation.owner.carkeys

enum class StateCarSummaryState {
    UNKNOWN,
    PENDING,
    SUCCESS,
    ERROR
}
