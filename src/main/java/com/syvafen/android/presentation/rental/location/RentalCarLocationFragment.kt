/*
 * Shows where a rental's car is, loading its location for a rental id and agreement type from the
 * repository and filling in a map, the address and plate, the pickup instructions and the help
 * articles. The arguments come from create and are read in onCreate. onViewCreated either rebinds
 * a location saved in instance state or starts a load, whose result goes to bindCarLocation or
 * whose failure goes to bindError. When the location section carries a "not_up_to_date" error, a
 * main-thread handler runs a silent reload 5 seconds later, up to MAX_RETRY_COUNT times.
 * onDestroyView cancels any pending retry.
 */
package com.syvafen.android.presentation.rental.location

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.RestError
import com.syvafen.android.data.model.generic.GenericItem
import com.syvafen.android.data.model.rental.CarLocation
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.adapter.GenericRecyclerAdapter
import com.syvafen.android.presentation.common.MapViewFragment
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.syvafen.android.utils.URLUtils
import com.syvafen.android.utils.setTextOrHide
import com.syvafen.android.view.TitleValueTextView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.timber.Timber
import kotlin.collections.listOf

class RentalCarLocationFragment : BaseFragment() {

    private val progressView: View by bind(android.R.id.progress)

    private val errorView: ErrorView by bind(R.id.error_view)

    private val scrollView: View by bind(R.id.scroll_view)

    private val mapItineraryButton: TextView by bind(R.id.car_map_itinerary)
    private val mapItineraryText: TextView by bind(R.id.car_map_text)
    private val carPlateNumberView: TitleValueTextView by bind(R.id.car_plate_number)
    private val pickupSection: ViewGroup by bind(R.id.open_car_location_pickup_section)

    private val carLocateHelpLayout: LinearLayout by bind(R.id.open_car_location_help_layout)
    private val carLocateHelpTitleView: TextView by bind(R.id.open_car_location_help_title)

    /**
     * Holds the last bound location. A visible load clears it, onSaveInstanceState stores it so a
     * recreated view can rebind without a request, and the itinerary button reads it.
     */
    private var carLocation: CarLocation? = null

    private var rentalId: Long = 0
    private var mapViewFragment: MapViewFragment? = null
    /**
     * Counts the retries scheduled across this fragment instance. The shown code only ever
     * increments it, so the limit holds for the whole fragment life and not for each load.
     */
    private var carLocationRetryCount: Int = 0
    /**
     * Uses the main looper, so the retry callback runs on the UI thread and can touch views.
     */
    private var retryHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * A silent load keeps the current screen visible while it refreshes. This one instance is
     * posted and removed, so removeCallbacks can match it.
     */
    private var retryCallback: Runnable = Runnable { load(silent = true) }

    private lateinit var rentalRepository: RentalAgreementRepository
    private lateinit var agreementType: AgreementType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rentalRepository = RentalAgreementRepository(requireContext())

        rentalId = arguments?.getLong(RENTAL_ID) ?: throw IllegalArgumentException("No rental id")
        agreementType = arguments?.getSerializable(AGREEMENT_TYPE) as AgreementType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_open_rental_car_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mapItineraryButton.setOnClickListener {
            onItineraryClick()
        }

        // Rebinds a saved location directly, with no progress state and no network call. Without a
        // saved location, it starts a visible load.
        val savedCarLocation: CarLocation? = savedInstanceState?.getParcelable(CAR_LOCATE)
        if (savedCarLocation != null) {
            carLocation = savedCarLocation
            bindCarLocation(savedCarLocation)
        } else {
            load(false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val rentalCarLocate = carLocation
        // Writes nothing until a location has been bound, so a fragment recreated mid-load loads
        // again.
        if (rentalCarLocate != null)
            outState.putParcelable(CAR_LOCATE, rentalCarLocate)
    }

    override fun onStart() {
        super.onStart()
        AnalyticsUtils.sendViewWithObjectId("/rental/open/car_location", rentalId)
    }

    override fun onDestroyView() {
        // Cancels a queued retry so that no silent load starts after this fragment's views are
        // gone.
        retryHandler.removeCallbacks(retryCallback)
        super.onDestroyView()
    }

    private fun onItineraryClick() {
        // Does nothing before any location is bound, and also does nothing unless both coordinates
        // are present.
        val section: CarLocation.LocationSection = carLocation?.locationSection ?: return

        val latitude = section.latitude
        val longitude = section.longitude
        if (latitude != null && longitude != null) {
            URLUtils.openLocation(requireContext(), latitude.toDouble(), longitude.toDouble(), section.title)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 1 finishes the host activity, whatever the result code is.
        if (1 == requestCode) {
            requireActivity().finish()
        }
    }

    private fun load(silent: Boolean = false) {
        // A visible load resets the screen to the progress state and drops the old location. The
        // silent retry path skips this and leaves the current content in place.
        if (!silent) {
            errorView.visibility = View.GONE
            scrollView.visibility = View.GONE
            progressView.visibility = View.VISIBLE
            carLocation = null
        }

        // The !! makes a null repository result throw inside the loading block. bindCarLocation
        // and bindError are passed as the success and error callbacks.
        this@RentalCarLocationFragment.execute( {
                rentalRepository.getCarLocation(rentalId, agreementType)!!
            }, ::bindCarLocation, ::bindError)
    }

    private fun retryForCarLocation() {
        // Removing before posting keeps at most one retry queued, so overlapping not-up-to-date
        // responses cannot stack timers.
        retryHandler.removeCallbacks(retryCallback)
        retryHandler.postDelayed(retryCallback, 5000L)
    }

    /**
     * Every successful load, the first one or a retry, rebinds all three sections and shows the
     * scroll view.
     */
    internal fun bindCarLocation(carLocate: CarLocation) {
        Timber.d("bindCarLocation $carLocate")
        carLocation = carLocate

        bindLocationSection(carLocate.locationSection)
        bindPickupInstructionSection(carLocate.pickupInstructionsSection)
        bindHelpSection(carLocate.helpSection)

        errorView.visibility = View.GONE
        scrollView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
    }

    internal fun bindError(error: Throwable) {
        Timber.e(error, "bindError $error")
        // Retrying from the error view runs a visible load, which returns the screen to the
        // progress state.
        errorView.bindError(error, { load() })
        errorView.visibility = View.VISIBLE
        scrollView.visibility = View.GONE
        progressView.visibility = View.GONE
    }

    private fun bindLocationSection(section: CarLocation.LocationSection) {
        Timber.d("bindLocationSection $section")

        bindCar(section.address, section.text, section.plateNumber)

        val tx = childFragmentManager.beginTransaction()
        val mapFragment = MapViewFragment.create(section.mapItem, section.title)
        // Each bind creates and stores a fresh map fragment, so later state calls always target
        // the newest map.
        mapViewFragment = mapFragment

        // The map is replaced on every bind, and binding can run after the state is saved, so a
        // state-loss-tolerant commit avoids an exception. The new map's views exist only once the
        // replace has run, so its error state is bound then.
        tx
            .replace(R.id.car_map, mapFragment, MapViewFragment.TAG)
            .runOnCommit { bindLocationSectionError(section.error) }
            .commitAllowingStateLoss()
    }

    private fun bindLocationSectionError(error: RestError?) {
        Timber.d("bindCarError $error")
        // With no error, the map stays as created and the itinerary button keeps whatever bindCar
        // set.
        if (error == null) return
        mapViewFragment?.showState()
        // Any error hides the itinerary button, even when an address was bound.
        mapItineraryButton.visibility = View.GONE
        if ("not_up_to_date" == error.code) {
            onCarLocationNotUpToDate()
        } else {
            // Other errors show their own description with the error icon. The !! requires that
            // the description is present.
            mapViewFragment?.setState(error.localizedDescription!!, R.drawable.ic_error_gray)
        }
    }

    private fun onCarLocationNotUpToDate() {
        // Schedule task to fetch car location
        if (carLocationRetryCount < MAX_RETRY_COUNT) {
            carLocationRetryCount++
            retryForCarLocation()
            mapViewFragment?.setState(R.string.dashboard_open_rental_car_location_location_in_progress, 0)
            mapViewFragment?.showLoadingAndState()
        } else {
            mapViewFragment?.setState(R.string.dashboard_open_rental_car_location_location_error, R.drawable.ic_error_gray)
            mapViewFragment?.showState()
        }
    }

    private fun bindCar(address: String?, text: String?, plateNumber: String?) {
        Timber.d("bindCar $address $text $plateNumber")
        // Each value goes to its view through setTextOrHide, with the address serving as the
        // itinerary button's label.
        mapItineraryButton.setTextOrHide(address)
        mapItineraryText.setTextOrHide(text)
        carPlateNumberView.setTextOrHide(plateNumber)
    }

    private fun bindPickupInstructionSection(section: CarLocation.PickupInstructionsSection?) {

        if (section != null) {

            val title = getSectionTitle(section.localizedHeader)
            val instruction = getInstructionView(section.pickupInstructions)

            // Clearing first keeps the title and instruction views from piling up when a retry
            // binds the section again.
            pickupSection.removeAllViews()
            pickupSection.addView(title)
            pickupSection.addView(instruction)

            pickupSection.visibility = View.VISIBLE
        } else {
            // A missing section hides the block and leaves any earlier child views in place.
            pickupSection.visibility = View.GONE
        }
    }

    private fun getSectionTitle(title: String?): TextView {

        // Inflating against pickupSection without attaching gives the view that parent's layout
        // params, and the caller adds it afterwards.
        val titleView = LayoutInflater.from(context).inflate(R.layout.layout_subtitle_first, pickupSection, false) as TextView
        titleView.text = title

        return titleView
    }

    private fun getInstructionView(instruction: GenericItem): View {
        // Render the item through the generic adapter, then make its text links clickable
        val adapter = GenericRecyclerAdapter<GenericItem>(requireContext(), false, null)
        adapter.addItems(listOf(instruction))
        // Drives the adapter's create and bind steps by hand for position 0, producing one
        // standalone item view outside any RecyclerView.
        val viewType = adapter.getItemViewType(0)
        val viewHolder = adapter.onCreateViewHolder(pickupSection, viewType)
        adapter.onBindViewHolder(viewHolder, 0)
        val instructionView = viewHolder.itemView
        // Clears the item's background so that it sits flat inside the section.
        instructionView.background = null
        instructionView.findViewById<TextView>(R.id.generic_text).apply {
            setAutoLinkMask(0xF)
            linksClickable = true
            // Assigning the bound text back makes the view apply the link mask set just above,
            // because the mask only affects text set after it.
            text = text
        }
        return instructionView
    }

    private fun bindHelpSection(helpSection: CarLocation.HelpSection?) {
        Timber.d("bindHelpSection $helpSection")

        // When a section is present, its header is shown and the earlier articles are removed, so
        // each bind rebuilds the list from scratch.
        if (helpSection != null) {
            carLocateHelpTitleView.text = helpSection.header
            carLocateHelpLayout.removeAllViews()
        }

        val articles = helpSection?.articles

        // Both a missing section and a missing article list hide the title and leave the layout
        // empty.
        if (helpSection == null || articles == null) {
            carLocateHelpTitleView.visibility = View.GONE
            carLocateHelpLayout.removeAllViews()
        } else {
            val inflater = LayoutInflater.from(context)

            for (article in articles) {
                val articleView = getArticleView(inflater, article)
                carLocateHelpLayout.addView(articleView)
            }
        }
    }

    private fun getArticleView(inflater: LayoutInflater, article: CarLocation.HelpSection.Article): TextView {

        val articleView = inflater.inflate(R.layout.layout_open_car_locate_article, carLocateHelpLayout, false) as TextView
        articleView.text = article.title

        val url = article.url

        // An article without a URL stays as plain, non-clickable text.
        if (url != null) {
            articleView.setOnClickListener {
                URLUtils.openUrlInCustomTab(requireContext(), url)
            }
        }

        return articleView
    }

    companion object {

        private const val RENTAL_ID = "RentalCarLocationFragment.RENTAL_ID"
        private const val AGREEMENT_TYPE = "RentalCarLocationFragment.AGREEMENT_TYPE"
        private const val CAR_LOCATE = "RentalCarLocationFragment.CAR_LOCATE"

        /**
         * Packs the rental id and agreement type into the arguments that onCreate reads back.
         */
        fun create(rentalId: Long, agreementType: AgreementType): RentalCarLocationFragment {
            val fragment = RentalCarLocationFragment()
            fragment.arguments = bundleOf(
                RENTAL_ID to rentalId,
                AGREEMENT_TYPE to agreementType
            )
            return fragment
        }

        /**
         * Caps the scheduled retries at five. With the 5-second delay, that is about 25 seconds of
         * waiting before the error shows.
         */
        private const val MAX_RETRY_COUNT = 5
    }
}
