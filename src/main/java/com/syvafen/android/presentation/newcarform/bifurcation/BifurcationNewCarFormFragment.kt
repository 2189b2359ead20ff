/*
 * Shows a form step where the user picks one of two car creation flows through a toggle radio
 * field, and redraws the step's content for whichever flow is selected. bindFields finds the
 * toggle, remembers which choice was selected when the form first loaded, and installs a listener
 * that clears the content and calls bindOpen or bindKeyExchange. That listener is fired once at
 * bind time and again in onActivityCreated. Each bind method fills the subtitle, button label,
 * content items, an estimator and an HTML link to a custom-scheme URI that carries the step
 * settings. The companion functions read that URI's query parameters back to build the info bottom
 * sheets and send their analytics.
 */
package com.syvafen.android.presentation.newcarform.bifurcation

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Form
import com.syvafen.android.data.model.newcarform.BifurcationSettings
import com.syvafen.android.data.repository.NewCarFormRepository
import com.syvafen.android.presentation.common.InfoBottomSheet
import com.syvafen.android.presentation.common.fields.ToggleRadioFieldView
import com.syvafen.android.presentation.common.form.ViewFormStepFragment
import com.syvafen.android.presentation.newcarform.NewCarFormActivity
import com.syvafen.android.presentation.owner.onboarding.view.EstimatorPriceView
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.AlertAction
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.TextItem
import com.raltatia.cobalt.presentation.view.SectionLayout

/**
 * Implements EstimatorPriceView.AnalyticsCallback so that taps on the estimator's info control
 * reach onInfoClick.
 */
open class BifurcationNewCarFormFragment : ViewFormStepFragment(), EstimatorPriceView.AnalyticsCallback {

    private lateinit var estimatorPriceView: EstimatorPriceView
    private lateinit var toggleRadioFieldView: ToggleRadioFieldView
    private lateinit var contentLayout: SectionLayout
    private lateinit var recommendationTextView: TextView
    /**
     * The choice that was selected when the form was first bound. It is only assigned while still
     * null, so later rebinds keep the first value, and the subtitles compare the current flow
     * against it.
     */
    private var defaultValue: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        estimatorPriceView = view.findViewById(R.id.estimator_price_view)
        contentLayout = view.findViewById(R.id.content_layout)
        recommendationTextView = view.findViewById(R.id.recommendation_view)

        // We don't use the formFragment's section layout
        sectionLayout.removeAllViews()

        // The factory is given the fragment's view lifecycle, which ties the views it creates to that
        // lifecycle.
        contentLayout.setViewFactory(ComponentViewFactory(requireContext(), viewLifecycleOwner.lifecycle))
        // Without this registration, onInfoClick would never be called and the price-details event
        // would not be sent.
        estimatorPriceView.analyticsCallback = this
    }

    override fun onInfoClick() {
        sendTrackingEvent("/car/new/step/bifurcation/price_details/clicked")
    }

    /**
     * The `as` cast requires the host activity to be a NewCarFormActivity. toggleRadioFieldView
     * must already be set by bindFields, or the lateinit read throws. The event carries the
     * activity's analytic values plus "origin", the currently toggled flow.
     */
    private fun sendTrackingEvent(path: String) {
        (activity as NewCarFormActivity).also { activity ->
            activity.getAnalyticValues().also { map ->
                map["origin"] = toggleRadioFieldView.value
                AnalyticsUtils.sendViewWithValues(path, map)
            }
        }
    }

    override fun bindFields(form: Form) {
        super.bindFields(form)

        // The cast fails if the form has no "selected_creation_flow" field or if that field is not
        // a ToggleRadioFieldView. The listener below depends on this assignment.
        toggleRadioFieldView = formFieldController.fieldViews["selected_creation_flow"] as ToggleRadioFieldView

        // This reads the first field of the form, not necessarily the toggle, and takes its first
        // selected choice. If no choice is selected the value stays null, both subtitles fall back
        // to their alt text, and the next bind tries again.
        if (defaultValue == null) {
            defaultValue = form.fields.first().choices?.firstOrNull { it.selected }?.value
        }

        // Clearing contentLayout first keeps the items of the previous flow from piling up under
        // the new ones. A value matching neither flow leaves the content empty and sends no event.
        // A value that is not a String throws at the cast.
        toggleRadioFieldView.onValueChangeListener = { fieldView ->
            contentLayout.removeAllViews()
            when (fieldView.value as String) {
                NewCarFormRepository.CreationFlow.OPEN.value -> {
                    sendTrackingEvent("/car/new/step/bifurcation/connect_choice/clicked")
                    bindOpen()
                }
                NewCarFormRepository.CreationFlow.STANDARD.value -> {
                    sendTrackingEvent("/car/new/step/bifurcation/key_exchange_choice/clicked")
                    bindKeyExchange()
                }
            }
        }
        // This renders the initial selection straight away. It also sends the matching "clicked"
        // tracking event, even though the user has not touched the toggle.
        toggleRadioFieldView.onValueChangeListener?.invoke(toggleRadioFieldView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs the listener a second time, which rebuilds the content and sends the flow's
        // tracking event again. bindFields must have run before this point, or
        // toggleRadioFieldView is uninitialised.
        toggleRadioFieldView.onValueChangeListener?.invoke(toggleRadioFieldView)
    }

    private fun bindOpen() {
        // The primary subtitle is shown when the open flow was the initially selected one;
        // otherwise the alt wording is used.
        recommendationTextView.text =
            if (defaultValue == NewCarFormRepository.CreationFlow.OPEN.value) {
                getString(R.string.car_new_bifurcation_with_open_subtitle)
            } else {
                getString(R.string.car_new_bifurcation_with_open_subtitle_alt)
            }
        actionButton.text = getString(R.string.car_new_bifurcation_with_open_button)
        val openContent = BifurcationContentBuilder.getOpenContent(
            requireContext(),
            carCountry,
            monthlySubscriptionFee,
            insuranceProviderName,
            trialPeriodInMonths,
            connectInstallationCost
        )
        // The `!!` holds here because this method is only reached when the toggle value matched
        // the open flow. The href is the custom URI that the companion functions later parse.
        val bottomSheetLink = "<a href=\"${buildBottomSheetLink(toggleRadioFieldView.value!!)}\">${getString(R.string.car_new_bifurcation_with_open_more_info_title)}</a>"
        openContent.add(TextItem(
            type = ComponentItem.Type.TEXT,
            text = bottomSheetLink,
            containsHtml = true
        ))

        contentLayout.bindItems(openContent)

        // The estimator is shown only when the settings carry an open estimation. Otherwise it is
        // hidden, which also hides an estimator left visible by the other flow.
        stepSettings.openEstimation?.let {
            bindEstimator(
                it,
                getString(R.string.car_new_bifurcation_earnings_estimations_message_with_open)
            )
        } ?: run {
            estimatorPriceView.visibility = View.GONE
        }
    }

    /**
     * Mirrors bindOpen for the standard flow. It passes only the country and insurer name to the
     * content builder and reads keyExchangeEstimation for the estimator.
     */
    private fun bindKeyExchange() {
        recommendationTextView.text =
            if (defaultValue == NewCarFormRepository.CreationFlow.STANDARD.value) {
                getString(R.string.car_new_bifurcation_without_open_subtitle)
            } else {
                getString(R.string.car_new_bifurcation_without_open_subtitle_alt)
            }
        actionButton.text = getString(R.string.car_new_bifurcation_without_open_button)
        val keyExchangeContent = BifurcationContentBuilder.getKeyExchangeContent(
            requireContext(),
            carCountry,
            insuranceProviderName
        )
        val bottomSheetLink = "<a href=\"${buildBottomSheetLink(toggleRadioFieldView.value!!)}\">${getString(R.string.car_new_bifurcation_without_open_more_info_title)}</a>"
        keyExchangeContent.add(TextItem(
            type = ComponentItem.Type.TEXT,
            text = bottomSheetLink,
            containsHtml = true
        ))

        contentLayout.bindItems(keyExchangeContent)

        stepSettings.keyExchangeEstimation?.let {
            bindEstimator(
                it,
                getString(R.string.car_new_bifurcation_earnings_estimations_message_with_standard)
            )
        } ?: run {
            estimatorPriceView.visibility = View.GONE
        }
    }

    private fun buildBottomSheetLink(flow: String): String {
        val uriBuilder = Uri.Builder()
        uriBuilder.also { builder ->
            builder
                .scheme("syvafen")
                .authority("bifurcation")
                .appendPath("info")
                .appendPath(flow)
                .appendQueryParameter("monthly_subscription_fee", monthlySubscriptionFee)
                .appendQueryParameter("insurance_provider", insuranceProvider)
                .appendQueryParameter("insurance_provider_name", insuranceProviderName)
                .appendQueryParameter("car_country", carCountry)
                .appendQueryParameter("connect_installation_cost", connectInstallationCost)
                .appendQueryParameter("car_id", formStep?.objectIdentifier.toString())
                .appendQueryParameter("estimated_rental_frequency", formStep?.trackingParameters?.get("estimated_rental_frequency"))
        }
        return uriBuilder.build().toString()
    }

    /**
     * The settings are recomputed on every access. The non-null cast throws if formStep or its
     * settings are null or of another type, and every getter below goes through this cast.
     */
    private val stepSettings
        get() = formStep?.settings as BifurcationSettings

    private val monthlySubscriptionFee: String?
        get() = stepSettings.monthlySubscriptionFee

    private val insuranceProviderName: String?
        get() = stepSettings.insuranceProviderName

    private val insuranceProvider: String?
        get() = stepSettings.insuranceProvider

    private val connectInstallationCost: String?
        get() = stepSettings.connectInstallationCost

    private val carCountry: String?
        get() = stepSettings.carCountry

    private val trialPeriodInMonths: String?
        get() = stepSettings.trialPeriodInMonths

    /**
     * Makes the estimator visible, then sets the amount, the per-month period label, and an alert
     * with the given message and a single OK action.
     */
    private fun bindEstimator(amount: String?, message: String?) {
        estimatorPriceView.visibility = View.VISIBLE

        estimatorPriceView.setAmount(amount)
        estimatorPriceView.setPeriod(getString(R.string.dashboard_car_new_bifurcation_estimate_per_month))

        val action = AlertAction(getString(R.string.shared_ok), null)
        val alert = Alert(title = null, message = message, imageUrl = null, identifier = null, positiveAction = action, negativeAction = null)
        estimatorPriceView.setAlert(alert)
    }

    companion object {

        /**
         * flow.value must be non-null. estimatedRentalFrequency is non-nullable, so it is always
         * added. "page" is added only for carousel page views.
         */
        private fun sendAnalyticsEvent(path: String, carId: Long, flow: NewCarFormRepository.CreationFlow, estimatedRentalFrequency: String, page: Int? = null) {
            val map = hashMapOf<String, Any>(
                Pair("car_id", carId),
                Pair("origin", flow.value!!)
            )
            estimatedRentalFrequency.let { map["estimated_rental_frequency"] = it }
            page?.let { map["page"] = it }
            AnalyticsUtils.sendViewWithValues(path, map)
        }

        /**
         * Rebuilds the open-flow info sheet from a URI produced by buildBottomSheetLink. The
         * "hiw/clicked" event is sent once, at creation. Each carousel page view then sends a
         * carousel event with the page number.
         */
        fun createOpenBifurcationInfoBottomSheet(context: Context, uri: Uri): InfoBottomSheet {
            val monthlySubscriptionFee = uri.getQueryParameter("monthly_subscription_fee")
            val insuranceProvider = uri.getQueryParameter("insurance_provider")
            val insuranceProviderName = uri.getQueryParameter("insurance_provider_name")
            // toLong throws NumberFormatException on a non-numeric value, and the `!!` below
            // throws if car_id or estimated_rental_frequency is absent.
            val carId = uri.getQueryParameter("car_id")?.toLong()
            val estimatedRentalFrequency = uri.getQueryParameter("estimated_rental_frequency")
            val carCountryCode = uri.getQueryParameter("car_country")
            val connectInstallationCost = uri.getQueryParameter("connect_installation_cost")
            return InfoBottomSheet.create(
                context.getString(R.string.syvafen_open_title),
                BifurcationContentBuilder.getOpenCarouselContent(
                    context,
                    monthlySubscriptionFee,
                    insuranceProvider,
                    insuranceProviderName,
                    connectInstallationCost,
                    carCountryCode
                )
            ).apply {
                sendAnalyticsEvent("/car/new/step/bifurcation/hiw/clicked", carId!!, NewCarFormRepository.CreationFlow.OPEN, estimatedRentalFrequency!!)
                setAnalyticsCallback(object : InfoBottomSheet.AnalyticsCallback {
                    override fun onPageView(page: Int) {
                        sendAnalyticsEvent("/car/new/step/bifurcation/carousel", carId, NewCarFormRepository.CreationFlow.OPEN, estimatedRentalFrequency, page)
                    }
                })
            }
        }

        /**
         * Same as the open variant, but for the standard flow. It ignores the monthly fee and
         * installation cost parameters, since the key-exchange carousel builder does not take
         * them.
         */
        fun createKeyExchangeBifurcationInfoBottomSheet(context: Context, uri: Uri): InfoBottomSheet {
            val insuranceProvider = uri.getQueryParameter("insurance_provider")
            val insuranceProviderName = uri.getQueryParameter("insurance_provider_name")
            val carId = uri.getQueryParameter("car_id")?.toLong()
            val estimatedRentalFrequency = uri.getQueryParameter("estimated_rental_frequency")
            val carCountryCode = uri.getQueryParameter("car_country")
            return InfoBottomSheet.create(
                context.getString(R.string.dashboard_car_new_bifurcation_without_open_title),
                BifurcationContentBuilder.getKeyExchangeCarouselContent(
                    context,
                    insuranceProvider,
                    insuranceProviderName,
                    carCountryCode
                )
            ).apply {
                sendAnalyticsEvent("/car/new/step/bifurcation/hiw/clicked", carId!!, NewCarFormRepository.CreationFlow.STANDARD, estimatedRentalFrequency!!)
                setAnalyticsCallback(object : InfoBottomSheet.AnalyticsCallback {
                    override fun onPageView(page: Int) {
                        sendAnalyticsEvent("/car/new/step/bifurcation/carousel", carId, NewCarFormRepository.CreationFlow.STANDARD, estimatedRentalFrequency, page)
                    }
                })
            }
        }
    }

    override fun getLayout(): Int =
        R.layout.fragment_new_car_form_bifurcation

    override fun isCustomFormLayout() = true
}
