/*
 * Runs the interior inspection step of checkout: it shows an intro fragment, then takes a front
 * and a back overview photo with the camera activity and writes each one into the agreement.
 * bindAgreement fills the two File fields from photos that were already saved, and moves to the
 * next step when overview photos already exist. The primary button starts the front capture. Its
 * result saves the agreement and then starts the back capture, and that result saves again and
 * moves on. The two nullable File fields are shared state, and assemble copies them into the
 * agreement through saveFront and saveBack.
 */
package com.syvafen.android.presentation.rental.agreement.checkout

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.DamageOverviewPhoto
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.IntroductionAgreementFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.timber.Timber
import java.io.File
import java.io.Serializable
import android.net.Uri
import java.util.Collections

class InteriorInspectionCheckoutFragment : AbstractAgreementFragment(R.layout.fragment_base) {
    /**
     * Set before the camera launches and again from the camera result; onPrimaryButtonClick treats
     * a non-null value as a front photo being present.
     */
    private var frontOverviewPictureFile: File? = null
    private var backOverviewPictureFile: File? = null

    private val frontCameraOverviewIntentSenderLauncher =
        registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                Timber.i("Front overview picture taken")
                // The camera returns the file under the "CameraActivity.FILE" extra; the !! throws
                // if the result carries no data or no such extra.
                frontOverviewPictureFile = result.data?.getSerializableExtraCompat<File>("CameraActivity.FILE")!!
                // The back capture starts only inside the save callback, so the front photo is
                // stored in the agreement before the second camera screen opens.
                saveAgreement(assemble(agreement)) {
                    takeBackPicture()
                }
            } else {
                Timber.i("Front Overview picture not taken")
            }
        }
    private val backCameraOverviewIntentSenderLauncher =
        registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                Timber.i("Back overview picture taken")
                backOverviewPictureFile = result.data?.getSerializableExtraCompat<File>("CameraActivity.FILE")!!
                saveAgreement(assemble(agreement)) {
                    // The step moves on only when the host callback reports it is ready; otherwise
                    // the fragment stays put after saving.
                    if (requireCallback().isReady) requireCallback().moveToNext()
                }
            } else {
                Timber.i("Back Overview picture not taken")
            }
        }

    override fun bindAgreement(agreement: Agreement) {
        val interiorInspection = agreement.checkout!!.steps.interiorInspection!!
        val intro = interiorInspection.intro
        // Only the first stored file per side is restored, so a reopened step knows which captures
        // already exist.
        frontOverviewPictureFile = interiorInspection.damages?.frontDamages?.overviewPhoto?.overviewPhotoFiles?.firstOrNull()
        backOverviewPictureFile = interiorInspection.damages?.backDamages?.overviewPhoto?.overviewPhotoFiles?.firstOrNull()
        intro?.let { addFragment(IntroductionAgreementFragment.create(it)) }
        requireCallback().hideSecondaryButton()
        // An inspection that already has overview photos skips straight past this step.
        if (interiorInspection.hasOverviewPhotos()) {
            requireCallback().moveToNext()
        }
    }

    override fun assemble(agreement: Agreement): Agreement {
        // Both extensions change the agreement in place and return the same object, so the chain
        // applies the front slot first and then the back slot to one instance.
        return agreement.saveFront().saveBack()
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        val currentFragment = getCurrentFragment()
        // assemble agreement before saving
        val assembledAgreement = if (currentFragment is AbstractAgreementFragment) {
            currentFragment.assemble(agreement)
        } else {
            agreement
        }
        saveAgreement(assembledAgreement) {
            // Moves on only when both sides have a file; otherwise only the intro fragment starts
            // the front capture, and any other child does nothing here.
            if (frontOverviewPictureFile != null && backOverviewPictureFile != null) {
                requireCallback().moveToNext()
            } else {
                when (currentFragment) {
                    is IntroductionAgreementFragment -> takeFrontPicture()
                }
            }
        }
    }

    private fun takeFrontPicture() {
        // Formats to "/agreement/checkout/interior_inspection/front" for the analytics view.
        val screenViewName = "/agreement/checkout/interior_inspection/%s".format("front")
        AnalyticsUtils.sendViewWithObjectId(screenViewName, rentalId)
        val context = requireContext()
        // The target file is created from the rental id and the current time in milliseconds and
        // passed to the camera, which writes the photo into it.
        frontOverviewPictureFile = RentalAgreementRepository.createCheckoutInteriorInspectionPictureFile(
            context, agreement.rentalId, System.currentTimeMillis(),
        )
        // The two drawables pass an example image and an angle icon for the front interior shot.
        val cameraIntent = CameraActivity.createInteriorInspectionIntent(
            context,
            frontOverviewPictureFile!!,
            R.drawable.camera_example_interior_1,
            R.drawable.ic_camera_car_angle_interior_1,
        )
        frontCameraOverviewIntentSenderLauncher.launch(cameraIntent)
    }

    private fun takeBackPicture() {
        val screenViewName = "/agreement/checkout/interior_inspection/%s".format("back")
        AnalyticsUtils.sendViewWithObjectId(screenViewName, rentalId)
        val context = requireContext()
        backOverviewPictureFile = RentalAgreementRepository.createCheckoutInteriorInspectionPictureFile(
            context, agreement.rentalId, System.currentTimeMillis(),
        )
        val cameraIntent = CameraActivity.createInteriorInspectionIntent(
            context,
            backOverviewPictureFile!!,
            R.drawable.camera_example_interior_2,
            R.drawable.ic_camera_car_angle_interior_2,
        )
        backCameraOverviewIntentSenderLauncher.launch(cameraIntent)
    }

    private fun Agreement.saveFront(): Agreement {
        val interiorInspection = checkout?.steps?.interiorInspection
        val interiorInspectionDamages = interiorInspection?.damages
        val frontDamages = interiorInspectionDamages?.frontDamages
        if (frontDamages != null) {
            val overviewPhoto = frontDamages.overviewPhoto?.overviewPhotoFiles
            // Fills the slot only when no overview file is stored yet, so an existing photo is
            // never replaced; a null frontDamages or a null field leaves the agreement unchanged.
            if (overviewPhoto.isNullOrEmpty()) {
                frontOverviewPictureFile
                    ?.let {
                        // Builds a one-entry photo holding a null String, a null Uri and the local
                        // file, so each of the three lists has length 1.
                        frontDamages.overviewPhoto = DamageOverviewPhoto(
                            ArrayList(Collections.nCopies<String>(1, null)),
                            ArrayList(Collections.nCopies<Uri>(1, null)),
                            arrayListOf(it),
                        )
                    }
            }
        }
        return this
    }

    private fun Agreement.saveBack(): Agreement {
        val interiorInspection = checkout?.steps?.interiorInspection
        val interiorInspectionDamages = interiorInspection?.damages
        val backDamages = interiorInspectionDamages?.backDamages
        if (backDamages != null) {
            val overviewPhoto = backDamages.overviewPhoto?.overviewPhotoFiles
            // Same rule as saveFront: the back slot is written only if it is empty and a back file
            // exists.
            if (overviewPhoto.isNullOrEmpty()) {
                backOverviewPictureFile
                    ?.let {
                        backDamages.overviewPhoto = DamageOverviewPhoto(
                            ArrayList(Collections.nCopies<String>(1, null)),
                            ArrayList(Collections.nCopies<Uri>(1, null)),
                            arrayListOf(it),
                        )
                    }
            }
        }
        return this
    }
}

// Reads a serializable extra with the typed API where available, falling back to a parcelable lookup on failure
private inline fun <reified T : Serializable> Intent.getSerializableExtraCompat(key: String): T? =
    try {
        // On API 33 and above the typed lookup is used; older versions use a safe cast, which
        // gives null on a type mismatch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializableExtra(key, T::class.java)
        } else {
            @Suppress("DEPRECATION")
            getSerializableExtra(key) as? T
        }
    } catch (e: Throwable) {
        // After any throwable, the error is logged and the value is looked up again as a
        // Parcelable extra and cast to T, which gives null if it is not a T.
        Timber.e(e, "Error while trying to use new getSerializable method")
        @Suppress("DEPRECATION")
        getParcelableExtra<Parcelable>(key) as? T
    }
