/*
 * Fetches picture upload settings from the server and copies them onto an UploadRequest, which is
 * changed in place.
 */
package com.syvafen.android.domain.common

import android.content.Context
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.repository.PictureUploadRepository
import com.syvafen.android.util.FileUtils
import retrofit2.HttpException

class PictureUploadController(
    context: Context
) {
    private val pictureUploadRepository: PictureUploadRepository = PictureUploadRepository(context)

    /**
     * Runs the call synchronously on the calling thread. With a version, the versioned endpoint is
     * tried first, and the plain one is used only when that returns no call. A failed response
     * throws HttpException, and an empty body fails at the non-null assertion.
     */
    @Throws(HttpException::class)
    fun fillPictureUploadSetting(uploadRequest: UploadRequest, version: String?) {
        val apiCall = (if (version != null) pictureUploadRepository.getPicturesUploadSettings(version, uploadRequest.filename) else null)
            ?: pictureUploadRepository.getPicturesUploadSettings()

        val response = apiCall.execute()

        if (!response.isSuccessful) {
            throw HttpException(response)
        }

        val settings = response.body()!!

        // The extension comes from the local path, not from the remote filename.
        settings.setKeyExtension(FileUtils.getFileExtension(uploadRequest.localPath))

        uploadRequest.params = settings.parameters

        uploadRequest.bucketUrl = settings.bucketUrl
        uploadRequest.remoteUrl = settings.pictureUploadedUrl
    }
}
