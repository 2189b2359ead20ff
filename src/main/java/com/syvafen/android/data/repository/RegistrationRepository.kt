/*
 * Reads and submits the profile wizard. The GET sends the object type and id together with the
 * custom step names and field types this client supports, and the server answers with a FormStep.
 * Submissions go to the same PUT endpoint and are parsed either as a FormStep or as a
 * Registration. Both are wrapped in Response, so the caller reads the HTTP status itself.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.common.form.FieldType
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.form.StepName
import com.syvafen.android.data.model.registration.Registration
import com.syvafen.android.data.model.registration.RegistrationBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

class RegistrationRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(RegistrationService::class.java) }

    suspend fun getProfileWizard(orderId: Long?): FormStep {
        // With a null orderId, both object_type and object_id are null. Retrofit leaves null query
        // parameters out, so the wizard is requested without an object.
        return service.getProfileWizard(getObjectType(orderId), orderId, supportedCustomSteps, supportedFieldTypes)
    }

    suspend fun putProfileWizard(body: RegistrationBody): Response<FormStep> {
        return service.putProfileWizard(body)
    }

    /** The same answer read as the older wizard's [Registration], which its step screens hold. */
    suspend fun putRegistration(body: RegistrationBody): Response<Registration> {
        return service.putRegistration(body)
    }

    interface RegistrationService {

        @GET("users/profile_wizard")
        suspend fun getProfileWizard(
            @Query("object_type") objectType: String?,
            @Query("object_id") objectId: Long?,
            @Query("supported_custom_steps") customSteps: List<String>,
            @Query("supported_field_types") fieldTypes: List<String>
        ): FormStep

        @PUT("users/profile_wizard")
        suspend fun putProfileWizard(@Body body: RegistrationBody): Response<FormStep>

        @PUT("users/profile_wizard")
        suspend fun putRegistration(@Body body: RegistrationBody): Response<Registration>
    }

    companion object {
        /**
         * Computed once, when the companion object loads. A list query value is sent as one
         * repeated parameter per entry.
         */
        val supportedCustomSteps: List<String> = ArrayList(StepName.stepsMap.keys)

        val supportedFieldTypes: List<String> = FieldType.values().asList().map {
            it.name.lowercase()
        }

        // An order id means the wizard is requested for an order
        fun getObjectType(orderId: Long?): String? {
            return orderId?.let { "order" }
        }
    }
}
