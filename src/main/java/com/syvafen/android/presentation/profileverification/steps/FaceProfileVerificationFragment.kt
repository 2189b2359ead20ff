/*
 * Runs the face check for a verification. An Ixsafen capture of kind photo, video or motion,
 * chosen by the face's checkKind, starts on the first bind and is relaunched whenever the user
 * cancels. On completion, the repository call for the same kind is handed to moveNext.
 * startIxsafenStep is the only place that builds the capture step, sends the analytics view and
 * requests the capture. When the verification has no face data, nothing is started or uploaded.
 */
package com.syvafen.android.presentation.profileverification.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.profileverification.CheckKind
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.data.repository.ProfileVerificationRepository
import com.syvafen.android.util.AnalyticsUtils
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.ui.camera.face.stepbuilder.FaceCaptureStepBuilder

/**
 * Face step: the Ixsafen face capture starts as soon as the step is bound.
 */
class FaceProfileVerificationFragment : AbstractDocumentProfileVerificationFragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_profileverification_face, container, false)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Writing any key makes the saved bundle non-null, so the check in bindProfileVerification
    // sees a bundle after recreation and does not launch a second capture. The stored value itself
    // is not read here.
    outState.putBoolean(STATE_IS_FIRST_BIND, false)
  }

  override fun isAnimated(): Boolean {
    return false
  }

  override fun bindProfileVerification(
    profileVerification: ProfileVerification,
    savedInstanceState: Bundle?
  ) {
    super.bindProfileVerification(profileVerification, savedInstanceState)
    // The bundle is null only on a fresh creation. A restored fragment skips this so that any
    // capture already in progress is not started again.
    if (savedInstanceState == null) {
      // First bind.
      startIxsafenStep(profileVerification)
    }
  }

  override fun onPictureCompleted() {
    super.onPictureCompleted()
    val face = profileVerification.face ?: return
    val repository = ProfileVerificationRepository(requireContext())
    when (face.checkKind) {
      // Each check kind has its own upload call, and the same checkKind also chose the capture
      // builder, so capture and upload always match.
      CheckKind.PHOTO -> moveNext { repository.putSelfie(profileVerification.id) }
      CheckKind.VIDEO -> moveNext { repository.putVideo(profileVerification.id) }
      CheckKind.MOTION -> moveNext { repository.putMotion(profileVerification.id) }
    }
  }

  override fun onPictureCanceled(exitCode: ExitCode) {
    super.onPictureCanceled(exitCode)
    // Cancelling never leaves this step. The capture is requested again with the current
    // verification and sends another analytics view.
    startIxsafenStep(profileVerification)
  }

  private fun startIxsafenStep(profileVerification: ProfileVerification) {
    // Without face data the method returns before any analytics event or capture request.
    val face = profileVerification.face ?: return
    // Photo and video skip the Ixsafen intro, and motion records audio. Each kind also has its own
    // analytics key.
    val (flowStep, eventKey) = when (face.checkKind) {
      CheckKind.PHOTO -> FaceCaptureStepBuilder
          .forPhoto()
          .withIntro(false)
          .build() to "/profile_verification/face_photo"
      CheckKind.VIDEO -> FaceCaptureStepBuilder
          .forVideo()
          .withIntro(false)
          .build() to "/profile_verification/face_video"
      CheckKind.MOTION -> FaceCaptureStepBuilder
          .forMotion()
          .withAudio(true)
          .build() to "/profile_verification/face_motion"
    }
    AnalyticsUtils.sendViewWithObjectId(eventKey, profileVerification.id)
    requestDocumentPicture(flowStep, face.ixsafenApplicantId, face.mobileSdkToken)
  }

  companion object {
    private const val STATE_IS_FIRST_BIND = "FaceProfileVerificationFragment.IS_FIRST_BIND"
  }
}
