/*
 * Uploads a local file as a multipart POST to a URL given with each request. It uses its own
 * Retrofit client, with a scalars converter and timeouts of 1 minute to connect, 5 to write and 2
 * to read, instead of the inherited create. upload returns an unexecuted Retrofit Call, so the
 * caller chooses whether to execute or enqueue it and handles the ResponseBody.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.network.EndpointManager
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.create
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Url

class FileUploadRepository(context: Context) : AbstractRepository(context) {

    /**
     * Built once for each repository instance. An absolute bucketUrl replaces this base URL, and a
     * relative one is resolved against it.
     */
    private val retrofit: Retrofit =
        Retrofit
            .Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(
                OkHttpClient
                    .Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .build()
            )
            .baseUrl(EndpointManager.apiBaseUrl)
            .build()

    /**
     * A new UploadService proxy is made on every call. asRequestBody does not read the file here;
     * the file is read when the request body is written, so a bad localPath fails only when the
     * Call runs.
     */
    fun upload(uploadRequest: UploadRequest) =
        retrofit
            .create<UploadService>()
            .upload(
                uploadRequest.bucketUrl,
                uploadRequest.params,
                File(uploadRequest.localPath).asRequestBody("multipart/form-data".toMediaTypeOrNull())
            )

    /**
     * Each params entry becomes its own form part, sent next to the file part named "file".
     */
    interface UploadService {
        @Multipart @POST
        fun upload(
            @Url url: String,
            @PartMap params: Map<String, String>,
            @Part("file") file: RequestBody
        ): Call<ResponseBody>
    }
}
