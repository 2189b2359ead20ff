/*
 * Forwards owner survey fetching, dismissal and answering to a Retrofit service that is created on
 * first use. Dismissals and answers are stamped with the device's current OffsetDateTime at the
 * moment the repository method is called, and both are sent as form fields.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.survey.owner.OwnerSurvey
import java.time.OffsetDateTime
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

class OwnerSurveyRepository(context: Context) : AbstractRepository(context) {

    private val service: OwnerSurveyService by lazy { create(OwnerSurveyService::class.java) }

    suspend fun getOwnerSurvey(): OwnerSurvey = service.getOwnerSurvey()

    suspend fun postOwnerSurveyDismissal(id: Long) = service.postOwnerSurveyDismissal(id, dismissedAt = OffsetDateTime.now())

    suspend fun postOwnerSurveyAnswer(id: Long, score: Int, feedback: String) = service.postOwnerSurveyAnswer(id, score, feedback, OffsetDateTime.now())

    interface OwnerSurveyService {
        // Fetching the survey is a POST with no parameters, not a GET.
        @POST("owner_surveys")
        suspend fun getOwnerSurvey(): OwnerSurvey

        @FormUrlEncoded
        @POST("owner_surveys/{id}/dismiss")
        suspend fun postOwnerSurveyDismissal(
                @Path("id") id: Long,
                @Field("dismissed_at") dismissedAt: OffsetDateTime
        )

        // The feedback string is sent under the feedback_text key, and the completion time is sent
        // as completed_at.
        @FormUrlEncoded
        @POST("owner_surveys/{id}/answer")
        suspend fun postOwnerSurveyAnswer(
                @Path("id") id: Long,
                @Field("score") score: Int,
                @Field("feedback_text") feedback_text: String,
                @Field("completed_at") completed_at: OffsetDateTime
        )
    }
}
