/*
 * Lists the owner survey steps in declared order: NPS, then FEEDBACK.
 */
package com.syvafen.android.presentation.survey.owner

enum class OwnerSurveySteps {
    NPS, FEEDBACK
}
