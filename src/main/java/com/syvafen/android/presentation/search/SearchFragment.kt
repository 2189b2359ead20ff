/*
 * Runs the car search screen: it inflates the layout, builds a SearchPresenter in onCreate and, in
 * onViewCreated, hands it the list and map controllers, the optional home-page bottom sheet and
 * the filter pills. The presenter drives the screen back through the ViewCallback methods here,
 * which set visibility, text and error states or open pickers, sheets and activities. Results from
 * the address, filters and car-show activities, and from the date and filter sheets, come back
 * through launchers and fragment-result listeners and go straight to the presenter. Lifecycle and
 * save-state events are passed on to the map and list controllers, the presenter, the location
 * controller and the home page.
 */
package com.syvafen.android.presentation.search

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.commit
import androidx.recyclerview.widget.RecyclerView
import com.zalnorex.voiturelib.R
import com.syvafen.android.controller.BackButtonController
import com.syvafen.android.controller.LocationController
import com.syvafen.android.controller.order.MapOrderViewController
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.onboarding.AppSwitchSearchParams
import com.syvafen.android.data.model.order.OrderFilter
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.domain.order.ListOrderViewController
import com.syvafen.android.domain.search.ErrorParams
import com.syvafen.android.domain.search.FiltersPillsController
import com.syvafen.android.domain.search.OrderFiltersToFieldsConverter
import com.syvafen.android.domain.search.SearchPresenter
import com.syvafen.android.domain.search.ViewCallback
import com.syvafen.android.domain.search.helper.ExtendedFabHelper
import com.syvafen.android.domain.search.helper.OrderViewControllerHelper
import com.syvafen.android.domain.search.state.ViewMode
import com.syvafen.android.fragment.Focusable
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.announcement.AnnouncementController
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.common.SectionFragment
import com.syvafen.android.presentation.common.TopWindowInsetsConstraintLayout
import com.syvafen.android.presentation.order.AddressPickerActivity
import com.syvafen.android.presentation.search.date.DateBottomSheet
import com.syvafen.android.presentation.search.view.MapErrorMessageView
import com.syvafen.android.presentation.search.view.SearchBarView
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.gms.maps.MapsInitializer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.squareup.picasso.Picasso
import java.util.Date
import java.util.Locale

/**
 * Registered as the back-button listener only between onResume and onPause, so back presses reach
 * the presenter only while this screen is resumed.
 */
class SearchFragment : BaseFragment(), Focusable, SearchBarView.SearchListener, ViewCallback,
    BackButtonController.OnBackPressedListener, HomePageFragment.HomePageCallBack {

    /**
     * Launchers are registered as property initializers because registerForActivityResult must be
     * called before the fragment is created; each callback only forwards the ActivityResult to a
     * private handler.
     */
    private val requestAddressResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onActivityResultAddress(it)
        }

    private val filtersResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onActivityResultFilters(it)
        }

    private val carShowResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onActivityResultCarShow(it)
        }

    private val topWindow: TopWindowInsetsConstraintLayout by bind(R.id.top_window)
    private val searchBarView: SearchBarView by bind(R.id.map_search_bar)
    private val progressView: ProgressBar by bind(android.R.id.progress)
    private val searchHereButton: Button by bind(R.id.map_search_here)
    private val horizontalFiltersView: View by bind(R.id.horizontal_scroll_filters_pills)
    private val filtersGroup: ChipGroup by bind(R.id.filters_group)
    private val picksCarButton: CardView by bind(R.id.search_picks_car_button)
    private val picksCarText: TextView by bind(R.id.map_picks_car_text)
    private val extendedFab: ExtendedFloatingActionButton by bind(R.id.map_fab)
    private val homePageLayout: FrameLayout by bind(R.id.home_page)
    private val mapErrorMessageView: MapErrorMessageView by bind(R.id.map_error_message)
    private val errorView: ErrorView by bind(R.id.map_error_view)
    private val backgroundSearchBar: View by bind(R.id.background_search_bar)

    /**
     * Only the location controller gets legacy results here; results from the three launchers
     * arrive through their callbacks and never pass through this method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        locationController.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        locationController.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Google Maps is initialized before any map controller is built in onViewCreated.
        MapsInitializer.initialize(requireContext())

        // Picasso must be set here because initViewsControllers later dereferences it with !!.
        picasso = Picasso.get()
        // The presenter is created before any view exists; setView and the controllers are
        // attached later in initSearchPresenter.
        searchPresenter = SearchPresenter(requireContext(), this, locationController)
        // Listeners go on the activity's fragment manager because the date and filter sheets are
        // shown there, with this fragment as lifecycle owner so results are only delivered while
        // it is at least started.
        FiltersFormFragment.getResultListener(searchPresenter).also { listener ->
            requireActivity().supportFragmentManager.apply {
                setFragmentResultListener(KEY_RESULT_FILTER_BOTTOM_SHEET, this@SearchFragment, listener)
                // Results posted under REQUEST_START_DATE are handled by
                // onActivityResultStartDate.
                setFragmentResultListener(REQUEST_START_DATE, this@SearchFragment) { requestKey, result ->
                    when (requestKey) {
                        REQUEST_START_DATE -> onActivityResultStartDate(result)
                        "DateBottomSheet.RESULT_DATE_PICKER_DISMISS" -> searchPresenter.getOrderRequest().selectedCarId = null
                    }
                }
                // Dismissing the date picker clears the car preselected on the presenter's order
                // request.
                setFragmentResultListener("DateBottomSheet.RESULT_DATE_PICKER_DISMISS", this@SearchFragment) { _, _ ->
                    searchPresenter.getOrderRequest().selectedCarId = null
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the controllers must exist before initSearchPresenter passes them on, and
        // the home page must exist before it so its sheet behavior is given to the presenter; in
        // owner mode homePageFragment stays null.
        initViewsControllers(savedInstanceState)
        initOnClickListener()
        if (!isOwnerMode()) initHomePage(savedInstanceState)
        initSearchPresenter(savedInstanceState)

        searchBarView.setSearchListener(this)
        searchBarView.isSelected = true
        locationController.start()
        // Arguments are applied after the presenter is set up; address and date results set
        // arguments to null, so a later view recreation does not apply them again.
        arguments?.let { setExtras(it) }
    }

    /**
     * Needs searchPresenter, so it can only be called after onCreate.
     */
    fun setExtras(extras: Bundle) = searchPresenter.setExtras(extras)

    override fun onStart() {
        super.onStart()
        mapViewController.onStart()
        searchPresenter.onStart()
    }

    override fun onStop() {
        mapViewController.onStop()
        locationController.stop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapViewController.onLowMemory()
    }

    override fun onResume() {
        super.onResume()

        mapViewController.onResume()
        searchPresenter.onResume()
        AnalyticsUtils.sendView("/search")
        BackButtonController.getInstance().setListener(this)
    }

    override fun onPause() {
        mapViewController.onPause()
        BackButtonController.getInstance().setListener(null)
        searchPresenter.onPause()
        super.onPause()
    }

    /**
     * Both controllers hold views from this layout, so they are destroyed with it and rebuilt in
     * the next onViewCreated.
     */
    override fun onDestroyView() {
        listViewController.onDestroy()
        mapViewController.onDestroy()
        super.onDestroyView()
    }

    /**
     * On API 29 and up the status-bar contrast scrim is kept only while the list view is visible;
     * onBlur and onViewModeChanged set the same window flag.
     */
    override fun onFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requireActivity().window.isStatusBarContrastEnforced = listViewController.isVisible
        }
    }

    override fun onBlur() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requireActivity().window.isStatusBarContrastEnforced = false
        }
    }

    override fun onViewModeChanged(viewMode: ViewMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requireActivity().window.isStatusBarContrastEnforced = viewMode == ViewMode.LIST
        }
    }

    override fun onAddressClick() = searchPresenter.onAddressClick()

    override fun openAddressPickerActivity() =
        requestAddressResultLauncher.launch(Intent(context, AddressPickerActivity::class.java))

    /**
     * Returns early if a sheet with this tag already exists, so repeated taps never stack two date
     * pickers. Worked example: countryScope "US" gives a 90-day lead time and true for the last
     * flag; countryScope "FR" with countryCode null gives 180 and false.
     */
    override fun openDatePicker(orderRequest: OrderRequest, withTimePicker: Boolean, countryCode: String?) {
        val tag = DateBottomSheet::class.java.simpleName
        val fragment = requireActivity().supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null) return

        DateBottomSheet.create(
            orderRequest.startDate, orderRequest.endDate,
            getMaxLeadTimeByCountry(orderRequest.countryScope), false, isDynamicHourlyDatePickerActionEnabled,
            withTimePicker, orderRequest.countryScope == Locale.US.country || countryCode == Locale.US.country
        ).show(requireActivity().supportFragmentManager, tag)
    }

    /**
     * Filters become form fields and open in an activity; the result returns through
     * filtersResultLauncher.
     */
    override fun openFilters(filters: ArrayList<OrderFilter>) {
        OrderFiltersToFieldsConverter.convert(requireContext(), filters, false).also { fields ->
            filtersResultLauncher.launch(FiltersFormActivity.create(requireContext(), fields))
        }
    }

    /**
     * Same one-instance guard as openDatePicker; the sheet's result arrives through the
     * KEY_RESULT_FILTER_BOTTOM_SHEET listener set in onCreate.
     */
    override fun openFiltersBottomSheet(formStep: FormStep) {
        val tag = FiltersFormFragment::class.java.simpleName
        val fragment = requireActivity().supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null) return
        FiltersFormFragment.create(formStep, true).show(requireActivity().supportFragmentManager, tag)
    }

    override fun onDateClick() = searchPresenter.onDateClick()

    /**
     * All four values are applied on every call, so the caller must always pass the full state.
     */
    override fun bindExtendedFab(textRes: Int, iconRes: Int, visibility: Int, marginBottom: Int) {
        extendedFab.setText(textRes)
        extendedFab.setIconResource(iconRes)
        extendedFab.visibility = visibility
        ExtendedFabHelper.setMarginBottom(resources, extendedFab, marginBottom)
    }

    override fun bindSearchBarDate(startDate: Date?, endDate: Date?) =
        searchBarView.setStartDateAndEndDate(startDate, endDate)

    override fun bindSearchBarAddress(visibility: Int, title: String?, subtitle: String?) {
        searchBarView.visibility = visibility
        searchBarView.setAddress(title, subtitle)
    }

    override fun bindPicksCarButton(visibility: Int, text: String) {
        picksCarButton.visibility = visibility
        picksCarText.text = text
    }

    /**
     * Visibility is applied even when params is null, which is how the message is hidden. When an
     * error is present it is written back into params.text on a new line, e.g. text "No cars" with
     * error "timeout" shows "No cars\ntimeout".
     */
    override fun bindMapErrorMessageView(visibility: Int, params: ErrorParams?) {
        mapErrorMessageView.visibility = visibility
        params?.let {
            it.error?.apply {
                it.text = "${it.text}\n$this"
            }
            mapErrorMessageView.setTextAndAction(it.text, it.action, it.onActionClick, it.dismissErrorOnClick)
        }
    }

    /**
     * A new AnnouncementController is built on each call; it decides whether the medium
     * announcement is shown.
     */
    override fun bindAnnouncementMedium(alert: Alert, size: Int?) =
        AnnouncementController(requireActivity(), requireActivity()).showAnnouncementMediumIfNeeded(
            alert, requireActivity(), size
        )

    /**
     * Showing the error hides both the map and the list; hiding the error does not show them again
     * here.
     */
    override fun bindErrorView(visibility: Int, params: ErrorParams?) {
        errorView.visibility = visibility

        if (visibility == View.VISIBLE) {
            mapViewController.hide()
            listViewController.hide()
        }

        params?.let {
            errorView.setText(it.text)
            errorView.setError(it.error)

            // Illustration and animation are only set when present, so a null one leaves the
            // previous drawable or animation on the view.
            it.illustration?.let { illustration ->
                errorView.setDrawable(illustration)
            }

            it.animation?.let { animation ->
                errorView.setAnimation(animation)
            }

            errorView.setAction(it.action, it.onActionClick, it.dismissErrorOnClick)
        }
    }

    override fun setHomePageVisibility(visibility: Int) {
        homePageLayout.visibility = visibility
    }

    override fun setSearchHereButtonVisibility(visibility: Int) {
        searchHereButton.visibility = visibility
    }

    override fun setFiltersPillsVisibility(visibility: Int) {
        horizontalFiltersView.visibility = visibility
    }

    /**
     * The background alpha is updated on every call; the hovered and selected flags change only
     * when focus actually changes.
     */
    override fun setSearchBarVisibility(isSearchFocus: Boolean, alpha: Float) {
        backgroundSearchBar.alpha = alpha

        if (searchBarView.isHovered != isSearchFocus) {
            searchBarView.isHovered = isSearchFocus
            searchBarView.isSelected = isSearchFocus
        }
    }

    /**
     * Does nothing in owner mode or after deleteHomePage, since homePageFragment is null then.
     */
    override fun requestHomePage() {
        homePageFragment?.initHomePage()
    }

    override fun onStartLoading() {
        // The check skips a redundant update. Both methods post to the same queue, so a stop issued
        // after a start is applied last and the bar ends hidden.
        progressView.post {
            if (progressView.visibility != View.VISIBLE) progressView.visibility = View.VISIBLE
        }
    }

    override fun onStopLoading() {
        progressView.post { progressView.visibility = View.GONE }
    }

    /**
     * A hideable sheet starts half-expanded with visibility taken from the presenter, and the
     * map's bottom padding is set to the sheet's peek height.
     */
    override fun onHomePageInit(recyclerView: RecyclerView) {
        Timber.d("onHomePageInit")

        getHomePageSheetBehavior().apply {
            if (isHideable) {
                state = BottomSheetBehavior.STATE_HALF_EXPANDED
                homePageLayout.visibility = searchPresenter.getHomePageVisibility()
            }

            mapViewController.updatePaddingBottomGoogleMap(peekHeight)
        }

        // The home page starts scrolled to the top, so the search bar background starts selected.
        backgroundSearchBar.isSelected = true

        // canScrollVertically(-1) is false only when the list is at its top, so the selected flags
        // mean "at top". Scrolling down turns both flags off, returning to the top turns them back
        // on, and the early return skips calls that change nothing.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val isSelected = backgroundSearchBar.isSelected
                val canScrollVertically = recyclerView.canScrollVertically(-1)
                if (isSelected == !canScrollVertically) return
                backgroundSearchBar.isSelected = !canScrollVertically
                searchBarView.isSelected = !canScrollVertically
            }
        })
    }

    /**
     * The sheet callback is removed before the reference is dropped, and the presenter is then
     * told the home page is gone.
     */
    override fun deleteHomePage() {
        homePageLayout.visibility = View.GONE
        homePageFragment?.removeBottomSheetCallback(bottomSheetCallback)
        homePageFragment = null
        searchPresenter.removeHomePage()
    }

    /**
     * Each collaborator writes into the same bundle; the state comes back through
     * savedInstanceState in initViewsControllers, initHomePage and initSearchPresenter.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mapViewController.onSaveInstanceState(outState)
        listViewController.onSaveInstanceState(outState)
        searchPresenter.onSaveInstanceState(outState)
        homePageFragment?.onSaveInstanceState(outState)
        locationController.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun openCarShow(intent: Intent) {
        carShowResultLauncher.launch(intent)
    }

    override fun openOrderMatchable(intent: Intent) = startActivity(intent)

    override fun onBackPressed() = searchPresenter.onBackPressed()

    /**
     * Dialogs go to the child fragment manager with no tag, so unlike the date and filter sheets
     * there is no duplicate check.
     */
    override fun openDialogFragment(dialogFragment: DialogFragment) = dialogFragment.show(childFragmentManager, null)

    /**
     * Read the next time openDatePicker builds a DateBottomSheet.
     */
    override fun setDynamicHourlyDatePickerActionEnabled(enabled: Boolean) {
        isDynamicHourlyDatePickerActionEnabled = enabled
    }

    override fun resetFilter() {
        filtersGroup.removeAllViews()
        horizontalFiltersView.visibility = View.GONE
    }

    /**
     * The home page is scrolled to the top before the sheet state changes.
     */
    override fun updateHomePageState(state: Int) {
        homePageFragment?.scrollTop()
        getHomePageSheetBehavior().state = state
    }

    /**
     * Lazy, so it is first created in onCreate when the presenter is constructed.
     */
    private val locationController: LocationController by lazy { LocationController(this) }

    /**
     * Assigned only in initHomePage and never in owner mode; deleteHomePage reads it only through
     * homePageFragment?., whose arguments are not evaluated when the fragment is null.
     */
    private lateinit var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback

    /**
     * False when there are no arguments, including after address or date results have set
     * arguments to null.
     */
    private fun isOwnerMode() = arguments?.getBoolean(OWNER_MODE, false) ?: false

    /**
     * BottomSheetBehavior.from throws unless homePageLayout's layout params carry a
     * BottomSheetBehavior.
     */
    private fun getHomePageSheetBehavior(): BottomSheetBehavior<View> = BottomSheetBehavior.from(homePageLayout)

    /**
     * Null in owner mode and after deleteHomePage.
     */
    private var homePageFragment: HomePageFragment? = null

    private var isDynamicHourlyDatePickerActionEnabled = false

    /**
     * A saved state restores the home page's section list; otherwise an empty HomePageFragment is
     * used. The fragment is then placed in the R.id.home_page container through the child manager.
     */
    private fun initHomePage(savedInstanceState: Bundle?) {
        homePageFragment = savedInstanceState?.let {
            HomePageFragment.create(SectionFragment.getSectionList(it))
        } ?: HomePageFragment()

        homePageFragment?.apply {
            setHomePageCallBack(this@SearchFragment)
            setParentViewGroup(homePageLayout)
            setTopWindowView(topWindow)

            // The callback ties sheet movement to the presenter; it is installed on the sheet here
            // and kept so deleteHomePage can remove it.
            bottomSheetCallback = HomePageFragment.createBottomSheetCallback(
                searchPresenter, getHomePageSheetBehavior(), this
            ).also { initBottomSheetBehavior(it) }
        }
        childFragmentManager.commit {
            replace(R.id.home_page, homePageFragment!!)
        }
    }

    private lateinit var listViewController: ListOrderViewController
    private lateinit var mapViewController: MapOrderViewController
    private var picasso: Picasso? = null
    private lateinit var searchPresenter: SearchPresenter

    /**
     * setView comes first; the sheet behavior is only passed when a home page exists, and state
     * restoration runs last, after onViewCreated, with a bundle that may be null.
     */
    private fun initSearchPresenter(savedInstanceState: Bundle?) {
        searchPresenter.setView(this).also {
            homePageFragment?.let {
                searchPresenter.setHomePageBehavior(getHomePageSheetBehavior())
            }

            searchPresenter.apply {
                setListOrderViewController(listViewController)
                setMapOrderViewController(mapViewController)
                setIsOwnerMode(isOwnerMode())
                // A new pills controller is made for each view, bound to the chip group in the
                // current layout.
                filtersPillsController = FiltersPillsController(this@SearchFragment, this, filtersGroup)

                onViewCreated()
                onRestoreState(savedInstanceState)
            }
        }
    }

    /**
     * Both controllers are built from the saved state; picasso is only non-null after onCreate.
     */
    private fun initViewsControllers(savedInstanceState: Bundle?) {
        listViewController = OrderViewControllerHelper.createListController(
            requireContext(), searchPresenter, requireView(), savedInstanceState, picasso!!
        )
        mapViewController = OrderViewControllerHelper.createMapController(
            requireContext(), searchPresenter, view, savedInstanceState, picasso
        )
    }

    /**
     * Each button only notifies the presenter, which decides what happens.
     */
    private fun initOnClickListener() {
        extendedFab.setOnClickListener { searchPresenter.onExtendedFabClick() }
        searchHereButton.setOnClickListener { searchPresenter.onSearchHereClick() }
        picksCarButton.setOnClickListener { searchPresenter.onPickCarButtonClick() }
    }

    private fun onActivityResultAddress(result: ActivityResult) {
        // Clearing arguments stops the launch extras from being applied again, and it also makes
        // isOwnerMode read false from then on.
        arguments = null
        searchPresenter.onActivityResultAddress(result)
    }

    private fun onActivityResultStartDate(result: Bundle) {
        arguments = null
        searchPresenter.onActivityResultStartDate(result)
    }

    private fun onActivityResultFilters(result: ActivityResult) {
        searchPresenter.onActivityResultFilters(result)
    }

    private fun onActivityResultCarShow(result: ActivityResult) {
        searchPresenter.onActivityResultCarShow(result)
    }

    companion object {
        /**
         * Returns the picker's lead-time limit in days: US gets 90, every other value, including
         * null, gets 180.
         */
        fun getMaxLeadTimeByCountry(countryScope: String?): Int {
            return if (countryScope == Locale.US.country) {
                90 // 3 months
            } else {
                180 // 6 months
            }
        }

        /**
         * These setters fill an argument bundle under this fragment's private keys, for use with
         * create.
         */
        fun setAddress(bundle: Bundle, address: String?) {
            bundle.putString(ADDRESS, address)
        }

        fun setStartDate(bundle: Bundle, startDate: Date) {
            bundle.putSerializable(START_DATE, startDate)
        }

        fun setEndDate(bundle: Bundle, endDate: Date) {
            bundle.putSerializable(END_DATE, endDate)
        }

        fun setLatitude(bundle: Bundle, latitude: Double) {
            bundle.putDouble(LATITUDE, latitude)
        }

        fun setLongitude(bundle: Bundle, longitude: Double) {
            bundle.putDouble(LONGITUDE, longitude)
        }

        fun setCarTypes(bundle: Bundle, carTypes: List<String>) {
            bundle.putStringArrayList(CAR_TYPES, ArrayList(carTypes))
        }

        fun setPickupMethod(bundle: Bundle, pickupMethod: String) {
            bundle.putString(PICKUP_METHOD, pickupMethod)
        }

        /**
         * A null bundle means no owner mode and no extras are applied in onViewCreated.
         */
        fun create(bundle: Bundle?) = SearchFragment().apply { arguments = bundle }

        /**
         * Builds arguments from app-switch parameters; SearchUrlParser combines each date with its
         * time, and car types and pickup method are not set here.
         */
        fun createArgs(appSwitchSearchParams: AppSwitchSearchParams) =
            Bundle().apply {
                setAddress(this, appSwitchSearchParams.address)
                setStartDate(
                    this,
                    SearchUrlParser.parseDateTime(appSwitchSearchParams.startDate, appSwitchSearchParams.startTime)
                )
                setEndDate(this, SearchUrlParser.parseDateTime(appSwitchSearchParams.endDate, appSwitchSearchParams.endTime))
                setLongitude(this, appSwitchSearchParams.longitude)
                setLatitude(this, appSwitchSearchParams.latitude)
                setAddress(this, appSwitchSearchParams.address)
            }

        /**
         * The two request keys are the ones the fragment-result listeners in onCreate are
         * registered under.
         */
        const val REQUEST_START_DATE = "SearchFragment.REQUEST_START_DATE"
        const val KEY_RESULT_FILTER_BOTTOM_SHEET = "SearchFragment.KEY_RESULT_FILTER_BOTTOM_SHEET"
        private const val ADDRESS = "SearchFragment.ADDRESS"
        private const val START_DATE = "SearchFragment.START_DATE"
        private const val END_DATE = "SearchFragment.END_DATE"
        private const val LATITUDE = "SearchFragment.LATITUDE"
        private const val LONGITUDE = "SearchFragment.LONGITUDE"
        private const val CAR_TYPES = "SearchFragment.CAR_TYPES"
        private const val PICKUP_METHOD = "SearchFragment.PICKUP_METHOD"
        /**
         * Read by isOwnerMode; callers put a boolean under this key in the bundle passed to
         * create.
         */
        const val OWNER_MODE = "SearchFragment.OWNER_MODE"
    }
}
