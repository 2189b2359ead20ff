/*
 * Watches every response for a car-token download header holding a numeric id. When the network
 * answered 200, or no token is stored for that id, it deletes the stored token and schedules a
 * background download. The response is returned unchanged.
 */
package com.syvafen.android.data.network.interceptor

import android.content.Context

import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.system.worker.rental.CarTokenDownloadWorker
import com.raltatia.timber.Timber

import okhttp3.Interceptor
import okhttp3.Response

class CarTokenDownloadActionInterceptor(private val context: Context) : Interceptor {

    private val rentalAgreementRepository = RentalAgreementRepository(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // A missing header or one that is not a whole number is skipped; a value of 42 triggers
        // the check for id 42.
        response.header(CAR_TOKEN_DOWNLOAD_HEADER)?.toLongOrNull()?.let {
            val carToken = rentalAgreementRepository.getCarToken(context, it)
            // A reply served from cache has no networkResponse, so it only triggers a download
            // when no token exists yet.
            if (response.networkResponse?.code == 200 || carToken == null) {
                Timber.d("Downloading CarToken for $it from ${request.url}")
                rentalAgreementRepository.deleteCarToken(context, it)
                CarTokenDownloadWorker.schedule(context, it)
            }
        }
        return response
    }

    companion object {
        private const val CAR_TOKEN_DOWNLOAD_HEADER = "Getaround-Action-CarToken-Download"

        fun hasCarTokenHeader(response: Response) = response.header(CAR_TOKEN_DOWNLOAD_HEADER) != null
    }
}
