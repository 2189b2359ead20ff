/*
 * Fetches the owner earnings estimator's data through one Retrofit service, made on first use with
 * this repository's Gson and the shared client. The three calls don't depend on each other in
 * code: a brand id from the choices can be passed to the models call, and a model and brand to the
 * estimate. Each is a suspend function that returns the decoded body or throws when the request or
 * its decoding fails.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.estimator.EarningsEstimation
import com.syvafen.android.data.model.estimator.EarningsEstimationParams
import com.syvafen.android.data.model.estimator.Models
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The owner earnings estimator: what can be chosen (brands, cities, mileages, years and the
 * defaults), the models of a brand, and the monthly earnings estimated for a car at a place.
 */
class EstimatorRepository(context: Context) : AbstractRepository(context) {

    private val service by lazy { create(EstimatorService::class.java) }

    /**
     * Reads the choices and defaults from earnings_estimations/new, not an estimate; the overload
     * with arguments makes the estimate.
     */
    suspend fun getEarningsEstimation(): EarningsEstimationParams = service.getEarningsEstimationParams()

    suspend fun getModels(brandId: Int): Models = service.getModels(brandId)

    /**
     * Each argument becomes the query parameter of the same order. Retrofit leaves out a query
     * parameter whose value is null, so a missing subdivision or coordinates send no such key,
     * while year goes as the given text.
     */
    suspend fun getEarningsEstimation(
        modelId: Int,
        brandId: Int,
        subdivision: String?,
        location: String,
        country: String,
        latitude: Double?,
        longitude: Double?,
        odometer: Int,
        year: String
    ): EarningsEstimation = service.getEarningsEstimation(
        modelId, brandId, subdivision, location, country, latitude, longitude, odometer, year
    )

    private interface EstimatorService {
        @GET("earnings_estimations/new")
        suspend fun getEarningsEstimationParams(): EarningsEstimationParams

        @GET("earnings_estimations/brands/{brand_id}/models")
        suspend fun getModels(@Path("brand_id") brandId: Int): Models

        @GET("earnings_estimations")
        suspend fun getEarningsEstimation(
            @Query("model_id") modelId: Int,
            @Query("brand_id") brandId: Int,
            @Query("subdivision") subdivision: String?,
            @Query("location") location: String,
            @Query("country") country: String,
            @Query("latitude") latitude: Double?,
            @Query("longitude") longitude: Double?,
            @Query("odometer") odometer: Int,
            @Query("year") year: String
        ): EarningsEstimation
    }
}
