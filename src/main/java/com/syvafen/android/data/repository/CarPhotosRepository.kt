/*
 * Reads, adds, deletes and reorders the photos of one car through the cars/{carId}/photos
 * endpoints. Every repository method forwards directly to CarPhotosService, which is created
 * eagerly when the repository is constructed. Reads and uploads suspend. Deletion and ordering
 * return Rx Observables of a bodiless Response, so callers must check success themselves.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.syvafen.android.data.model.car.CarPhotos

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

import rx.Observable

class CarPhotosRepository(context: Context) : AbstractRepository(context) {

    private val carPhotosService = create(CarPhotosService::class.java)

    suspend fun getCarPhotos(carId: Long) = carPhotosService.getCarPhotos(carId)

    fun deleteCarPhoto(carId: Long, photoId: Long) = carPhotosService.deleteCarPhoto(
        carId,
        photoId
    )

    /**
     * A null fileUrl or photoIndex leaves that form field out of the request body.
     */
    suspend fun postNewCarPhoto(carId: Long, fileUrl: String?, photoIndex: Int?) =
        carPhotosService.postCarPhoto(carId, fileUrl, photoIndex)

    /**
     * Sends the order of the car's photos, the main one first (the older photo editor's "set as
     * main photo").
     */
    fun orderCarPhotos(carId: Long, photos: List<CarPhotos>) =
        carPhotosService.orderCarPhotos(carId, photos.map { it.id })

    interface CarPhotosService {

        @GET("cars/{carId}/photos")
        suspend fun getCarPhotos(@Path("carId") carId: Long): List<CarPhotos>

        @DELETE("cars/{carId}/photos/{photoId}")
        fun deleteCarPhoto(
            @Path("carId") carId: Long,
            @Path("photoId") photoId: Long
        ): Observable<Response<Void>>

        @FormUrlEncoded
        @POST("cars/{carId}/photos")
        suspend fun postCarPhoto(
            @Path("carId") carId: Long,
            @Field("file_url") url: String?,
            @Field("photo_index") photoIndex: Int?
        ): CarPhotos

        // Each id becomes its own photo_ids[] form field in list order. For photos with ids 12, 5
        // and 9, the body carries three fields in that order.
        @FormUrlEncoded
        @PUT("cars/{carId}/photos/order")
        fun orderCarPhotos(
            @Path("carId") carId: Long,
            @Field("photo_ids[]") photoIds: List<Long>
        ): Observable<Response<Void>>
    }
}
