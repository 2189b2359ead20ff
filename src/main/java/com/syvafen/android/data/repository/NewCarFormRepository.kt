/*
 * Drives a car creation wizard held on the server. postCarWizard opens a wizard from an optional
 * creation flow and estimator values and returns a FormStep. Later calls address that wizard by
 * id: they read its current step, submit a named step with PUT, or fetch a named step with a brand
 * id query. Only putCarWizard returns a Response, so its status is left for the caller to check;
 * the other calls throw on HTTP errors.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.estimator.EstimatorValues
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.form.StepName
import com.syvafen.android.data.model.newcarform.NewCarFormBody
import com.syvafen.android.data.model.newcarform.NewCarFormPostBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

class NewCarFormRepository(context: Context) : AbstractRepository(context) {

    /**
     * value is the string meant for the creationFlow of postCarWizard; NON_ELIGIBLE carries null,
     * which leaves the flow unset in the post body.
     */
    enum class CreationFlow(val value: String?) {
        OPEN("open"),
        STANDARD("standard"),
        NON_ELIGIBLE(null)
    }

    private val service by lazy { create(NewCarFormService::class.java) }

    suspend fun postCarWizard(creationFlow: String?, values: EstimatorValues?): FormStep {
        return service.postCarWizard(NewCarFormPostBody(creationFlow, values))
    }

    suspend fun getCarWizard(id: Long) = service.getCarWizard(id)

    /**
     * The string from name.name() becomes the {id} path segment, so it must match the step names
     * the server uses.
     */
    suspend fun putCarWizard(id: Long, name: StepName, body: NewCarFormBody) = service.putCarWizard(id, name.name(), body)

    /**
     * brandId is sent as the form[brand_id] query parameter on the same step path that
     * putCarWizard uses.
     */
    suspend fun getCarModel(id: Long, name: StepName, brandId: String) = service.getCarModel(id, name.name(), brandId)

    interface NewCarFormService {
        @POST("car_wizards")
        suspend fun postCarWizard(@Body body: NewCarFormPostBody): FormStep

        @GET("car_wizards/{car_wizard_id}/steps/current")
        suspend fun getCarWizard(@Path("car_wizard_id") id: Long): FormStep

        @PUT("car_wizards/{car_wizard_id}/steps/{id}")
        suspend fun putCarWizard(@Path("car_wizard_id") wizardId: Long, @Path("id") stepName: String, @Body body: NewCarFormBody): Response<FormStep>

        @GET("car_wizards/{car_wizard_id}/steps/{id}")
        suspend fun getCarModel(
            @Path("car_wizard_id") wizardId: Long,
            @Path("id") stepName: String,
            @Query("form[brand_id]") brandId: String
        ): FormStep
    }
}
