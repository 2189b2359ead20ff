/*
 * Shows a step of the payment flow where the user picks extra distance for a payment with a
 * labeled slider, then submits that choice. onViewCreated either rebinds a plan restored from
 * saved state or calls loadDistancePlan, whose result onResponse(DistancePlan) stores and binds.
 * Each slider change goes through onDistanceValueChange to updatePriceDetails, which recomputes
 * the next button text, the extra-package row and sales tax from the option matching the slider
 * value. The host activity's next button calls submitDistancePlan, whose response carries a
 * redirect for the activity to follow. Errors show a retry view before any plan is loaded and an
 * alert after.
 */
package com.syvafen.android.presentation.payment

import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.FieldType
import com.syvafen.android.data.model.common.form.SliderAdditionalValues
import com.syvafen.android.data.model.common.form.SliderLabeledSettings
import com.syvafen.android.data.model.payment.DistancePlan
import com.syvafen.android.data.model.payment.DistancePlanResponse
import com.syvafen.android.data.model.payment.DistancePlanValue
import com.syvafen.android.data.model.payment.LearnMore
import com.syvafen.android.data.model.payment.PaymentAnalyticsEvent
import com.syvafen.android.data.repository.DistancePlanRepository
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.common.fields.FieldView
import com.syvafen.android.presentation.common.fields.SliderLabeledFieldView
import com.syvafen.android.util.ErrorAlertUtils
import com.syvafen.android.utils.execute
import com.syvafen.android.utils.SpannableUtils
import com.syvafen.android.view.TitleValueTextView
import com.raltatia.cobalt.presentation.view.NoteView
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.raltatia.timber.Timber

class DistancePlanFragment : BaseFragment() {

    /**
     * paymentId and paymentType are read in onCreate and passed to both repository calls; "picks"
     * is the fallback type when the bundle lacks one.
     */
    private var paymentId = 0L
    private var paymentType = "picks"
    /**
     * Last slider value, restored from saved state and applied to the slider at the end of
     * onViewCreated.
     */
    private var distancePlanSelected: Long? = null
    /**
     * Null until a load succeeds or state is restored; onError uses it to pick the retry view or
     * an alert, and several helpers dereference it with !!, so they must run only after it is set.
     */
    private var distancePlan: DistancePlan? = null
    /**
     * Created anew by each bindDistancePlan call; it is null before a plan is bound, so state
     * saved earlier stores no selection.
     */
    private var sliderLabeledFieldView: SliderLabeledFieldView? = null

    private lateinit var distancePlanRepository: DistancePlanRepository
    private lateinit var scrollView: ScrollView
    private lateinit var errorView: ErrorView
    private lateinit var progressBar: ProgressBar
    private lateinit var sectionLayoutSlider: SectionLayout
    private lateinit var rentalPriceView: TitleValueTextView
    private lateinit var youngDriverSurchargeView: TitleValueTextView
    private lateinit var salesTax: TitleValueTextView
    private lateinit var distancePlanPriceView: TitleValueTextView
    private lateinit var distancePlanPackageIncludedView: TitleValueTextView
    private lateinit var distancePlanLearnMoreView: TextView
    private lateinit var distancePlanIncludedView: TextView
    private lateinit var noteView: NoteView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        distancePlanRepository = DistancePlanRepository(requireContext())

        // Saved state is preferred over arguments so that values written in onSaveInstanceState
        // survive recreation; with neither bundle present the fragment throws.
        val bundle = savedInstanceState ?: arguments ?: throw IllegalStateException()
        paymentId = bundle.getLong(PAYMENT_ID)
        paymentType = bundle.getString(PAYMENT_TYPE, "picks")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(PAYMENT_ID, paymentId)
        outState.putString(PAYMENT_TYPE, paymentType)
        outState.putParcelable(DISTANCE_PLAN, distancePlan)
        if (sliderLabeledFieldView?.value != null) {
            // Stored as a Long because onViewCreated reads it back with getLong.
            outState.putLong(DISTANCE_PLAN_SELECTED, sliderLabeledFieldView?.value?.toLong()!!)
        }
    }

    override fun onStart() {
        super.onStart()

        // Sent on every onStart, so each return to the screen sends the event again.
        PaymentAnalyticsEvent().apply {
            screenName = "/booking/distance_plan"
            type = paymentType
            objectId = paymentId
            send()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_distance_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scrollView = view.findViewById(R.id.scroll_view)
        errorView = view.findViewById(R.id.error_view)
        progressBar = view.findViewById(android.R.id.progress)
        sectionLayoutSlider = view.findViewById(R.id.section_slider)
        noteView = view.findViewById(R.id.note)
        rentalPriceView = view.findViewById(R.id.payment_rental)
        youngDriverSurchargeView = view.findViewById(R.id.payment_young_driver_surcharge)
        salesTax = view.findViewById(R.id.payment_sales_tax)
        distancePlanPriceView = view.findViewById(R.id.distance_plan_price)
        distancePlanPackageIncludedView = view.findViewById(R.id.distance_plan_package_included)
        distancePlanLearnMoreView = view.findViewById(R.id.distance_plan_learnMore)
        distancePlanIncludedView = view.findViewById(R.id.distance_plan_included)

        // Bundle.getLong returns 0 for a missing key, so distancePlanSelected is non-null whenever
        // a saved state exists.
        if (savedInstanceState != null) {
            paymentId = savedInstanceState.getLong(PAYMENT_ID)
            distancePlan = savedInstanceState.getParcelable(DISTANCE_PLAN)
            distancePlanSelected = savedInstanceState.getLong(DISTANCE_PLAN_SELECTED)
        }

        // A restored plan is rebound without a network call; otherwise it is fetched.
        val localDistancePlan = distancePlan
        if (localDistancePlan != null) {
            bindDistancePlan(localDistancePlan)
            scrollView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            errorView.visibility = View.GONE
        } else {
            loadDistancePlan()
        }

        // The slider exists at this point only if bindDistancePlan ran just above, so the saved
        // selection is applied only on the restore path.
        distancePlanSelected?.let {
            sliderLabeledFieldView?.value = it
        }
    }

    /**
     * Hides content and error, shows progress, then fetches the plan; success goes to
     * onResponse(DistancePlan) and failure to onError, which also passes this method as the retry
     * action.
     */
    private fun loadDistancePlan() {
        scrollView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        errorView.visibility = View.GONE

        execute(
            context = this,
            doAsync = { distancePlanRepository.getDistancePlan(paymentId, paymentType) },
            onSuccess = { onResponse(it) },
            onError = { onError(it) }
        )
    }

    /**
     * Sends the slider's current value and lets the overloaded onResponse(DistancePlanResponse)
     * handle the reply; the !! relies on this being reached only from the next button listener set
     * in bindDistancePlan, after the slider exists.
     */
    private fun submitDistancePlan() {
        getPaymentActivity().nextButton.startProgress()
        val body = DistancePlanRepository.DistancePlanBody(sliderLabeledFieldView?.value!!)

        execute(
            context = this,
            doAsync = { distancePlanRepository.patchBookingOptions(paymentId, paymentType, body) },
            onSuccess = { onResponse(it) },
            onError = { onError(it) }
        )
    }

    private fun onResponse(distancePlan: DistancePlan) {
        // Stored before binding because bindDistancePlan's helpers and onError read the field, not
        // the parameter.
        this.distancePlan = distancePlan

        bindDistancePlan(distancePlan)
        scrollView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    /**
     * Builds a slider field from the plan, attaches a new SliderLabeledFieldView to
     * sectionLayoutSlider, fills the detail, note, surcharge and price rows, then arms the next
     * button.
     */
    private fun bindDistancePlan(distancePlan: DistancePlan) {
        // For includedDistance 200 the slider's included label becomes " + 200".
        val sliderField = Field(
            name = DISTANCE_CODE,
            type = FieldType.SLIDER_LABELED,
            settings = SliderLabeledSettings(
                includedValue = " + ${distancePlan.includedDistance}",
                additionalValues = convertDistancePlanValue(distancePlan.distancePlan),
                valueUnit = distancePlan.measurementSystem
            )
        )
        sliderLabeledFieldView = SliderLabeledFieldView(requireContext(), sliderField)
        sectionLayoutSlider.addView(sliderLabeledFieldView)
        sliderLabeledFieldView?.onViewAdded()
        // The change listener is attached only after the view is added and onViewAdded has run.
        sliderLabeledFieldView?.onValueChangeListener = this::onDistanceValueChange
        bindNote(distancePlan.note)
        distancePlanIncludedView.text =
            HtmlCompat.fromHtml(distancePlan.detail, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // learnMore and youngDriverSurcharge are optional; their views are filled only when
        // present, and the surcharge row is made visible only then.
        if (distancePlan.learnMore != null) {
            bindLearnMore(distancePlan.learnMore)
        }
        if (distancePlan.youngDriverSurcharge != null) {
            youngDriverSurchargeView.visibility = View.VISIBLE
            youngDriverSurchargeView.setValue(distancePlan.youngDriverSurcharge)
        }
        rentalPriceView.setValue(distancePlan.orderPrice)
        rentalPriceView.setTitle(distancePlan.orderPriceLabel)
        // updatePriceDetails reads this.distancePlan and the slider, so it must come after both
        // are set.
        updatePriceDetails(distancePlan)

        getPaymentActivity().showNextButton()
        // The click listener is replaced on each bind, so the button always submits through this
        // fragment.
        getPaymentActivity().nextButton.setOnClickListener { submitDistancePlan() }
        distancePlanPackageIncludedView.setTitle("${distancePlan.includedDistance} ${distancePlan.measurementSystem}")
    }

    /**
     * Maps each plan option to one slider value of (additionalDistance, price), keeping the order.
     */
    private fun convertDistancePlanValue(distancePlanValues: List<DistancePlanValue>): List<SliderAdditionalValues> {
        val sliderAdditionalValuesValues = ArrayList<SliderAdditionalValues>()
        for (distancePlanValue in distancePlanValues) {
            sliderAdditionalValuesValues.add(
                SliderAdditionalValues(
                    distancePlanValue.additionalDistance,
                    distancePlanValue.price
                )
            )
        }
        return sliderAdditionalValuesValues
    }

    /**
     * Hands the redirect URI to the activity's next step and stops the button progress; a null
     * redirect throws IllegalStateException.
     */
    private fun onResponse(response: DistancePlanResponse) {
        response.redirectTo?.let {
            getPaymentActivity().moveToNextStep(Uri.parse(it))
            getPaymentActivity().nextButton.stopProgress()
        } ?: throw IllegalStateException("Redirect to is null")
    }

    /**
     * Before any plan is loaded the full-screen error view offers a retry that reloads; once a
     * plan exists, failures come from submit, so an alert is shown and the button progress is
     * stopped.
     */
    internal fun onError(e: Throwable) {
        Timber.e(e)

        if (distancePlan == null) {
            errorView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            errorView.bindError(e, { loadDistancePlan() })
        } else {
            ErrorAlertUtils.getErrorAlert(requireContext(), e).show()
            getPaymentActivity().nextButton.stopProgress()
        }
    }

    /**
     * Keeps distancePlanSelected current so onSaveInstanceState-restore can reapply it, then
     * refreshes prices.
     */
    internal fun onDistanceValueChange(view: FieldView<*>) {
        distancePlanSelected = sliderLabeledFieldView?.value
        updatePriceDetails(distancePlan!!)
    }

    /**
     * Example: includedDistance 200 and a selected option with additionalDistance 100 gives 300.
     */
    private fun getTotalDistance(): Long {
        return (distancePlan?.includedDistance ?: 0) + getSelectedDistancePlan().additionalDistance
    }

    /**
     * The extra package is measured against the first option: if it has additionalDistance 0 and
     * the selection has 150, the row shows 150 plus the unit, and a price "+30" is shown as "30".
     * A selection equal to the first option hides the row.
     */
    private fun updatePriceDetails(distancePlan: DistancePlan) {
        setButtonText(distancePlan)
        val additionalDistanceIncluded =
            getSelectedDistancePlan().additionalDistance - getDefaultDistancePlanValue().additionalDistance

        if (additionalDistanceIncluded == 0L) {
            distancePlanPriceView.visibility = View.GONE
        } else {
            distancePlanPriceView.visibility = View.VISIBLE
            val distanceAdditionalPlanLabel = requireContext().getString(
                R.string.payment_distance_plan_package,
                "$additionalDistanceIncluded ${distancePlan.measurementSystem}"
            )
            distancePlanPriceView.setTitle(distanceAdditionalPlanLabel)
            distancePlanPriceView.setValue(getSelectedDistancePlan().price.replace("+", ""))
        }
        updateSalesTax()
    }

    private fun updateSalesTax() {
        // The row is shown with the selected plan's sales tax and hidden when the plan has none.
        getSelectedDistancePlan().salesTax?.apply {
            salesTax.visibility = View.VISIBLE
            salesTax.setValue(this)
        } ?: run {
            salesTax.visibility = View.GONE
        }
    }

    private fun bindNote(text: String?) {
        noteView.setText(text.orEmpty())
    }

    /**
     * Finds the option whose additionalDistance equals the slider's selected value; it throws
     * IllegalStateException when the slider is null, has no selection or matches no option.
     */
    private fun getSelectedDistancePlan():DistancePlanValue {
        val selectedDistance = sliderLabeledFieldView?.getSelectedValue()?.value
        return distancePlan!!.distancePlan.firstOrNull {
            selectedDistance?.let { selected -> it.additionalDistance == selected } == true
        } ?: throw IllegalStateException("DistancePlanValue not found")
    }

    /**
     * The first option is the baseline for the extra-package difference; an empty option list
     * throws.
     */
    private fun getDefaultDistancePlanValue() = distancePlan!!.distancePlan[0]

    /**
     * The cast throws if the fragment is hosted by anything other than PaymentActivity.
     */
    private fun getPaymentActivity() = activity as PaymentActivity

    /**
     * The button label uses the total distance, included plus selected extra, with the plan's
     * unit.
     */
    private fun setButtonText(distancePlan: DistancePlan) {
        val totalDistance = getTotalDistance()
        val textParam = "$totalDistance ${distancePlan.measurementSystem}"
        getPaymentActivity().nextButton.text =
            this.requireContext().getString(R.string.payment_distance_plan_confirm, textParam)
    }

    /**
     * Copies the link map into an ArrayMap for SpannableUtils, and LinkMovementMethod makes the
     * resulting link spans respond to taps.
     */
    private fun bindLearnMore(learnMore: LearnMore) {
        val params = ArrayMap<String, String>()
        learnMore.links.forEach { (key, value) ->
            params[key] = value
        }
        val spanText = SpannableUtils.buildSpanWithUrl(requireContext(), learnMore.text, params, null, null)

        distancePlanLearnMoreView.text = spanText
        distancePlanLearnMoreView.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        /**
         * Bundle keys carry the class name as prefix so they stay distinct from other entries in
         * the same bundle.
         */
        private const val PAYMENT_ID = "DistancePlanFragment.PAYMENT_ID"
        private const val PAYMENT_TYPE = "DistancePlanFragment.PAYMENT_TYPE"
        private const val DISTANCE_PLAN = "DistancePlanFragment.DISTANCE_PLAN"
        private const val DISTANCE_PLAN_SELECTED = "DistancePlanFragment.DISTANCE_PLAN_SELECTED"
        /**
         * Name given to the slider field built in bindDistancePlan.
         */
        private const val DISTANCE_CODE = "distance"

        /**
         * Creates the fragment with the payment id and type that onCreate reads when there is no
         * saved state.
         */
        fun create(id: Long, paymentType: String): DistancePlanFragment = DistancePlanFragment().apply {
            arguments = bundleOf(
                PAYMENT_ID to id,
                PAYMENT_TYPE to paymentType
            )
        }
    }
}
