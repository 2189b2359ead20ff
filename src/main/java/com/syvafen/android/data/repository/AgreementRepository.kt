/*
 * Reads rental agreements from the server and submits the closing check-in and check-out forms for
 * them. The JSON setup used for these calls is configured by the registerTypeAdapter override.
 * getNewAgreement fetches an agreement, stamps it with its rental id and records the session token
 * for that rental. postCheckinClose and postCheckoutClose then pick fields out of a filled-in
 * agreement and send them, along with the whole agreement as JSON and a built presentable, through
 * the private AgreementService form-encoded POSTs. Both close calls need agreement.rentalId to
 * have been set already, which getNewAgreement does.
 */
package com.syvafen.android.data.repository

import com.syvafen.android.data.network.FileTypeAdapterFactory
import android.content.Context
import com.syvafen.android.data.model.agreement.Agreement
import com.syvafen.android.data.model.agreement.checkin.requirements.SignatureCheckinRequirements
import com.syvafen.android.data.model.agreement.checkout.requirements.SignatureCheckoutRequirements
import com.syvafen.android.data.network.agreement.AgreementDataSerializer
import com.syvafen.android.data.network.agreement.AgreementDeserializer
import com.syvafen.android.data.network.agreement.SignatureCheckinSerializer
import com.syvafen.android.data.network.agreement.SignatureCheckoutSerializer
import com.syvafen.android.domain.agreement.AgreementPostTokenManager
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentable.agreement.CheckinPresentableBuilder
import com.syvafen.android.presentable.agreement.CheckoutPresentableBuilder
import com.syvafen.android.util.StringUtils
import com.google.gson.GsonBuilder
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable

class AgreementRepository(context: Context) : AbstractRepository(context) {
    /**
     * Built once per repository from the base class's create, so every call below shares one
     * service instance.
     */
    private val agreementService = create(AgreementService::class.java)

    override fun registerTypeAdapter(gsonBuilder: GsonBuilder) {
        // Calling super first keeps whatever adapters the base class registers, and the ones added
        // here come on top of them.
        super.registerTypeAdapter(gsonBuilder)
        gsonBuilder.registerTypeAdapterFactory(FileTypeAdapterFactory())
        // Agreement gets two adapters, a deserializer for reading and a serializer for writing,
        // registered one after the other.
        gsonBuilder.registerTypeAdapter(Agreement::class.java, AgreementDeserializer())
        gsonBuilder.registerTypeAdapter(Agreement::class.java, AgreementDataSerializer())
        gsonBuilder.registerTypeAdapter(SignatureCheckinRequirements::class.java, SignatureCheckinSerializer())
        gsonBuilder.registerTypeAdapter(SignatureCheckoutRequirements::class.java, SignatureCheckoutSerializer())
    }

    fun getNewAgreement(rentalId: Long): Observable<Agreement> {
        return agreementService.newAgreement(rentalId)
            .map { agreement ->
                agreement.apply { this.rentalId = rentalId }
                val movedAgreement = Agreement.moveAgreementState(agreement)
                val manager = SessionManager.getInstance()
                // Side effect on every emitted agreement: the current session API token is stored
                // under this rental id, using the context-backed AgreementPostTokenManager.
                AgreementPostTokenManager(context).setUserToken(rentalId, manager.apiToken)
                // The emitted value is what moveAgreementState returns, not the agreement received
                // from the server.
                movedAgreement
            }
    }

    suspend fun postCheckinClose(agreement: Agreement, token: String?): Response<Void> {
        val presentable = CheckinPresentableBuilder(context, agreement)
        // Reading these nested requirements assumes the check-in section and its exterior and
        // mileage parts are all present on the agreement.
        val checkinRequirements = agreement.agreementCheckin.checkinRequirements
        val exterior = checkinRequirements.exteriorInspectionCheckinRequirement
        // The form fields for the conditions are non-null Strings, so a missing condition is sent
        // as an empty value instead of being dropped.
        val insideCondition = StringUtils.emptyIfNull(exterior.insideCondition)
        val outsideCondition = StringUtils.emptyIfNull(exterior.outsideCondition)
        // Mileage may be null, and Retrofit leaves a null @Field out of the form body altogether.
        val mileage = checkinRequirements.mileageCheckinRequirement.mileage
        // The whole agreement is serialized with the repository's gson and sent as a single
        // agreement_data field, next to the individual fields picked out above.
        val agreementJson = gson.toJson(agreement, Agreement::class.java)
        val agreementPresentable = presentable.toJson()

        // A null rentalId throws here before any request is made. A token such as abc becomes the
        // header value Token token=abc, and with a null token Retrofit sends no Authorization
        // header.
        return agreementService.postCheckin(
            agreement.rentalId!!,
            insideCondition,
            outsideCondition,
            mileage,
            agreementJson,
            agreementPresentable,
            token?.let { "Token token=$it" }
        )
    }

    suspend fun postCheckoutClose(agreement: Agreement, token: String?): Response<Void> {
        val presentable = CheckoutPresentableBuilder(context, agreement)
        // The distance comes from Agreement.getDistanceDriven rather than from a field, while
        // mileage is read directly from the checkout requirements.
        val distanceDriven = Agreement.getDistanceDriven(agreement)
        val agreementCheckout = agreement.agreementCheckout
        val checkoutRequirements = agreementCheckout.checkoutRequirements
        // The gas amount may be null, in which case Retrofit omits the gas_compensation field.
        val gasCompensation = agreementCheckout.checkoutGasAdjustment.amount
        val mileage = checkoutRequirements.mileageCheckoutRequirement.mileage
        val agreementJson = gson.toJson(agreement, Agreement::class.java)
        val agreementPresentable = presentable.toJson()

        // Same rentalId, token and null-field handling as postCheckinClose, but posted to the
        // checkout path.
        return agreementService.postCheckout(
            agreement.rentalId!!,
            distanceDriven,
            gasCompensation,
            mileage,
            agreementJson,
            agreementPresentable,
            token?.let { "Token token=$it" }
        )
    }

    /**
     * Private because only this repository builds calls on it. newAgreement is Rx-based, while the
     * two POSTs are suspend functions that return the raw Response, so callers have to inspect the
     * status themselves.
     */
    private interface AgreementService {
        @GET("rentals/{rentalId}/agreement/new")
        fun newAgreement(@Path("rentalId") rentalId: Long): Observable<Agreement>

        @FormUrlEncoded
        @POST("rentals/{rentalId}/checkin")
        suspend fun postCheckin(
            @Path("rentalId") rentalId: Long,
            @Field("walkaround_inspection[inside_condition]") insideCondition: String,
            @Field("walkaround_inspection[outside_condition]") outsideCondition: String,
            @Field("mileage") mileage: Int?,
            @Field("agreement_data") agreementData: String,
            @Field("agreement_presentable") agreementPresentable: String,
            @Header("Authorization") authorization: String?
        ): Response<Void>

        @FormUrlEncoded
        @POST("rentals/{rentalId}/checkout")
        suspend fun postCheckout(
            @Path("rentalId") rentalId: Long,
            @Field("distance_driven") distanceDriven: Int?,
            @Field("gas_compensation") gasCompensation: Int?,
            @Field("mileage") mileage: Int?,
            @Field("agreement_data") agreementData: String,
            @Field("agreement_presentable") agreementPresentable: String,
            @Header("Authorization") authorization: String?
        ): Response<Void>
    }
}
