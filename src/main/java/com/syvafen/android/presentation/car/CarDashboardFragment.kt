/*
 * Shows the dashboard for one car, whose id and display name come from the fragment arguments
 * built by createArgs. The CarDashboard is fetched asynchronously through CarDashboardRepository
 * and handed to bindCarDashboard, which fills the header, address, map, action rows,
 * recommendation banner and toll section in turn. The last bound dashboard is kept in carDashboard
 * and parcelled across state saves, so a recreated view shows it immediately. Whenever
 * carDashboard is already set, onStart fetches it again. Failures go to onError, which swaps the
 * content for an error view offering a retry.
 */
package com.syvafen.android.presentation.car

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.car.CarDashboard
import com.syvafen.android.data.model.car.InfoSection
import com.syvafen.android.data.model.common.Item
import com.syvafen.android.data.model.common.ItemsSection
import com.syvafen.android.data.repository.CarDashboardRepository
import com.syvafen.android.domain.router.Routes
import com.syvafen.android.domain.survey.OwnerSurveyController
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.car.composable.CarTagRow
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.survey.owner.OwnerSurveySource
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.syvafen.android.view.ItemSectionTextView
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.presentation.view.ActionView
import com.raltatia.cobalt.presentation.view.BannerView
import com.raltatia.cobalt.presentation.view.BasicView
import com.raltatia.cobalt.presentation.view.CarSummaryHeaderView
import com.raltatia.cobalt.presentation.view.MapView
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.raltatia.cobalt.presentation.view.StackView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router
import com.raltatia.timber.Timber
import retrofit2.HttpException

class CarDashboardFragment : BaseFragment() {

    private val carSummaryHeaderView: CarSummaryHeaderView by bind(R.id.car_header)
    private val mainActionHeaderView: TextView by bind(R.id.car_dashboard_main_action_header)
    private val mainActionLayout: LinearLayout by bind(R.id.car_dashboard_main_action)
    private val mainActionSectionLayout: SectionLayout by bind(R.id.car_dashboard_main_action_section)
    private val secondaryActionLayout: LinearLayout by bind(R.id.car_dashboard_secondary_action)
    private val carAddressView: BasicView by bind(R.id.car_dashboard_address)
    private val scrollView: ScrollView by bind(R.id.scroll_view)
    private val statusView: ItemSectionTextView by bind(R.id.car_dashboard_status)
    private val progressBar: ProgressBar by bind(android.R.id.progress)
    private val progressBarHorizontal: ProgressBar by bind(R.id.car_dashboard_progress_horizontal)
    private val recommendationSection: LinearLayout by bind(R.id.car_dashboard_recommendation_layout)
    private val toolsSectionContent: StackView by bind(R.id.car_dashboard_tolls_content)
    private val toolsSectionTitle: TextView by bind(R.id.car_dashboard_tolls_title)
    private val toolsSection: SectionLayout by bind(R.id.car_dashboard_tolls_layout)
    private val errorView: ErrorView by bind(R.id.error_view)
    private val mapSectionLayout: SectionLayout by bind(R.id.car_map_section)
    private val mapView: MapView by bind(R.id.car_map)

    /**
     * Created in onCreate from the fragment context, so it must not be used before onCreate has
     * run.
     */
    private lateinit var carDashboardRepository: CarDashboardRepository
    /**
     * Stays -1 only when the fragment has no arguments, and in that case the activity is finished
     * in onCreate.
     */
    private var carId: Long = -1

    /**
     * The last dashboard that was bound. It is null until the first successful load or a restore,
     * and onStart uses it to tell a first start (skip the fetch) from a return to a fragment that
     * already showed content (refresh).
     */
    private var carDashboard: CarDashboard? = null

    /**
     * Builds the rows added by bindItem and needs a context, so it is created in onCreate.
     */
    private lateinit var componentViewFactory: ComponentViewFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        componentViewFactory = ComponentViewFactory(requireContext())
        carDashboardRepository = CarDashboardRepository(requireContext())

        // Without arguments there is no car to show, so the host activity is closed instead. If
        // CAR_ID is missing from a non-null bundle, getLong yields 0.
        if (arguments != null) {
            carId = arguments!!.getLong(CAR_ID)
        } else {
            requireActivity().finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.fragment_car_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map receives this fragment's view lifecycle events through this observer.
        viewLifecycleOwner.lifecycle.addObserver(mapView)

        // After a configuration change or process restore, the parcelled dashboard is reused so
        // the screen is filled without waiting for the network.
        carDashboard = savedInstanceState?.getParcelable(EXTRA_CAR_DASHBOARD)
        // Exactly one path runs: a restored dashboard is bound directly, otherwise a full-screen
        // load starts. bindCarDashboard returns Unit, which is non-null, so the elvis branch runs
        // only when nothing was restored.
        carDashboard?.run { bindCarDashboard(this) } ?: run { loadCarDashboard(carId) }
        requireActivity().setTitle(arguments?.getString(CAR_NAME))
    }

    /**
     * On the first start the load from onViewCreated is still pending and carDashboard is null, so
     * nothing is fetched twice. When returning to the screen, or after a restore, the data is
     * fetched again while the old content stays visible.
     */
    override fun onStart() {
        super.onStart()
        if (carDashboard != null) {
            loadCarDashboard(carId)
        }
        AnalyticsUtils.sendView("/dashboard/car/dashboard",
                carId, hashMapOf("objectType" to "Car"))
    }

    /**
     * Saves whatever was last bound, which is null if no load has succeeded yet.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(EXTRA_CAR_DASHBOARD, carDashboard)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Sets the survey source before asking whether to show a survey, so that any survey shown
        // here is attributed to the car dashboard.
        with(OwnerSurveyController) {
            ownerSurveySource = OwnerSurveySource.CAR_DASHBOARD
            showSurveyIfNeeded(requireContext())
        }
    }

    /**
     * Which bar appears depends on whether content is already visible. A refresh over bound
     * content uses the thin horizontal bar and keeps the content readable. The first load, or a
     * load after an error (the scroll view is hidden then), uses the full spinner.
     */
    private fun loadCarDashboard(carId: Long) {
        // A horizontal bar is shown while the content is already on screen
        if (scrollView.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
            progressBarHorizontal.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.VISIBLE
            progressBarHorizontal.visibility = View.GONE
        }
        // The repository call runs through execute. Its result goes to bindCarDashboard and any
        // throwable goes to onError.
        execute(
                doAsync = { carDashboardRepository.getCarDashboard(carId) },
                onSuccess = ::bindCarDashboard,
                onError = ::onError
        )
    }

    /**
     * Hides both progress bars and the scroll view, even if content had been shown before, and
     * puts the error view in their place.
     */
    private fun onError(exception: Throwable) {
        Timber.e(exception, "onError")
        progressBar.visibility = View.GONE
        progressBarHorizontal.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        scrollView.visibility = View.GONE
        // The error view's retry action calls back into retry, which starts a new load.
        errorView.bindError(exception) { retry() }
        // quits only if 404 is received
        if (exception is HttpException && exception.code() == 404) {
            requireActivity().finish()
        }
    }

    /**
     * The scroll view was hidden by onError, so loadCarDashboard will pick the full spinner again.
     */
    private fun retry() {
        errorView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        loadCarDashboard(carId)
    }

    /**
     * Stores the result before binding, so onSaveInstanceState and the photo click listener see
     * the new data. Each bind step below clears or re-sets its own views, which lets a refresh
     * rebind over earlier content without duplicating rows.
     */
    private fun bindCarDashboard(carDashboard_: CarDashboard) {
        progressBar.visibility = View.GONE
        progressBarHorizontal.visibility = View.GONE
        carDashboard = carDashboard_
        scrollView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        val infoSection = carDashboard_.infoSection
        bindTitle(infoSection)
        bindInfoSection(infoSection)
        bindInfo(infoSection)
        bindAction(
                section = carDashboard_.mainActionsSection,
                actionsLayout = mainActionLayout,
                headerTextView = mainActionHeaderView
        )
        bindSecondaryAction(carDashboard_.secondaryActionsSection, infoSection, secondaryActionLayout)
        bindRecommendation(carDashboard_.ownerRecommendationsSection)
        bindTollRecordEntries(carDashboard_.ownerToolRecordEntriesSection)
    }

    /**
     * The action bar title is replaced with the car title from the response, overriding the
     * argument name set in onViewCreated.
     */
    private fun bindTitle(section: InfoSection) {
        supportActionBar.title = section.title
    }

    /**
     * Only the first photo is shown. With no photos, tapping the image instead leads to adding
     * photos.
     */
    private fun bindInfoSection(section: InfoSection) {
        val endedRentalCount = section.stats.endedRentalsCount
        carSummaryHeaderView.setTitle(section.title)
        carSummaryHeaderView.setPlateNumber(section.plateNumber)
        CarTagRow.bindTags(carSummaryHeaderView.tagView, section.tags)
        carSummaryHeaderView.setRating(section.stats.ratingsAverage)
        carSummaryHeaderView.setRentalsCount(endedRentalCount)
        if (section.photos.isNotEmpty()) {
            val carPhotos = section.photos[0]
            carSummaryHeaderView.setPhoto(carPhotos.url)
        } else {
            // The plate number is read from carDashboard at tap time, not from the section given
            // here, so a refresh that arrives later is taken into account. A car without a plate
            // number gets an explanatory dialog instead of the photo editor.
            carSummaryHeaderView.setImageOnClickListener {
                val needPlateNumber: String? = carDashboard?.infoSection?.plateNumber
                if (needPlateNumber == null) {
                    AlertDialog.Builder(requireContext())
                            .setMessage(R.string.dashboard_car_photos_car_incomplete_error)
                            .setPositiveButton(R.string.shared_ok, null)
                            .create()
                            .show()
                } else {
                    startActivity(CarPhotoEditActivity.create(carSummaryHeaderView.context, carId))
                }
            }
        }
    }

    /**
     * The address row is shown only when an address exists, and tapping it asks the map for an
     * itinerary.
     */
    private fun bindInfo(section: InfoSection) {
        val address = section.address
        if (address != null) {
            carAddressView.text = address
            carAddressView.setOnClickListener { mapView.onItineraryClick() }
            carAddressView.visibility = View.VISIBLE
        } else {
            carAddressView.visibility = View.GONE
        }
        // The status view is made visible only when a states item is present. It is not hidden
        // here when the item is absent.
        section.statesItem?.run {
            statusView.visibility = View.VISIBLE
            statusView.itemSection = this
        }
        bindLocalisation(section)
    }

    /**
     * A marker is set only when both coordinates exist. If either one is missing, the whole map
     * section is hidden.
     */
    private fun bindLocalisation(section: InfoSection) {
        if (section.latitude != null && section.longitude != null) {
            mapView.setMarker(MapItem.Marker(MapItem.Marker.Type.PIN, MapItem.Marker.Style.PRECISE,
                    section.latitude!!.toFloat(), section.longitude!!.toFloat()))
        } else {
            mapSectionLayout.visibility = View.GONE
        }
    }

    /**
     * The section visibility follows the item list: null or empty items hide the main action
     * section, while the header is shown or hidden on its own.
     */
    private fun bindAction(section: ItemsSection, actionsLayout: LinearLayout, headerTextView: TextView) {
        if (section.header != null) {
            headerTextView.visibility = View.VISIBLE
            headerTextView.text = section.header
        } else {
            headerTextView.visibility = View.GONE
        }

        val items = section.items
        // Clearing first keeps a refresh from adding the same rows a second time.
        actionsLayout.removeAllViews()
        if (items != null && items.isNotEmpty()) {
            items.bindItem(actionsLayout)
            mainActionSectionLayout.visibility = View.VISIBLE
        } else {
            mainActionSectionLayout.visibility = View.GONE
        }
    }

    /**
     * Turns each Item into a basic component row. Items whose url matches the owner car calendar
     * route get an origin marker written back into the Item itself. For example, a matching url
     * with no query string gains "?origin=car_dashboard".
     */
    private fun List<Item>.bindItem(itemsLayout: LinearLayout) {
        val views = this.map {
            it.url?.run {
                if (Router.isRoute(this, Routes::ownerCarCalendar)) {
                    it.url = Uri.parse(this)
                        .buildUpon()
                        .appendQueryParameter("origin", "car_dashboard")
                        .toString()
                }
            }
            BasicItem(type = ComponentItem.Type.BASIC, title = it.title, iconUrl = it.iconUrl, url = it.url)
        }

        componentViewFactory.addViews(itemsLayout, views)
    }

    /**
     * With exactly one secondary action it is shown inline. With two or more, for example three, a
     * single action row titled with the section title is shown, and tapping it opens a bottom
     * sheet listing all three.
     */
    private fun bindSecondaryAction(actionSection: ItemsSection, infoSection: InfoSection,
                                    actionsLayout: LinearLayout) {
        val items = actionSection.items
        actionsLayout.removeAllViews()
        if (items != null && items.isNotEmpty()) {
            // Display view now or later if there is a bottom sheet
            if (items.size == 1) {
                items.bindItem(actionsLayout)
            } else {
                bindSecondaryActionBottomSheet(actionSection, infoSection, actionsLayout)
            }
        } else {
            secondaryActionLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * The bottom sheet receives both sections and is created anew on every tap.
     */
    private fun bindSecondaryActionBottomSheet(actionSection: ItemsSection, infoSection: InfoSection, actionsLayout: LinearLayout) {
        getActionView(actionsLayout).run {
            setText(actionSection.title)
            setOnClickListener {
                CarDashboardSecondaryActionBottomSheet.create(infoSection, actionSection).show(parentFragmentManager, null)
            }
            actionsLayout.addView(this)
        }
    }

    /**
     * Only the first recommendation item is shown, as a banner with a fixed illustration. A null
     * section or an empty item list hides the container.
     */
    private fun bindRecommendation(section: ItemsSection?) {
        recommendationSection.removeAllViews()
        val firstOrNull = section?.items?.firstOrNull()
        if (firstOrNull != null) {
            getBannerView(recommendationSection).run {
                setTitle(firstOrNull.title!!)
                setSubtitle(firstOrNull.subtitle)
                setIllustrationResId(R.drawable.il_cobalt_hello)
                setUrl(firstOrNull.url!!)
                recommendationSection.addView(this)
            }
            recommendationSection.visibility = View.VISIBLE
        } else {
            recommendationSection.visibility = View.GONE
        }
    }

    /**
     * Only the first item of the section is used: its title goes to the section title, and its
     * subtitle, url and optional icon go to one row. A null section or an empty list hides the
     * whole toll section.
     */
    private fun bindTollRecordEntries(section: ItemsSection?) {
        section
                ?.items
                ?.firstOrNull()
                ?.let { item ->
                    toolsSectionContent.removeAllViews()
                    toolsSectionTitle.text = item.title
                    getBasicVew(toolsSection).apply {
                        text = item.subtitle!!
                        setUri(item.url!!)
                        item?.iconResId?.let {
                            setIcon(it)
                        }
                        toolsSectionContent.addView(this)
                    }
                    toolsSection.visibility = View.VISIBLE
                }
                ?: run { toolsSection.visibility = View.GONE }
    }

    /**
     * Each helper inflates with attachToRoot false and hands the view back, so the caller
     * configures it and then adds it to a container itself. The cast relies on the layout's root
     * being that view type.
     */
    private fun getBasicVew(group: ViewGroup): BasicView {
        val actionView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_basic, group, false)
        return actionView as BasicView
    }

    private fun getActionView(group: ViewGroup): ActionView {
        val actionView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_action, group, false)
        return actionView as ActionView
    }

    private fun getBannerView(group: ViewGroup): BannerView {
        val bannerView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_banner, group, false)
        return bannerView as BannerView
    }

    companion object {

        /**
         * Argument keys read in onCreate and onViewCreated. They are public so that callers can
         * also build the bundle by hand.
         */
        const val CAR_ID = "CarDashboardFragment.CAR_ID"

        const val CAR_NAME = "CarDashboardFragment.CAR_NAME"

        /**
         * Key under which the bound dashboard is parcelled in onSaveInstanceState and read back in
         * onViewCreated.
         */
        private const val EXTRA_CAR_DASHBOARD = "CarDashboardFragment.CAR_DASHBOARD"

        /**
         * Builds the argument bundle holding both keys this fragment reads.
         */
        fun createArgs(carId: Long, carName: String): Bundle =
                bundleOf(CAR_ID to carId, CAR_NAME to carName)
    }
}
