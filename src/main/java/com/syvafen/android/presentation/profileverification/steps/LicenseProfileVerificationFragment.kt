/*
 * Runs the driving-licence step of profile verification. The user picks a country, a state when
 * the country is the US, and a paper or plastic licence. The action button then starts document
 * capture, and when the picture is complete the licence is sent to the repository before the flow
 * moves on. The selected country changes the screen: the US shows the state picker and needs a
 * state before the button is enabled. A country listed in the document's redirection actions hides
 * the document type and turns the button into a link. The capture format is folded only for a
 * paper licence in France, and capture is retried with no format if the SDK rejects that
 * combination.
 */
package com.syvafen.android.presentation.profileverification.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.profileverification.Document
import com.syvafen.android.data.model.profileverification.DocumentVariation
import com.syvafen.android.data.model.profileverification.DrivingLicense
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.data.repository.ProfileVerificationRepository
import com.syvafen.android.domain.profile.USSubdivisionsManager
import com.syvafen.android.presentation.common.SpinnerTextView
import com.syvafen.android.presentation.profileverification.ProfileVerificationActivity
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.model.Action
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router
import com.ixsafen.android.sdk.capture.DocumentFormat
import com.ixsafen.android.sdk.capture.errors.InvalidDocumentFormatAndCountryCombinationException
import com.ixsafen.android.sdk.capture.ui.options.stepbuilder.DocumentCaptureStepBuilder
import com.ixsafen.android.sdk.capture.utils.CountryCode
import java.util.Locale

class LicenseProfileVerificationFragment : AbstractDocumentProfileVerificationFragment() {
    private val subdivisionsLayout by bind<View>(R.id.profileverification_subdivisions_layout)
    private val subdivisionsSpinner by bind<SpinnerTextView>(R.id.profileverification_subdivisions)

    private val paperLicenseView by bind<RadioButton>(R.id.profileverification_paper_license)
    private val plasticLicenseView by bind<RadioButton>(R.id.profileverification_plastic_license)

    /**
     * Set in onCreate. onViewCreated and selectedSubdivisionCode read it later in the lifecycle,
     * and reading it before onCreate would throw.
     */
    private lateinit var usSubdivisionsManager: USSubdivisionsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        usSubdivisionsManager = USSubdivisionsManager(requireContext())
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profileverification_license, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        registerDocumentVariationView(DocumentVariation.PAPER, paperLicenseView)
        registerDocumentVariationView(DocumentVariation.PLASTIC, plasticLicenseView)

        subdivisionsSpinner.setAdapter(usSubdivisionsManager.getSubdivisionsAdapter(requireContext()))
        // Picking a state can change the result of isActionButtonEnabled for the US, so the button
        // is re-evaluated on every pick.
        subdivisionsSpinner.setOnItemClickListener { _, _, _, _ -> invalidateActionButton() }
    }

    override fun onStart() {
        super.onStart()

        AnalyticsUtils.sendViewWithObjectId(
                "/profile_verification/license_type",
                profileVerification.id
        )
    }

    override fun onPictureCompleted() {
        super.onPictureCompleted()

        // Without the server's document there is no applicant id or SDK token to send, so nothing
        // is saved and the step does not advance.
        val document = profileVerification.document ?: return

        // Anything but the paper radio being checked counts as plastic, including when there is no
        // document type view.
        val variation = if (isPaperLicenceChecked()) {
            DocumentVariation.PAPER
        } else {
            DocumentVariation.PLASTIC
        }

        val countryCode = selectedCountryCode ?: return

        // The state comes from the subdivision spinner even when the country is not the US.
        val license = DrivingLicense(
                variation = variation,
                country = countryCode,
                state = selectedSubdivisionCode,
                ixsafenApplicantId = document.ixsafenApplicantId,
                mobileSdkToken = document.mobileSdkToken
        )

        val repository = ProfileVerificationRepository(requireContext())
        moveNext {
            repository.putDrivingLicence(
                    profileVerification.id,
                    license
            )
        }
    }

    override fun onActionButtonClick() {
        AnalyticsUtils.sendViewWithObjectId(
                "/profile_verification/license_photos",
                profileVerification.id
        )

        val document = profileVerification.document ?: return
        val countryCode = selectedCountryCode ?: return

        // Example: a paper licence with country "FR" gives FOLDED, while a paper licence with "US"
        // or a plastic licence with "FR" gives CARD.
        val documentFormat = if (isPaperLicenceChecked() && countryCode == Locale.FRANCE.country) {
            DocumentFormat.FOLDED
        } else {
            DocumentFormat.CARD
        }

        // If the SDK rejects this format and country pair, capture is requested again with no
        // format set rather than failing the step.
        try {
            requestDocumentPicture(countryCode, documentFormat, document)
        } catch (e: InvalidDocumentFormatAndCountryCombinationException) {
            // Fallback
            requestDocumentPicture(countryCode, null, document)
        }
    }

    private fun requestDocumentPicture(
            countryCode: String,
            documentFormat: DocumentFormat?,
            document: Document
    ) {
        // The country string goes straight to CountryCode.valueOf, so selectedCountryCode must be
        // in the form that lookup accepts.
        val ixsafenConfig = DocumentCaptureStepBuilder.forDrivingLicence()
                .withCountry(CountryCode.valueOf(countryCode))
                .apply { documentFormat?.let(::withDocumentFormat) }
                .build()
        requestDocumentPicture(ixsafenConfig, document.ixsafenApplicantId, document.mobileSdkToken)
    }

    override fun onCountrySelected(country: String) {
        // A redirection country hid the document type; it shows again unless super hides it.
        documentTypeView?.visibility = View.VISIBLE
        documentTypeTitleView?.visibility = View.VISIBLE
        super.onCountrySelected(country)
        // For the US the default action is restored, and the button waits for a state (see
        // isActionButtonEnabled).
        if (country == Locale.US.country) {
            subdivisionsLayout.visibility = View.VISIBLE
            setActionOverride(null)
        } else {
            subdivisionsLayout.visibility = View.GONE
            // Only non-US countries are checked for a redirection, so a US entry in
            // redirectionActions would not be used here.
            val redirectionAction = getRedirectionActionForCountry(profileVerification, country)
            if (null != redirectionAction) {
                documentTypeView?.visibility = View.GONE
                documentTypeTitleView?.visibility = View.GONE
                setActionOverride(object : ProfileVerificationActivity.ActionOverride {
                    override val title: CharSequence?
                        get() = redirectionAction.title

                    override fun onClick() {
                        redirectionAction.url?.let {
                            // Opens the action's URL and closes the verification activity. If the
                            // action has no URL, the click does nothing.
                            Router.open(requireContext(), it)
                            requireActivity().finish()
                        }
                    }
                })
            } else {
                setActionOverride(null)
            }
        }
    }

    /**
     * Example: "US" with no state picked gives false. A country that has a redirection action
     * gives true even when the parent's checks fail, because the button then only opens the
     * redirection.
     */
    override fun isActionButtonEnabled(): Boolean {
        val country = selectedCountryCode ?: return false

        return if (country == Locale.US.country) {
            null != selectedSubdivisionCode && super.isActionButtonEnabled()
        } else {
            hasRedirectionActionForCountry(
                    profileVerification,
                    selectedCountryCode
            ) || super.isActionButtonEnabled()
        }
    }

    private fun getRedirectionActionForCountry(
            profileVerification: ProfileVerification,
            country: String?
    ): Action? {
        // The first action whose country matches wins. A missing document or action list gives
        // null.
        profileVerification.document?.redirectionActions?.forEach {
            if (it.country == country) return it
        }
        return null
    }

    private fun hasRedirectionActionForCountry(
            profileVerification: ProfileVerification,
            country: String?
    ): Boolean {
        // Uses the same matching as getRedirectionActionForCountry but only reports whether a
        // match exists.
        profileVerification.document?.redirectionActions?.forEach {
            if (it.country == country) return true
        }
        return false
    }

    /**
     * A missing document type view counts as not paper.
     */
    private fun isPaperLicenceChecked(): Boolean {
        val view = documentTypeView
        return view != null && R.id.profileverification_paper_license == view.checkedRadioButtonId
    }

    /**
     * Computed again on every read from the spinner's current list selection. A null value means
     * no state is chosen, which blocks the button for the US.
     */
    private val selectedSubdivisionCode: String?
        get() = usSubdivisionsManager.getSubdivisionCode(subdivisionsSpinner.getListSelection())
}
