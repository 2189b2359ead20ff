/*
 * The fragment's state is set up in order. onCreate builds the capture proxy, onActivityResult
 * forwards results into it, and bindProfileVerification creates countryManager and wires the
 * country and document-type listeners. Subclasses register one radio button per document variation
 * and call requestDocumentPicture to start a capture. Choosing a country shows only the variations
 * allowed for it by the document's unallowed-country rules, and picks and hides the chooser when
 * just one remains. The action button is enabled only while a country code resolves and a document
 * type is checked.
 */
package com.syvafen.android.presentation.profileverification.steps

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RadioGroup

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.profileverification.DocumentVariation
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.domain.profile.CountryManager
import com.syvafen.android.domain.profileverification.IxsafenProxy
import com.syvafen.android.domain.profileverification.IxsafenProxyProvider
import com.syvafen.android.presentation.common.SpinnerTextView
import com.raltatia.cobalt.presentation.view.ext.mayBind
import com.raltatia.timber.Timber
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.IxsafenFactory
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import com.ixsafen.android.sdk.capture.upload.Captures

/**
 * Base for document steps. It pairs a country picker with document-type radio buttons and runs the
 * Ixsafen capture through a proxy whose results reach the open onPicture* hooks.
 */
abstract class AbstractDocumentProfileVerificationFragment : AbstractProfileVerificationFragment() {
    protected val countryView: SpinnerTextView? by mayBind(R.id.profileverification_country)
    protected val documentTypeTitleView: View? by mayBind(R.id.profileverification_document_type_title)
    protected val documentTypeView: RadioGroup? by mayBind(R.id.profileverification_document_type)
    private lateinit var countryManager: CountryManager
    /**
     * Maps each registered document variation to its radio button; it is filled only through
     * registerDocumentVariationView and read when a country is chosen.
     */
    private val documentVariationViews = HashMap<DocumentVariation, RadioButton>()
    private lateinit var ixsafenProxy: IxsafenProxy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The proxy wraps the client made here; its callback sends completed captures, errors and
        // user exits to the three onPicture* hooks, and the captures object itself is not passed
        // on.
        val ixsafenClient = IxsafenFactory.create(requireContext()).client
        ixsafenProxy = IxsafenProxyProvider.provide(ixsafenClient, object : IxsafenProxy.Callback {
            override fun onResultCompleted(captures: Captures) {
                onPictureCompleted()
            }

            override fun onResultError(exception: IxsafenException) {
                onPictureError(exception)
            }

            override fun onUserExited(exitCode: ExitCode) {
                onPictureCanceled(exitCode)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.i("onActivityResult requestCode=$requestCode resultCode=$resultCode data=$data")
        // Forwarding here is what lets capture results reach the proxy and, through it, the
        // callback set up in onCreate.
        ixsafenProxy.onActivityResult(requestCode, resultCode, data)
    }

    override fun bindProfileVerification(profileVerification: ProfileVerification, savedInstanceState: Bundle?) {
        Timber.d("bindProfileVerification $profileVerification")

        // countryManager is lateinit and set only here. selectedCountryCode throws if read
        // before bind while countryView exists.
        countryManager = CountryManager(requireContext())
        val countryAdapter = ArrayAdapter(requireContext(), R.layout.list_item_profile_country, countryManager.countryNames)
        countryView?.setAdapter(countryAdapter)
        // A position with no country code is ignored, so onCountrySelected runs only with a real
        // code.
        countryView?.setOnItemClickListener { _, _, position, _ ->
            countryManager.getCountryCode(position)?.also { onCountrySelected(it) }
        }
        // Any check change, including clearCheck in onCountrySelected, re-evaluates the action
        // button.
        documentTypeView?.setOnCheckedChangeListener { _, _ -> onDocumentSelected() }
    }

    protected open fun onPictureCompleted() {
        Timber.d("onPictureCompleted")
    }

    protected open fun onPictureError(exception: IxsafenException) {
        Timber.e(exception, "onPictureError ${exception.message}")
    }

    protected open fun onPictureCanceled(exitCode: ExitCode) {
        Timber.d("onPictureCanceled $exitCode")
    }

    protected open fun onCountrySelected(country: String) {
        Timber.d("onCountrySelected $country")
        // This runs before the filtering below; if a hidden checked button is then cleared, the
        // check listener calls onDocumentSelected, which evaluates the button again.
        invalidateActionButton()
        // Without unallowed-country data, the buttons and the chooser keep their current
        // visibility.
        val unallowedCountries = profileVerification.document?.unallowedCountries ?: return
        documentVariationViews.forEach { (documentVariation, view) ->
            view.visibility = if (unallowedCountries.isCountryAllowedFor(documentVariation, country)) View.VISIBLE else View.GONE
            // A checked button that is now hidden is unchecked, so a choice that is not allowed
            // cannot keep the action enabled.
            if (view.isChecked && view.visibility != View.VISIBLE) {
                documentTypeView?.clearCheck()
            }
        }

        if (!documentVariationViews.isEmpty()) {
            // Auto-select document type and hide the choice if there's only one
            val visibleViews = documentVariationViews.values.filter { it.visibility == View.VISIBLE }
            // Example: three variations, two not allowed for the country, leaves one visible,
            // which is checked while the title and group are hidden; zero or two visible fall
            // through and show the chooser.
            if (visibleViews.size == 1) {
                visibleViews.firstOrNull()?.isChecked = true
                documentTypeTitleView?.visibility = View.GONE
                documentTypeView?.visibility = View.GONE
                return
            }
        }

        // Reached when no variation is registered or the visible count is not one, so it restores
        // a chooser hidden by an earlier selection.
        documentTypeTitleView?.visibility = View.VISIBLE
        documentTypeView?.visibility = View.VISIBLE
    }

    protected open fun onDocumentSelected() {
        Timber.d("onDocumentSelected")
        invalidateActionButton()
    }

    override fun getTitle(profileVerification: ProfileVerification): CharSequence? {
        return profileVerification.document?.title
    }

    override fun getActionText(profileVerification: ProfileVerification): CharSequence? {
        return profileVerification.document?.action?.title
    }

    override fun isActionButtonEnabled(): Boolean {
        // With no document type group, the null id differs from NO_ID, so only the country
        // decides.
        return selectedCountryCode != null && documentTypeView?.checkedRadioButtonId != View.NO_ID
    }

    protected fun invalidateActionButton() {
        actionButton.isEnabled = isActionButtonEnabled()
    }

    protected fun requestDocumentPicture(step: FlowStep, ixsafenApplicantId: String?, mobileSdkToken: String?) {
        Timber.d("requestDocumentPicture $step $ixsafenApplicantId")

        // The flow is limited to the single given step and uses the given token; the applicant id
        // is only logged.
        val config = IxsafenConfig.builder(requireContext())
            .withCustomFlow(arrayOf(step))
            .withSDKToken(mobileSdkToken)
            .build()
        ixsafenProxy.onRequestDocumentPicture(this, config)
    }

    protected val selectedCountryCode: String? get() {
        // Maps the view's list selection to a code; null when there is no country view or the
        // position has no code.
        return countryView?.let { view -> countryManager.getCountryCode(view.getListSelection()) }
    }

    protected fun registerDocumentVariationView(documentVariation: DocumentVariation, view: RadioButton) {
        // Registering the same variation again replaces the earlier button.
        documentVariationViews[documentVariation] = view
    }
}
