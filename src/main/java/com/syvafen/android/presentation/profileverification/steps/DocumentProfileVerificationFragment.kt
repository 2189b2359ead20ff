/*
 * Lets the user choose between a passport and an ID card, launches the matching Ixsafen document
 * capture, and uploads the chosen type and country once capture completes. The upload also carries
 * the document's applicant id and SDK token. The radio buttons are registered with the base class
 * in onViewCreated. The documentType getter reads the current selection for both capture and
 * upload, so both use the same type. Each path stops without doing anything when the verification
 * has no document or no country is selected.
 */
package com.syvafen.android.presentation.profileverification.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.profileverification.DocumentType
import com.syvafen.android.data.model.profileverification.DocumentVariation
import com.syvafen.android.data.model.profileverification.IdentityDocument
import com.syvafen.android.data.repository.ProfileVerificationRepository
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.ixsafen.android.sdk.capture.ui.options.stepbuilder.DocumentCaptureStepBuilder
import com.ixsafen.android.sdk.capture.utils.CountryCode

/**
 * Identity-document step: the user picks passport or ID card, Ixsafen captures it, and the chosen
 * type and country are uploaded.
 */
class DocumentProfileVerificationFragment : AbstractDocumentProfileVerificationFragment() {

  private val typePassportView by bind<RadioButton>(R.id.profileverification_type_passport)
  private val typeIdCardView by bind<RadioButton>(R.id.profileverification_type_id_card)

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_profileverification_document, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    registerDocumentVariationView(DocumentVariation.PASSPORT, typePassportView)
    registerDocumentVariationView(DocumentVariation.ID_CARD, typeIdCardView)
  }

  override fun onStart() {
    super.onStart()
    AnalyticsUtils.sendViewWithObjectId(
        "/profile_verification/identity_type",
        profileVerification.id
    )
  }

  override fun onPictureCompleted() {
    super.onPictureCompleted()
    // With no document or no selected country, nothing is uploaded and moveNext is never called,
    // so the flow stays on this step.
    val document = profileVerification.document ?: return
    val country = selectedCountryCode ?: return
    val identityDocument = IdentityDocument(
        documentType,
        country,
        document.ixsafenApplicantId,
        document.mobileSdkToken
    )
    // A repository is built on each completion from the fragment's context, and requireContext
    // throws if the fragment is no longer attached.
    val repository = ProfileVerificationRepository(requireContext())
    // The upload is passed to moveNext as a lambda rather than called directly.
    moveNext { repository.putIdDocument(profileVerification.id, identityDocument) }
  }

  /**
   * Only the ID card button maps to ID_CARD. Any other checked id, no selection or a missing
   * documentTypeView all fall back to PASSPORT.
   */
  private val documentType: DocumentType
    get() = when (documentTypeView?.checkedRadioButtonId) {
      R.id.profileverification_type_id_card -> DocumentType.ID_CARD
      else -> DocumentType.PASSPORT
    }

  override fun onActionButtonClick() {
    AnalyticsUtils.sendViewWithObjectId(
        "/profile_verification/identity_photos",
        profileVerification.id
    )
    val document = profileVerification.document ?: return
    val country = selectedCountryCode ?: return
    // The country is converted before the type is known, so this conversion runs for passports
    // too, even though only the ID card builder uses it.
    val countryCode = CountryCode.valueOf(country)
    // Passport capture takes no country, while ID card capture is tied to the selected country.
    val flowStep = when (documentType) {
      DocumentType.PASSPORT -> DocumentCaptureStepBuilder
          .forPassport()
          .build()
      DocumentType.ID_CARD -> DocumentCaptureStepBuilder
          .forNationalIdentity()
          .withCountry(countryCode)
          .build()
    }
    requestDocumentPicture(flowStep, document.ixsafenApplicantId, document.mobileSdkToken)
  }
}
