/*
 * Enumerates the screens the owner survey can be opened from, each paired with its route-style
 * path string.
 */
package com.syvafen.android.presentation.survey.owner

enum class OwnerSurveySource(val path: String) {
    CAR_INDEX("/car/index"),
    MATCHES_INDEX("/matches/index"),
    RENTAL_INDEX("/rental/index"),
    PERFORMANCE("/performance"),
    MORE("/more"),
    CAR_DASHBOARD("/car/dashboard"),
    RENTAL_SHOW("/rental/show"),
}
