/*
 * Handles photos for an agreement in two flows: a multi-step exterior inspection in
 * `CameraActivity`, and single extra pictures. The agreement's `PhotoUploadable` holds photo
 * files, checksums and URIs as parallel lists. Each change builds a new agreement through the
 * abstract `assembleExteriorInspection` and publishes it with `dispatchAgreementChanged`. Camera
 * results arrive through two activity result launchers. The target file of a single picture is
 * kept in a field and in saved state, so it outlives recreation while the camera is open.
 */
package com.syvafen.android.presentation.rental.agreement.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.annotation.LayoutRes
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.camera.exteriorinspection.ExteriorInspectionPhotoViewerActivity
import com.syvafen.android.presentation.camera.exteriorinspection.ExteriorInspectionStep
import com.syvafen.android.utils.PhotoUploadableUtils
import com.syvafen.android.utils.PlateRecognizer
import com.raltatia.timber.Timber
import java.io.File
import java.util.Collections

abstract class AbstractPhotoAgreementFragment : AbstractAgreementFragment {

    /**
     * Holds the file the camera is writing to. `startCamera` sets it, and a non-cancelled result
     * appends it to the photos and clears it.
     */
    private var singlePictureFile: File? = null

    protected abstract fun getExteriorInspectionPhotoFiles(rentalId: Long): ArrayList<File>
    protected abstract fun getSinglePhotoFile(rentalId: Long): File
    protected abstract fun getPhotoUploadable(agreement: Agreement): PhotoUploadable
    protected abstract fun assembleExteriorInspection(
        agreement: Agreement,
        photoFiles: ArrayList<File>,
        checksums: ArrayList<String?>,
        photoUris: ArrayList<Uri?>
    ): Agreement

    /**
     * The default null means no plate number is passed to the camera intent.
     */
    protected open fun getCarPlateNumber(agreement: Agreement): String? {
        return null
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the fragment is created, as `registerForActivityResult` requires.
     */
    private val exteriorInspectionIntentSenderLauncher = registerForActivityResult(
        StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_CANCELED) return@registerForActivityResult

        val plateRecoResults = result.data?.let {
            try {
                // On API 33 and above, the typed `getParcelableExtra` overload is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelableExtra(
                        EXTRA_PLATE_RECO_RESULTS,
                        PlateRecognizer.Result::class.java
                    )
                } else {
                    // Deprecation is handled in the if statement above.
                    @Suppress("DEPRECATION")
                    it.getParcelableExtra<Parcelable>(EXTRA_PLATE_RECO_RESULTS) as? PlateRecognizer.Result
                }
            } catch (t: Throwable) {
                // If the typed call throws, the untyped deprecated call is tried instead.
                Timber.e(t, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                it.getParcelableExtra<Parcelable>(EXTRA_PLATE_RECO_RESULTS) as? PlateRecognizer.Result
            }
        }

        if (plateRecoResults != null) {
            onPlateRecognitionResults(plateRecoResults)
        }

        // The current agreement is dispatched whether or not plate results arrived, and then the
        // report preview opens.
        dispatchAgreementChanged(agreement)

        onExteriorInspectionResult(agreement)
    }

    private val singlePictureIntentSenderLauncher = registerForActivityResult(
        StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_CANCELED) return@registerForActivityResult

        // The new picture is appended after the existing photo files.
        val photoFiles = getPhotoFiles(agreement)

        this.singlePictureFile?.let { singlePictureFile ->
            photoFiles.add(singlePictureFile)
        }
        // Cleared so that the next `onSaveInstanceState` no longer stores a stale path.
        singlePictureFile = null

        assemblePhotoFiles(photoFiles)
        onPhotoAdded()
    }

    /**
     * Subclasses can pick the default constructor or one that takes a layout.
     */
    @Suppress("UNUSED")
    constructor() : super()

    @Suppress("UNUSED")
    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            val singlePicturePath = savedInstanceState.getString(STATE_SINGLE_PICTURE_FILE)
            if (singlePicturePath != null) {
                singlePictureFile = File(singlePicturePath)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only the absolute path is saved, and `onCreate` turns it back into a `File`.
        singlePictureFile?.run {
            outState.putString(STATE_SINGLE_PICTURE_FILE, absolutePath)
        }
    }

    protected open fun onPhotoAdded() {
        // Do nothing
    }

    open fun onPlateRecognitionResults(result: PlateRecognizer.Result) {
        // Do nothing
    }

    protected open fun onExteriorInspectionResult(agreement: Agreement) {
        // Show inspection report preview
        val photoFiles = getPhotoFiles(agreement)
        val exteriorInspectionSteps = ExteriorInspectionStep.fromFiles(photoFiles, false)

        startActivity(
            ExteriorInspectionPhotoViewerActivity.create(
                requireContext(),
                exteriorInspectionSteps
            )
        )
    }

    protected fun startExteriorInspection() {
        Timber.d("startExteriorInspection")
        var photoFiles: ArrayList<File> = getPhotoFiles(agreement)

        // When the agreement has no photos yet, the subclass supplies the inspection files. They
        // are written into the agreement before the camera steps are built from them.
        if (photoFiles.isEmpty()) {
            photoFiles = ArrayList(getExteriorInspectionPhotoFiles(rentalId))
            // Add the new photo files to the agreement.
            assembleExteriorInspection(photoFiles)
        }

        val steps = ExteriorInspectionStep.fromFiles(photoFiles, true)

        // If no steps result from the files, the camera is skipped and the report preview opens
        // directly.
        if (steps.isNotEmpty()) {
            startExteriorInspection(
                intent = CameraActivity.createExteriorInspectionIntent(
                    requireContext(),
                    steps,
                    false,
                    getCarPlateNumber(agreement)
                )
            )
        } else {
            onExteriorInspectionResult(agreement)
        }
    }

    fun startExteriorInspection(intent: Intent) {
        exteriorInspectionIntentSenderLauncher.launch(intent)
    }

    protected fun startCamera() {
        Timber.d("startCamera")
        // Stored before launch so the result callback knows which file to append.
        singlePictureFile = getSinglePhotoFile(rentalId)
        val cameraIntent = CameraActivity.createIntent(requireContext(), singlePictureFile!!)
        singlePictureIntentSenderLauncher.launch(cameraIntent)
    }

    protected fun arePhotosValid(agreement: Agreement): Boolean {
        return PhotoUploadableUtils.arePhotosValid(getPhotoUploadable(agreement))
    }

    protected fun getPhotoUris(agreement: Agreement): ArrayList<Uri?>? {
        return getPhotoUploadable(agreement).photoUris() as ArrayList<Uri?>?
    }

    protected fun getPhotoChecksums(agreement: Agreement): ArrayList<String?>? {
        return getPhotoUploadable(agreement).photoChecksums() as ArrayList<String?>?
    }

    protected fun getPhotoFiles(agreement: Agreement): ArrayList<File> {
        return getPhotoUploadable(agreement).photoFiles() ?: ArrayList()
    }

    private fun assembleExteriorInspection(photoFiles: ArrayList<File>) {
        // Every file gets one null checksum and one null URI, so all three lists have equal
        // length. For example, 4 files give 4 null checksums and 4 null URIs.
        val checksums: MutableList<String?> = ArrayList(Collections.nCopies(photoFiles.size, null))
        val photoUris: MutableList<Uri?> = ArrayList(Collections.nCopies(photoFiles.size, null))

        val assembledAgreement =
            assembleExteriorInspection(agreement, photoFiles, ArrayList(checksums), ArrayList(photoUris))
        dispatchAgreementChanged(assembledAgreement)
    }

    private fun assemblePhotoFiles(photoFiles: ArrayList<File>) {
        // Exactly one null checksum and one null URI are appended for the new picture. Starting
        // from 3 files, 3 checksums and 3 URIs, the lists become 4, 4 and 4.
        val checksums = getPhotoChecksums(agreement) ?: ArrayList()
        checksums.add(null)

        val photoUris: ArrayList<Uri?> = getPhotoUris(agreement) ?: ArrayList()
        photoUris.add(null)

        val assembledAgreement =
            assembleExteriorInspection(agreement, photoFiles, checksums, photoUris)

        dispatchAgreementChanged(assembledAgreement)
    }

    companion object {
        private const val STATE_SINGLE_PICTURE_FILE =
            "AbstractPhotoAgreementFragment.STATE_SINGLE_PICTURE_FILE"
        private const val EXTRA_PLATE_RECO_RESULTS =
            "ExteriorInspectionActivity.PLATE_RECO_RESULTS"
    }
}
