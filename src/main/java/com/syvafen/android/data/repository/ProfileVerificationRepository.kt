/*
 * Drives a profile verification through its steps on the server with suspend Retrofit calls, each
 * returning the updated ProfileVerification. A verification is created with new and then read or
 * advanced by id, with one PUT per step and restart as a further PUT on the same id. Requests are
 * written with the repository's Gson, to which an extra exclusion strategy is added for
 * serialization only.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.syvafen.android.data.model.profileverification.DrivingLicense
import com.syvafen.android.data.model.profileverification.IdentityDocument
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.json.LocalSerializationExclusionStrategy
import com.google.gson.GsonBuilder

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

class ProfileVerificationRepository(context: Context) : AbstractRepository(context) {
    /**
     * Created on the first call rather than when the repository is constructed.
     */
    private val service: ProfileVerificationService by lazy {
        create(ProfileVerificationService::class.java)
    }

    /**
     * Keeps the parent's type adapters and adds LocalSerializationExclusionStrategy. Gson consults
     * it only when writing JSON, so it does not change how replies are parsed.
     */
    override fun registerTypeAdapter(gsonBuilder: GsonBuilder) {
        super.registerTypeAdapter(gsonBuilder)
        gsonBuilder.addSerializationExclusionStrategy(LocalSerializationExclusionStrategy())
    }

    /**
     * Each call suspends until the reply arrives. Retrofit throws on a non-2xx status, so callers
     * receive either a ProfileVerification or an exception.
     */
    suspend fun new(): ProfileVerification =
            service.new()

    suspend fun get(id: Long): ProfileVerification =
            service.get(id)

    suspend fun putDrivingLicence(id: Long, drivingLicense: DrivingLicense): ProfileVerification =
            service.putDrivingLicence(id, drivingLicense)

    suspend fun putIdDocument(id: Long, identityDocument: IdentityDocument): ProfileVerification =
            service.putIdDocument(id, identityDocument)

    /**
     * The selfie, video and motion calls send only the id in the path, with no body of their own.
     */
    suspend fun putSelfie(id: Long): ProfileVerification =
            service.putSelfie(id)

    suspend fun putVideo(id: Long): ProfileVerification =
            service.putVideo(id)

    suspend fun putMotion(id: Long): ProfileVerification =
            service.putMotion(id)

    /**
     * The map is written as a JSON object, so its keys and values go into the request body as
     * given; how null values appear depends on the Gson setup.
     */
    suspend fun putDriverInfos(id: Long, params: Map<String, Any?>): ProfileVerification =
            service.putDriverInfos(id, params)

    suspend fun putQuestions(id: Long, params: Map<String, Any?>): ProfileVerification =
            service.putQuestions(id, params)

    suspend fun putAdditionalDocs(id: Long, params: Map<String, Any?>): ProfileVerification =
            service.putAdditionalDocs(id, params)

    suspend fun restart(id: Long): ProfileVerification = service.restart(id)

    interface ProfileVerificationService {
        @GET("profile_verifications/new")
        suspend fun new(): ProfileVerification

        @GET("profile_verifications/{id}")
        suspend fun get(@Path("id") id: Long): ProfileVerification

        @PUT("profile_verifications/{id}/driving_license")
        suspend fun putDrivingLicence(
                @Path("id") id: Long,
                @Body drivingLicense: DrivingLicense
        ): ProfileVerification

        @PUT("profile_verifications/{id}/id_document")
        suspend fun putIdDocument(
                @Path("id") id: Long,
                @Body identityDocument: IdentityDocument
        ): ProfileVerification

        @PUT("profile_verifications/{id}/selfie")
        suspend fun putSelfie(@Path("id") id: Long): ProfileVerification

        @PUT("profile_verifications/{id}/video")
        suspend fun putVideo(@Path("id") id: Long): ProfileVerification

        @PUT("profile_verifications/{id}/motion")
        suspend fun putMotion(@Path("id") id: Long): ProfileVerification

        // @JvmSuppressWildcards keeps the value type as plain Object in the Java signature, since
        // Retrofit rejects parameter types that contain wildcards.
        @PUT("profile_verifications/{id}/driver_infos")
        suspend fun putDriverInfos(@Path("id") id: Long, @Body body: Map<String, @JvmSuppressWildcards Any?>): ProfileVerification

        @PUT("profile_verifications/{id}/questions")
        suspend fun putQuestions(@Path("id") id: Long, @Body body: Map<String, @JvmSuppressWildcards Any?>): ProfileVerification

        @PUT("profile_verifications/{id}/additional_docs")
        suspend fun putAdditionalDocs(@Path("id") id: Long, @Body body: Map<String, @JvmSuppressWildcards Any?>): ProfileVerification

        @PUT("profile_verifications/{id}/restart")
        suspend fun restart(@Path("id") id: Long): ProfileVerification
    }
}
