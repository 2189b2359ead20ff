package com.syvafen.android.domain.survey

import android.content.Context
import com.syvafen.android.data.model.survey.owner.OwnerSurvey
import com.syvafen.android.presentation.survey.owner.OwnerSurveyActivity
import com.syvafen.android.presentation.survey.owner.OwnerSurveySource

/**
 * Offers the owner satisfaction survey once: the survey the server hands out is kept until the
 * owner is on one of the owner screens (a source is set), then its screen is opened and the survey
 * is dropped, so it is not offered again in this process.
 */
object OwnerSurveyController {

    /** The owner screen on display, the place the survey is offered from. */
    var ownerSurveySource: OwnerSurveySource? = null
        @JvmName("updateOwnerSurveySource") set

    private var ownerSurvey: OwnerSurvey? = null

    fun setOwnerSurveySource(source: OwnerSurveySource) {
        ownerSurveySource = source
    }

    fun setOwnerSurvey(survey: OwnerSurvey?) {
        ownerSurvey = survey
    }

    fun showSurveyIfNeeded(context: Context) {
        val survey = ownerSurvey ?: return
        if (ownerSurveySource == null) return
        ownerSurvey = null
        context.startActivity(OwnerSurveyActivity.create(context, survey.id))
    }
}
