/*
 * Uploads an ordered set of photo files one at a time and records, at the same index, each file's
 * remote URI and SHA-1 checksum. The subclass exposes these lists through getPhotoUploadable and
 * persists them in save. A null URI slot marks a photo that still needs uploading, so a later run
 * resumes at the first empty slot. The loop uploads the file for that slot, saves progress, then
 * searches again until no existing file is found. Listener callbacks and tracking hooks fire at
 * start, after each file, on completion and on error, and upload errors are rethrown.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.domain.common.FileUploadController
import com.syvafen.android.domain.common.PictureUploadController
import com.syvafen.android.util.FileUtils
import com.raltatia.timber.Timber
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.Collections

abstract class AbstractPhotoUploadController(context: Context) {

    private val pictureUploadController = PictureUploadController(context)
    private val fileUploadController = FileUploadController(context)
    private var listener: UploadListener? = null

    protected fun upload() {
        Timber.i("upload")

        onUploadStart()
        upload(photoFiles, photoUris)
    }

    protected abstract fun getPhotoUploadable(): PhotoUploadable

    protected abstract fun save(uris: ArrayList<Uri>, checksums: ArrayList<String>)

    /**
     * Each read calls getPhotoUploadable again, so after save these getters see the newly stored
     * lists; a null list throws.
     */
    private val photoFiles: List<File>
        get() = getPhotoUploadable().photoFiles() ?: throw NullPointerException("No photo files")

    private val photoUris: ArrayList<Uri>
        get() = getPhotoUploadable().photoUris() ?: throw NullPointerException("No photo uris")

    private val photoChecksums: ArrayList<String>
        get() = getPhotoUploadable().photoChecksums() ?: throw NullPointerException("No photo checksums")

    private fun upload(files: List<File>, uris: ArrayList<Uri>) {
        Timber.d("upload $files : $uris")
        // Picks the file at the first null URI index; for example, uris [a, null, null] picks
        // files[1].
        var fileToUpload = getFileToUpload(files, uris)

        while (fileToUpload != null) {
            val uploadRequest = buildUploadRequest(fileToUpload)

            Timber.v("upload $fileToUpload ($uris)")

            try {
                upload(uploadRequest)
                onUploadProgress(uploadRequest)

            } catch (e: Exception) {
                onUploadError(uploadRequest, e)
                // Rethrown after reporting, so the caller sees the failure and the remaining null
                // slots stay for a later run.
                throw e
            }

            // save() replaces the uris list, so the next file is looked up in the current one.
            fileToUpload = getFileToUpload(files, photoUris)
        }

        // A null slot left after the loop means its file did not exist on disk; for example, uris
        // [a, null] with files[1] missing raises FileNotFoundException. With no null left, indexOf
        // gives -1 and getOrNull returns null.
        val uploadedUris: List<Uri?> = photoUris
        val missingFile = files.getOrNull(uploadedUris.indexOf(null))
        if (missingFile != null) {
            val e = FileNotFoundException("Photo file not found : $missingFile")
            Timber.e(e, "onUploadError: ${e.message}")
            listener?.onUploadError(e)
            trackUploadError()
            throw e
        }

        onUploadCompleted()
        onUploadStop()
    }

    protected abstract fun buildUploadRequest(file: File): UploadRequest

    private fun upload(request: UploadRequest) {
        Timber.d("upload $request")
        // Only the AGREEMENT and PROFILE_VERIFICATION categories get a named setting; other
        // categories pass null to fillPictureUploadSetting.
        val shouldCompress = when (request.category) {
            UploadRequest.Category.AGREEMENT -> "agreement_photos"
            UploadRequest.Category.PROFILE_VERIFICATION -> "vetting_attachments"
            else -> null
        }
        pictureUploadController.fillPictureUploadSetting(request, shouldCompress)


        fileUploadController.upload(request)
    }

    private fun onUploadStart() {
        Timber.d("onUploadStart")

        listener?.onUploadStart()
        trackUploadStart()
    }

    /**
     * Completed counts the non-null URIs after saving; for example, three photos with one slot
     * still null report 2/3.
     */
    private fun onUploadProgress(request: UploadRequest) {
        Timber.d("onUploadProgress $request")

        saveProgress(request)

        val uris = photoUris
        val total = uris.size
        val completed = total - Collections.frequency(uris, null)
        Timber.v("\t> $completed/$total")

        listener?.onUploadProgress(completed, total)
    }

    /**
     * Matches the uploaded file to its index by File equality on the local path; if there is no
     * match, nothing is saved and an error is only logged.
     */
    private fun saveProgress(request: UploadRequest) {
        Timber.v("saveProgress $request")

        val files = photoFiles
        val file = File(request.localPath)

        val index = files.indexOf(file)
        if (index != -1) {
            save(assignUri(request, index), assignChecksum(file, index))

        } else {
            Timber.e(FileNotFoundException("Uploaded file not found : ${request.filename}"), "\t> Uploaded file not found.")
        }
    }

    /**
     * The list must already hold a slot at index, because ensureCapacity does not change the size
     * and set does not grow the list.
     */
    private fun assignUri(request: UploadRequest, index: Int): ArrayList<Uri> {
        val uri = Uri.parse(request.remoteUrl)

        val uris = photoUris
        uris.ensureCapacity(index)
        uris[index] = uri

        return uris
    }

    /**
     * Hashes the local file with SHA-1 and stores the hash at the same index as the file's URI,
     * under the same size precondition.
     */
    private fun assignChecksum(file: File, index: Int): ArrayList<String> {
        val sha1 = FileUtils.sha1(file)

        val checksums = photoChecksums
        checksums.ensureCapacity(index)
        checksums[index] = sha1

        return checksums
    }

    private fun onUploadCompleted() {
        Timber.d("onUploadCompleted")

        listener?.onUploadCompleted()
        trackUploadSuccess()
    }

    private fun onUploadStop() {
        Timber.d("onUploadStop")
    }

    private fun onUploadError(request: UploadRequest, throwable: Throwable) {
        Timber.e(throwable, "onUploadError $request: ${throwable.message}")

        listener?.onUploadError(throwable)
        trackUploadError()
    }

    /**
     * Returns null both when no slot is empty and when the file for the first empty slot is
     * missing; the check after the loop tells these cases apart.
     */
    private fun getFileToUpload(files: List<File>, uris: List<Uri?>): File? {
        val index = uris.indexOf(null)
        val file = files.getOrNull(index)

        if (file?.exists() == true) {
            return file
        }

        return null
    }

    /**
     * Tracking hooks do nothing by default, and subclasses override them to send analytics.
     */
    protected open fun trackUploadError() {
        // Default nothing
    }

    protected open fun trackUploadStart() {
        // Default nothing
    }

    protected open fun trackUploadSuccess() {
        // Default nothing
    }

    /**
     * Holds a single listener, so each call replaces the previous one.
     */
    fun setUploadListener(listener: UploadListener) {
        this.listener = listener
    }

    /**
     * All callbacks have empty defaults, so a listener overrides only the ones it needs.
     */
    interface UploadListener {
        fun onUploadStart() {}
        fun onUploadProgress(completed: Int, total: Int) {}
        fun onUploadCompleted() {}
        fun onUploadError(throwable: Throwable) {}
    }
}
