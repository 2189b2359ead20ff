/*
 * Wraps four face verification endpoints, each returning the server's FaceVerification state. A
 * check is started for a rental with faceVerificationNew, and the selfie and motion steps are then
 * reported by PATCH calls. Those calls carry no body and no id, so which verification they update
 * is not chosen here. getFaceVerificationState reads the state back.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.faceverification.FaceVerification
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Query

class FaceVerificationRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(FaceVerificationService::class.java) }

    /**
     * rentalID is sent as the rental_id query parameter.
     */
    suspend fun faceVerificationNew(rentalID: Long) = service.faceVerificationNew(rentalID)

    suspend fun patchFaceVerificationSelfie() = service.patchFaceVerificationSelfie()

    suspend fun patchFaceVerificationMotion() = service.patchFaceVerificationMotion()

    suspend fun getFaceVerificationState() = service.faceVerificationState()

    interface FaceVerificationService {
        @GET("face_verification/new")
        suspend fun faceVerificationNew(@Query("rental_id") rentalID: Long): FaceVerification

        @PATCH("face_verification/selfie")
        suspend fun patchFaceVerificationSelfie(): FaceVerification

        @PATCH("face_verification/motion")
        suspend fun patchFaceVerificationMotion(): FaceVerification

        @GET("face_verification")
        suspend fun faceVerificationState(): FaceVerification
    }
}
