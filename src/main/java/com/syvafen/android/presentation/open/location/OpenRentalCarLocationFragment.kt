/*
 * Shows where a rented car is parked and how to reach it. A CarLocate is fetched from the
 * repository on an IO thread and bound on the main thread into three parts: a map with address and
 * plate number, pickup instructions, and help articles. The progress, error and content views are
 * switched together, so that after each load, bind or error exactly one of them is visible. A
 * loaded CarLocate is kept in the instance state, so a recreated view binds it again without a new
 * request. When the location section reports "not_up_to_date", the same request is sent again
 * after 5 seconds, up to five times, while the map shows a loading state.
 */
package com.syvafen.android.presentation.open.location

import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.syvafen.android.R
import com.syvafen.android.adapter.GenericRecyclerAdapter
import com.syvafen.android.data.model.RestError
import com.syvafen.android.data.model.generic.GenericItem
import com.syvafen.android.data.model.open.location.CarLocate
import com.syvafen.android.data.repository.OpenRentalRepository
import com.syvafen.android.fragment.BaseFragment
import com.syvafen.android.presentation.common.MapViewFragment
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.URLUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.syvafen.android.utils.setTextOrHide
import com.syvafen.android.view.ErrorView
import com.syvafen.android.view.TitleValueTextView

import java.util.concurrent.TimeUnit

import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Must be built through create(), because onCreate needs the rental id argument.
 */
class OpenRentalCarLocationFragment : BaseFragment() {

    private val progressView by bind<View>(android.R.id.progress)
    private val errorView by bind<ErrorView>(R.id.error_view)
    private val scrollView by bind<View>(R.id.scroll_view)
    private val mapItineraryButton by bind<TextView>(R.id.map_itinerary_button)
    private val mapItineraryText by bind<TextView>(R.id.map_itinerary_text)
    private val carPlateNumberView by bind<TitleValueTextView>(R.id.car_plate_number)
    private val pickupSection by bind<ViewGroup>(R.id.open_rental_pickup_section)
    private val carLocateHelpLayout by bind<LinearLayout>(R.id.car_locate_help_layout)
    private val carLocateHelpTitleView by bind<TextView>(R.id.car_locate_help_title)
    /**
     * Holds both the first request and every delayed retry, so that onDestroyView can cancel all
     * of them at once.
     */
    private val subscriptions = CompositeSubscription()
    /**
     * The last successful result. It is null while a load is running and while nothing has loaded,
     * which turns off the itinerary click and keeps it out of the saved state.
     */
    private var carLocate: CarLocate? = null
    /**
     * Counts the delayed requests made after "not_up_to_date" responses. The limit is checked in
     * onCarLocationNotUpToDate.
     */
    private var carLocationRetryCount: Int = 0
    /**
     * The map child currently in R.id.map_container. A new one replaces it on every bind.
     */
    private var mapViewFragment: MapViewFragment? = null
    private var rentalId: Long = 0
    private lateinit var rentalRepository: OpenRentalRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rentalRepository = OpenRentalRepository(requireContext())
        // The id is put into the arguments Bundle by create().
        rentalId = arguments?.getLong(KEY_RENTAL_ID) ?: throw IllegalStateException("No rental id found.")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_open_rental_car_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mapItineraryButton.setOnClickListener { onItineraryClick() }
        errorView.setOnActionClickListener { load(rentalId) }
        // If a result was saved, it is bound directly. Otherwise the first load starts. The error
        // view's retry action goes through the same load path.
        carLocate = savedInstanceState?.getParcelable(KEY_CAR_LOCATE)
        carLocate?.let { bindCarLocate(it) } ?: load(rentalId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved while a load is running, so a recreated view loads again.
        carLocate?.let { outState.putParcelable(KEY_CAR_LOCATE, it) }
    }

    override fun onStart() {
        super.onStart()
        AnalyticsUtils.sendViewWithObjectId("/rental/open/car_location", rentalId)
    }

    override fun onDestroyView() {
        subscriptions.unsubscribe()
        super.onDestroyView()
    }

    private fun onItineraryClick() {
        // A click before any result has loaded does nothing.
        val carLocate = carLocate ?: return
        val latitude = carLocate.locationSection.latitude
        val longitude = carLocate.locationSection.longitude
        // Both coordinates are needed. If either one is missing, the click does nothing.
        if (latitude != null && longitude != null) {
            URLUtils.openLocation(activity, latitude.toDouble(), longitude.toDouble(), carLocate.locationSection.title)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result for request code 1 closes the host activity, whatever the result code is.
        if (1 == requestCode) {
            requireActivity().finish()
        }
    }

    /**
     * Clears carLocate so that the itinerary click and the saved state cannot use data from the
     * previous response while the request runs.
     */
    private fun load(rentalId: Long) {
        errorView.visibility = View.GONE
        scrollView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        carLocate = null
        subscriptions.add(rentalRepository.openCarLocate(rentalId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribe()))
    }

    /**
     * Waits 5 seconds before subscribing to the repository call. It does not show the full-screen
     * progress view, because the map already shows a loading state. The response goes through the
     * same subscriber as load, so a success binds every section again.
     */
    private fun retryForCarLocation(rentalId: Long) {
        subscriptions.add(rentalRepository.openCarLocate(rentalId)
                .toObservable()
                .delaySubscription(5, TimeUnit.SECONDS)
                .toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribe()))
    }

    /**
     * A new subscriber is made for each request. The isUnsubscribed checks drop any result that
     * arrives after the subscription has been cancelled.
     */
    private fun subscribe(): SingleSubscriber<CarLocate> {
        return object : SingleSubscriber<CarLocate>() {
            override fun onSuccess(value: CarLocate) {
                if (isUnsubscribed) {
                    return
                }
                this@OpenRentalCarLocationFragment.carLocate = value
                bindCarLocate(value)
            }

            override fun onError(error: Throwable) {
                if (isUnsubscribed) {
                    return
                }
                bindError(error)
            }
        }
    }

    /**
     * All three sections are filled before the content is shown, so no partly bound screen
     * appears.
     */
    private fun bindCarLocate(carLocate: CarLocate) {
        bindLocationSection(carLocate.locationSection)
        bindPickupInstructionSection(carLocate.pickupInstructionsSection)
        bindHelpSection(carLocate.helpSection)
        errorView.visibility = View.GONE
        scrollView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
    }

    private fun bindError(error: Throwable) {
        errorView.setError(error)
        errorView.visibility = View.VISIBLE
        scrollView.visibility = View.GONE
        progressView.visibility = View.GONE
    }

    /**
     * The map fragment is replaced on every bind. commitAllowingStateLoss lets the transaction run
     * even after the state has been saved.
     */
    private fun bindLocationSection(locationSection: CarLocate.LocationSection) {
        bindCar(locationSection.address, locationSection.text, locationSection.plateNumber)
        val mapFragment = MapViewFragment.create(locationSection.mapItem, locationSection.title)
        mapViewFragment = mapFragment
        // The map's state can be set only once the map fragment has its view, after the commit.
        childFragmentManager.beginTransaction()
                .replace(R.id.map_container, mapFragment, MapViewFragment.TAG)
                .runOnCommit { bindLocationSectionError(locationSection.error) }
                .commitAllowingStateLoss()
    }

    /**
     * With a null error, the map and the itinerary button stay as bindCar set them. Any error
     * hides the itinerary button. A "not_up_to_date" code starts the retry path, and every other
     * code shows its description with the sad-face icon.
     */
    private fun bindLocationSectionError(error: RestError?) {
        error?.let {
            mapViewFragment?.showState()
            mapItineraryButton.visibility = View.GONE

            when (it.code) {
                "not_up_to_date" -> onCarLocationNotUpToDate()

                else -> mapViewFragment?.setState(it.localizedDescription.orEmpty(), R.drawable.ic_sad_face)
            }
        }
    }

    /**
     * Worked trace: the first "not_up_to_date" response finds the count at 0, raises it to 1 and
     * schedules a retry. The response to the fifth retry finds the count at 5 and shows the
     * failure message instead. That is five retries in total.
     */
    private fun onCarLocationNotUpToDate() {
        if (carLocationRetryCount < 5) {
            carLocationRetryCount++
            retryForCarLocation(rentalId)
            mapViewFragment?.setState(R.string.open_rental_car_location_not_up_to_date, 0)
            mapViewFragment?.showLoadingAndState()
        } else {
            mapViewFragment?.setState(R.string.open_rental_car_location_not_up_to_date_failure, R.drawable.ic_sad_face)
            mapViewFragment?.showState()
        }
    }

    /**
     * The address is used as the text of the itinerary button itself.
     */
    private fun bindCar(address: String?, text: String?, plateNumber: String?) {
        mapItineraryButton.setTextOrHide(address)
        mapItineraryText.setTextOrHide(text)
        carPlateNumberView.setTextOrHide(plateNumber)
    }

    /**
     * removeAllViews comes before the two addView calls, so binding again, for example after a
     * retry, does not stack duplicate views.
     */
    private fun bindPickupInstructionSection(pickupInstructionsSection: CarLocate.PickupInstructionsSection?) {
        if (pickupInstructionsSection != null) {
            val sectionTitleView = getSectionTitle(pickupInstructionsSection.localizedHeader)
            val instructionView = getInstructionView(pickupInstructionsSection.pickupInstructions)
            pickupSection.removeAllViews()
            pickupSection.addView(sectionTitleView)
            pickupSection.addView(instructionView)
            pickupSection.visibility = View.VISIBLE
        } else {
            pickupSection.visibility = View.GONE
        }
    }

    /**
     * Inflated with pickupSection as the parent but not attached, so the section's layout params
     * apply when addView runs later.
     */
    private fun getSectionTitle(title: String?): TextView =
            (LayoutInflater.from(context)
                    .inflate(R.layout.view_car_location_pickup_instructions_title, pickupSection, false) as TextView)
                    .apply { text = title }

    /**
     * Uses the generic adapter outside any RecyclerView to build one row. It adds the single item,
     * creates a holder for the view type at position 0, binds that holder, and returns its
     * itemView as a plain view.
     */
    private fun getInstructionView(instruction: GenericItem): View {
        val adapter = GenericRecyclerAdapter<GenericItem>(context, false, null)
        adapter.addItems(listOf(instruction))
        val viewHolder = adapter.onCreateViewHolder(pickupSection, adapter.getItemViewType(0))
        adapter.onBindViewHolder(viewHolder, 0)
        return viewHolder.itemView.apply {
            // The row's background is removed so the row does not show its list background inside
            // the section.
            background = null
            (findViewById<View>(R.id.text_view) as TextView).apply {
                // Linkify.ALL turns web addresses, email addresses and phone numbers in the
                // instruction text into clickable links.
                autoLinkMask = Linkify.ALL
                linksClickable = true
                text = text // re-set the text so the auto link mask is taken into account
            }
        }
    }

    /**
     * A null section or a null article list hides the header and empties the layout. The early
     * return keeps the header visible once the articles have been added.
     */
    private fun bindHelpSection(helpSection: CarLocate.HelpSection?) {
        if (helpSection != null) {
            carLocateHelpTitleView.text = helpSection.header
            // Clearing the layout here stops help articles from piling up when the view is bound
            // more than once.
            carLocateHelpLayout.removeAllViews() // clean then add all views
            helpSection.articles?.let {
                val inflater = LayoutInflater.from(context)
                it.forEach { helpItem ->
                    carLocateHelpLayout.addView(getArticleView(inflater, helpItem))
                }
                carLocateHelpTitleView.visibility = View.VISIBLE
                return
            }
        }
        carLocateHelpTitleView.visibility = View.GONE // hide the header
        carLocateHelpLayout.removeAllViews() // make sure the List is empty
    }

    /**
     * An article without a URL is shown as text only and has no click listener.
     */
    private fun getArticleView(inflater: LayoutInflater, article: CarLocate.HelpSection.Article): TextView {
        return (inflater.inflate(R.layout.item_generic_no_padding_list_item_1, carLocateHelpLayout, false) as TextView)
                .apply {
                    setText(article.title)
                    article.url?.let { url ->
                        setOnClickListener { URLUtils.openUrlInCustomTab(requireContext(), url) }
                    }
                }
    }

    companion object {
        private const val KEY_RENTAL_ID = "OpenRentalCarLocationFragment.RENTAL_ID"
        private const val KEY_CAR_LOCATE = "OpenRentalCarLocationFragment.CAR_LOCATE"

        /**
         * Builds the fragment with the rental id in its arguments. onCreate reads the id back from
         * there and throws if no arguments Bundle was set.
         */
        fun create(rentalId: Long) = OpenRentalCarLocationFragment().apply {
            arguments = Bundle().apply {
                putLong(KEY_RENTAL_ID, rentalId)
            }
        }
    }

}
