/*
 * Runs the car search screen. It holds the current search request, the active filter values and
 * the cars loaded so far. It turns user, map and location events into paged calls to the order
 * repository, then hands the results and errors to the list and map controllers and records screen
 * modes in a ViewsStates object bound to the view. A new search normally goes through
 * refreshSearch, which first makes sure a position is known (device location, address history or a
 * picked address) and then calls loadPage(1); later pages are requested by the car scroll
 * callbacks. The host must call setView and the controller setters, and assign
 * filtersPillsController, before any lifecycle or restore call, because those members are
 * lateinit.
 */
package com.syvafen.android.domain.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.order.OrderActivity
import com.syvafen.android.controller.LocationController
import com.syvafen.android.controller.order.MapOrderViewController
import com.syvafen.android.controller.order.OrderViewController
import com.syvafen.android.data.model.AutoCompleteResult
import com.syvafen.android.data.model.OrderPicksResponse
import com.syvafen.android.data.model.generic.GenericPagination
import com.syvafen.android.data.model.order.OrderCar
import com.syvafen.android.data.model.order.OrderFilter
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.data.model.search.PlaceDetails
import com.syvafen.android.data.repository.AddressRepository
import com.syvafen.android.data.repository.OrderRepository
import com.syvafen.android.data.repository.PlacesRepository
import com.syvafen.android.data.repository.SearchRepository
import com.syvafen.android.domain.common.PermissionUtils
import com.syvafen.android.domain.order.ListOrderViewController
import com.syvafen.android.domain.search.helper.HomePageHelper
import com.syvafen.android.domain.search.helper.LogHelper
import com.syvafen.android.domain.search.helper.OrderHelpDialogHelper
import com.syvafen.android.domain.search.helper.OrderRequestHelper
import com.syvafen.android.domain.search.helper.SearchAnalyticsHelper
import com.syvafen.android.domain.search.state.ErrorState
import com.syvafen.android.domain.search.state.ListViewMode
import com.syvafen.android.domain.search.state.MapViewMode
import com.syvafen.android.domain.search.state.PicksButtonViewMode
import com.syvafen.android.domain.search.state.SearchBarViewMode
import com.syvafen.android.domain.search.state.SearchState
import com.syvafen.android.domain.search.state.ViewMode
import com.syvafen.android.exception.ServerException
import com.syvafen.android.helper.OrderPicksStateHelper
import com.syvafen.android.presentation.car.show.CarShowActivity
import com.syvafen.android.presentation.car.show.CarShowFragment
import com.syvafen.android.presentation.order.AddressPickerActivity
import com.syvafen.android.presentation.search.FiltersFormActivity
import com.syvafen.android.presentation.search.SearchFragment
import com.syvafen.android.presentation.search.date.DateBottomSheet
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.util.ObjectUtils
import com.syvafen.android.utils.DateUtils
import com.syvafen.android.utils.execute
import com.raltatia.timber.Timber
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.squareup.picasso.Picasso
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import kotlinx.coroutines.Job
import retrofit2.HttpException

/**
 * Listens for filter pills, map events and the car callbacks of the list and map. It implements
 * SearchPresenterCallback so ViewsStates can read back the order id, request, errors and
 * controllers. Every list and all request state live here, and they are saved to and restored from
 * a Bundle by onSaveInstanceState and onRestoreState.
 */
class SearchPresenter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private var locationController: LocationController
) : FiltersPillsController.FiltersPillsInterface,
    MapOrderViewController.MapListener,
    OrderViewController.OrderViewControllerCallback,
    SearchPresenterCallback {

    /**
     * Repositories are built from the context at construction. addressRepository supplies the
     * history fallback, searchRepository the reset flag and placesRepository the place details.
     */
    private val orderRepository: OrderRepository = OrderRepository(context)
    private val addressRepository: AddressRepository = AddressRepository(context)
    private val searchRepository: SearchRepository = SearchRepository(context)
    private val placesRepository: PlacesRepository = PlacesRepository()

    /**
     * Must be assigned before onRestoreState, the filter callbacks or the first response with
     * filters, since bindFilters and the pill handlers call it directly.
     */
    lateinit var filtersPillsController: FiltersPillsController

    /**
     * Every car loaded for the current search, across pages. It is cleared by refreshSearch and
     * when page 1 or an unpaginated response arrives, and later pages append to it. pickedCars is
     * the subset marked as picked by the user or the server, and getPickedCarIds sends it with
     * each request.
     */
    val orderCars: MutableList<OrderCar> = ArrayList()
    val pickedCars: MutableList<OrderCar> = ArrayList()
    private lateinit var listViewController: ListOrderViewController
    private lateinit var mapViewController: MapOrderViewController

    /**
     * Set by bindError only when a ServerException carries an alert; read and cleared through the
     * callback getter and resetter.
     */
    private var serverException: ServerException? = null
    private var errorMessage: String? = null

    /**
     * Screen state holder that is serialized whole into the saved Bundle, so after a restore the
     * presenter and view must be attached to the new instance again.
     */
    private var viewsStates: ViewsStates = ViewsStates().apply {
        setPresenter(this@SearchPresenter)
    }

    /**
     * True between onResume and onPause; search and search-error analytics are sent only while it
     * is true.
     */
    private var isFragmentVisible: Boolean = false

    private var orderPicksResponse: OrderPicksResponse? = null
    private val orderPicksStateHelper = OrderPicksStateHelper()

    /**
     * Passed unchanged to the order-matching screen in onPickCarButtonClick.
     */
    private var isBypassUnavailablePicksCheck: Boolean = false
    private var isBypassPicksCountCheck: Boolean = false

    /**
     * Page currently being requested, or null when idle. loadPage checks and sets it inside a
     * block synchronized on SearchFragment's class, so a second request for the same page is
     * dropped. stopLoading, onStopLoadingListNextPage and refreshSearch clear it.
     */
    @Volatile
    private var loadingPage: Int? = null

    /**
     * Taken from the response meta on each non-empty result; openCarShow does nothing while it is
     * null.
     */
    private var orderId: Long? = null
    /**
     * Last car picked; onResume consumes it once to decide whether to show a help dialog.
     */
    private var latestPickedCar: OrderCar? = null

    /**
     * Pixel threshold compared against upward scroll distance in onListScrolled.
     */
    private val delta: Int = context.resources.getDimensionPixelOffset(R.dimen.list_scroll_delta)

    private var orderRequest: OrderRequest = OrderRequest()
    /**
     * Filter form values keyed by field name. loadPage converts them into request fields using the
     * filters of the last response.
     */
    private var orderRequestFilters: HashMap<String, Any> = hashMapOf()

    /**
     * Last error bound through bindError(Throwable). It is saved with the state and cleared when
     * results arrive.
     */
    private var currentException: Throwable? = null

    private var lastLocation: Location? = null

    /**
     * Title of the car tapped before dates were chosen, used in a toast if the next response no
     * longer contains that car.
     */
    private var selectedCarName: String? = null

    private val picasso: Picasso = Picasso.get()

    private var view: ViewCallback? = null

    /**
     * Job for the in-flight picks request. loadPage cancels the previous job before starting a new
     * one, and onPause cancels it.
     */
    private var loaderJob: Job? = null

    /**
     * Null when the screen has no home page sheet.
     */
    private var homePageBehavior: BottomSheetBehavior<View>? = null

    @Suppress("CyclomaticComplexMethod")
    fun onRestoreState(savedInstanceState: Bundle?) {
        // A first launch has no Bundle, so nothing is restored.
        if (savedInstanceState == null) {
            return
        }

        // The last response, the cars and the picks are stored together as one string by
        // OrderPicksStateHelper. Both lists are replaced only when that string decodes to
        // something.
        orderPicksStateHelper.restore(context, savedInstanceState.getString(STATE_KEY))?.let {
            orderPicksResponse = it.orderPicksResponse
            pickedCars.clear()
            pickedCars.addAll(it.pickedCars)
            orderCars.clear()
            orderCars.addAll(it.orderCars)
        }

        // orderId is written only when non-null, so this key check keeps a missing id as null
        // rather than 0.
        orderId = if (savedInstanceState.containsKey(ORDER_ID)) savedInstanceState.getLong(ORDER_ID) else null
        // Each value is read with the typed getter on API 33 and later, and with an untyped cast
        // before that; if the typed call throws, the untyped read is tried again.
        currentException = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable(EXCEPTION, Throwable::class.java)
            } else {
                savedInstanceState.getSerializable(EXCEPTION) as? Throwable
            }
        } catch (e: Throwable) {
            Timber.e(e, "Error while trying to use new serializable method")
            savedInstanceState.getSerializable(EXCEPTION) as? Throwable
        }

        // The request must be present in the Bundle: the trailing !! throws if it is missing or of
        // another type.
        orderRequest = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(ORDER_REQUEST, OrderRequest::class.java)
            } else {
                savedInstanceState.getParcelable<Parcelable>(ORDER_REQUEST) as? OrderRequest
            }
        } catch (e: Throwable) {
            Timber.e(e, "Error while trying to use new getParcelable method")
            savedInstanceState.getParcelable<Parcelable>(ORDER_REQUEST) as? OrderRequest
        }!!

        lastLocation = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(LAST_LOCATION, Location::class.java)
            } else {
                savedInstanceState.getParcelable<Parcelable>(LAST_LOCATION) as? Location
            }
        } catch (e: Throwable) {
            Timber.e(e, "Error while trying to use new getParcelable method")
            savedInstanceState.getParcelable<Parcelable>(LAST_LOCATION) as? Location
        }

        // The map is read back untyped and then cast to String keys, so the entry must be present
        // for the cast to succeed.
        orderRequestFilters = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable(ORDER_REQUEST_FILTERS, HashMap::class.java)
            } else {
                savedInstanceState.getSerializable(ORDER_REQUEST_FILTERS) as? HashMap<*, *>
            }
        } catch (e: Throwable) {
            Timber.e(e, "Error while trying to use new serializable method")
            savedInstanceState.getSerializable(ORDER_REQUEST_FILTERS) as? HashMap<*, *>
        } as HashMap<String, Any>

        // The info message and filter pills are rebuilt from the restored response before the view
        // states are replaced and refreshed.
        orderPicksResponse?.let {
            bindInfoMessage(it)
        }

        orderPicksResponse?.let {
            it.filters?.let {
                bindFilters(it)

                filtersPillsController.updateFiltersPills(it, orderRequestFilters)
            }
        }

        // The restored ViewsStates replaces the one made at construction, so the presenter and
        // view have to be attached to it again before refreshAll.
        viewsStates = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable(VIEW_STATE, ViewsStates::class.java)
            } else {
                savedInstanceState.getSerializable(VIEW_STATE) as? ViewsStates
            }
        } catch (e: Throwable) {
            Timber.e(e, "Error while trying to use new serializable method")
            savedInstanceState.getSerializable(VIEW_STATE) as? ViewsStates
        }!!
        viewsStates.setPresenter(this)
        viewsStates.setView(view)

        // BottomSheetBehavior rejects STATE_DRAGGING and STATE_SETTLING as target states. A sheet
        // saved mid-drag or mid-animation therefore resumes half expanded.
        viewsStates.getHomePageState()?.let {
            homePageBehavior?.isHideable = false
            homePageBehavior?.state = if (it == BottomSheetBehavior.STATE_SETTLING || it == BottomSheetBehavior.STATE_DRAGGING) BottomSheetBehavior.STATE_HALF_EXPANDED else it
        }

        viewsStates.refreshAll()
    }

    override fun getContext(): Context {
        return context
    }

    override fun getNumberOfPicks(): Int {
        return pickedCars.size
    }

    override fun getErrorMessage(): String? {
        return errorMessage
    }

    override fun getServerException(): ServerException? {
        return serverException
    }

    override fun getOrderId(): Long? {
        return orderId
    }

    override fun getOrderRequest(): OrderRequest {
        return orderRequest
    }

    override fun getMapViewController(): MapOrderViewController {
        return mapViewController
    }

    override fun getListViewController(): ListOrderViewController {
        return listViewController
    }

    override fun resetServerException() {
        serverException = null
    }

    override fun resetErrorMessage() {
        errorMessage = null
    }

    /**
     * Opens the full filter form only when the last response carried filters; otherwise the home
     * page just collapses.
     */
    override fun onMoreFiltersClick() {
        collapseHomePage()
        this.orderPicksResponse?.let {
            val filters = it.filters
            filters?.let {
                view?.openFilters(it)
            }
        }
    }

    /**
     * The single tapped filter is wrapped in a list so the converter builds a step for that filter
     * alone.
     */
    override fun onFilterPillBottomSheetClick(orderFilter: OrderFilter) {
        val step = OrderFiltersToFieldsConverter.convert(context, arrayListOf(orderFilter))
        collapseHomePage()
        view?.openFiltersBottomSheet(step)
    }

    /**
     * The pills controller returns the updated map, which replaces the current one before a new
     * search starts from page 1.
     */
    override fun onToggleFilterChangeListener(orderFilter: OrderFilter, isActive: Boolean) {
        orderRequestFilters = filtersPillsController.onToggleFilterChangeListener(orderFilter, isActive, orderRequestFilters)
        collapseHomePage()
        refreshSearch()
    }

    override fun onMarkerCarClick() {
        viewsStates.setMapViewMode(MapViewMode.MINI_PREVIEW_SHOWN)
    }

    override fun onMapClick(
    ) {
        collapseHomePage()
        viewsStates.setMapViewMode(MapViewMode.MINI_PREVIEW_HIDDEN)
    }

    /**
     * Only user gestures count. Camera moves for any other reason do not set the flag that later
     * shows the search-here button.
     */
    override fun onCameraMoveStartedListener(reason: Int) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            collapseHomePage()
            viewsStates.setStartCameraMove(true)
            viewsStates.setMapViewMode(MapViewMode.MINI_PREVIEW_HIDDEN)
        }
    }

    /**
     * The search-here button appears once per gesture, only in map mode and only while no search
     * is loading. The flag is cleared so later idle events do not show the button again.
     */
    override fun onCameraIdleListener() {
        if (viewsStates.getStartCameraMove() && viewsStates.getViewMode() == ViewMode.MAP && viewsStates.getSearchState() != SearchState.LOADING) {
            viewsStates.setStartCameraMove(false)
            view?.setSearchHereButtonVisibility(View.VISIBLE)
        }
    }

    override fun onMiniPreviewScroll() {
        SearchAnalyticsHelper.sendOnMiniPreviewScroll(orderId)
    }

    override fun onCarClick(car: OrderCar) {
        attemptOpenCarShow(car)
    }

    override fun onCarUnpick(car: OrderCar) {
        setPicked(car, false)
    }

    /**
     * The list and the map both report the end of their car scroll here, and both share one
     * pagination, so the caller is ignored.
     */
    override fun onCarScrollEnd(callerViewController: OrderViewController) {
        loadNextPage()
    }

    /**
     * Retries the page after the last one received, or page 1 when no response has pagination. For
     * example, with currentPage 2 it requests page 3.
     */
    override fun retryLoading() {
        getCurrentPaginationPage()?.let { loadPage(it.plus(1)) } ?: loadPage(1)
    }

    override fun getOrderCarById(id: Long): OrderCar? {
        return findOrderCarById(id)
    }

    /**
     * A null message falls back to the default error string.
     */
    fun bindError(errorType: ErrorState, errorMessage: String?) {
        this.errorMessage = errorMessage ?: context.getString(R.string.error_default)
        viewsStates.setErrorState(errorType)
    }

    /**
     * Must be set before any search, camera or pick call, because the field is lateinit; this call
     * also registers the presenter as the map listener.
     */
    fun setMapOrderViewController(mapOrderViewController: MapOrderViewController) {
        this.mapViewController = mapOrderViewController
        this.mapViewController.setMapListener(this)
    }

    fun setListOrderViewController(listOrderViewController: ListOrderViewController) {
        this.listViewController = listOrderViewController
    }

    fun setHomePageBehavior(homePageBehavior: BottomSheetBehavior<View>?) {
        this.homePageBehavior = homePageBehavior
    }

    /**
     * May be null. Every view call below uses ?., so while the view is detached, UI updates are
     * skipped.
     */
    fun setView(view: ViewCallback?) {
        this.view = view
    }

    fun setIsOwnerMode(isOwnerMode: Boolean) {
        viewsStates.setOwnerMode(isOwnerMode)
    }

    /**
     * Map mode ignores list scrolls. The header hides only when the first item is off-screen and
     * dy is positive; every other case shows it.
     */
    fun onListScrolled(recyclerView: RecyclerView, dy: Int) {
        if (viewsStates.getViewMode() === ViewMode.MAP) return
        val manager = recyclerView.layoutManager as LinearLayoutManager?
        viewsStates.setListViewMode(
            if (manager!!.findFirstVisibleItemPosition() === 0)
                ListViewMode.HEADER_SHOWN
            else if (dy > 0)
                ListViewMode.HEADER_HIDDEN
            else if (dy < -delta)
                ListViewMode.HEADER_SHOWN
            else
                ListViewMode.HEADER_SHOWN
        )
    }

    /**
     * Starting a drag clears any error shown over the list.
     */
    fun onListScrollStateChanged(newState: Int) {
        if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
            viewsStates.setErrorState(ErrorState.NONE)
        }
    }

    /**
     * Returns true when back was consumed. The cases are checked in this order: list mode without
     * an error returns to the map, an open mini preview closes, and a fully expanded home page
     * drops to half expanded. Anything else returns false so the host handles back.
     */
    fun onBackPressed(): Boolean {
        if (viewsStates.getViewMode() === ViewMode.LIST && viewsStates.getErrorState() === ErrorState.NONE) {
            viewsStates.setViewMode(ViewMode.MAP)
            return true
        } else if (viewsStates.getMapViewMode() === MapViewMode.MINI_PREVIEW_SHOWN) {
            collapseHomePage()
            viewsStates.setMapViewMode(MapViewMode.MINI_PREVIEW_HIDDEN)
            return true
        }
        val homePageState = viewsStates.getHomePageState()
        if (homePageState != null && homePageState == BottomSheetBehavior.STATE_EXPANDED) {
            halfExpandedHomePage()
            return true
        }
        return false
    }

    /**
     * After this call the collapse and half-expand helpers do nothing, because the home page state
     * is null.
     */
    fun removeHomePage() {
        homePageBehavior = null
        viewsStates.setHomePageState(null)
    }

    /**
     * The keys come from the companion object and must match those read in onRestoreState.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putString(
            STATE_KEY,
            orderPicksStateHelper.save(
                context,
                orderPicksResponse,
                orderCars,
                pickedCars
            )
        )
        outState.putSerializable(EXCEPTION, currentException)
        outState.putSerializable(ORDER_REQUEST_FILTERS, orderRequestFilters)
        outState.putParcelable(ORDER_REQUEST, orderRequest)
        outState.putParcelable(LAST_LOCATION, lastLocation)
        outState.putSerializable(VIEW_STATE, viewsStates)
        outState.putParcelable(LAST_LOCATION, lastLocation)
        orderId?.let { outState.putLong(ORDER_ID, it) }
    }

    /**
     * Binds the view into ViewsStates and asks it for the home page sheet, so setView must already
     * have been called.
     */
    fun onViewCreated() {
        viewsStates.setView(view)
        view?.requestHomePage()
    }

    /**
     * Each start runs initSearch. It either resets and refreshes the search, or keeps the results
     * in memory when a position is already known.
     */
    fun onStart() {
        initSearch()
    }

    /**
     * onPause cancels the loader job, so a search still marked LOADING when the screen returns is
     * started again. refreshSearch clears loadingPage, so the duplicate-page guard does not block
     * it.
     */
    fun onResume() {
        isFragmentVisible = true
        // The help-dialog check runs once per pick; the pick is cleared whether or not a dialog is
        // shown.
        latestPickedCar?.let {
            OrderHelpDialogHelper.checkPickForHelpDialog(
                it,
                orderPicksResponse,
                pickedCars,
                context
            )?.let {
                view?.openDialogFragment(it)
            }
            latestPickedCar = null
        }
        if (viewsStates.getSearchState() == SearchState.LOADING) {
            refreshSearch()
        }
    }

    fun onPause() {
        isFragmentVisible = false

        loaderJob?.cancel()
    }

    /**
     * An address extra replaces the request location and turns off the map's current-location
     * request. The remaining extras and filters are then applied, and the helper returns the
     * request to keep.
     */
    fun setExtras(extras: Bundle) {
        collapseHomePage()
        val extradAddress = extras.getString("SearchFragment.ADDRESS")
        if (null != extradAddress) {
            OrderRequestHelper.clearAddress(orderRequest)
            orderRequest.address = extradAddress
            mapViewController.setRequestCurrentLocation(false)
            viewsStates.setSearchBarViewMode(SearchBarViewMode.ADDRESS)
        }
        orderRequest = OrderRequestHelper.setExtras(orderRequest, orderRequestFilters, extras)

        viewsStates.bindSearchBar()
        mapViewController.moveCameraToLatLng(orderRequest.position)
        refreshSearch()
    }

    fun onExtendedFabClick() {
        viewsStates.setViewMode(
            when (viewsStates.getViewMode()) {
                ViewMode.MAP -> ViewMode.LIST
                ViewMode.LIST -> ViewMode.MAP
            }
        )
    }

    /**
     * Uses the map camera centre as the new position. The AROUND_HERE mode then makes
     * refreshSearch send the visible map bounds as the viewport.
     */
    fun onSearchHereClick() {
        AnalyticsUtils.sendViewWithOrderId(
            "/search/search_here",
            orderId
        )
        OrderRequestHelper.clearAddress(orderRequest)
        val googleMap = mapViewController.googleMap
        OrderRequestHelper.setLatLng(
            orderRequest,
            googleMap?.cameraPosition?.target
        )
        viewsStates.setSearchBarViewMode(SearchBarViewMode.AROUND_HERE)
        mapViewController.setRequestCurrentLocation(false)
        refreshSearch()
        collapseHomePage()
    }

    /**
     * Sends the request, the order id and the picked ids (null when none) to the order-matching
     * screen.
     */
    fun onPickCarButtonClick() {
        val intent: Intent = OrderActivity.createOrderMatchable(
            context,
            orderRequest,
            orderId,
            getPickedCarIds(),
            isBypassUnavailablePicksCheck,
            isBypassPicksCountCheck
        )
        view?.openOrderMatchable(intent)
    }

    /**
     * The stored state tells back handling and the collapse helpers that the sheet exists and
     * where it is.
     */
    fun onHomePageStateChanged(newState: Int) {
        Timber.d("onHomePageStateChanged")
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            AnalyticsUtils.sendView("/homepage/expanded")
        }
        viewsStates.setHomePageState(newState)
    }

    /**
     * Views are hidden as the sheet opens. Past 0.30 the error view goes; past 0.40 the pills, the
     * search-here button and the map error message go too.
     */
    fun onHomePageSlide(slideOffset: Float) {
        if (slideOffset > 0.30f) {
            view?.bindErrorView(View.GONE)
        }
        if (slideOffset > 0.40f) {
            view?.setFiltersPillsVisibility(View.GONE)
            view?.setSearchHereButtonVisibility(View.GONE)
            view?.bindMapErrorMessageView(View.GONE)
        }
        // Maps the top of the slide onto 0 to 1. At 0.96 this gives (0.96 - 0.92) / 0.08 = 0.5 and
        // the bar is shown; at 0.5 the value is negative and the bar is hidden.
        val slidePercent = (slideOffset - Companion.SHOW_SEARCH_BAR_PERCENT) / (1 - Companion.SHOW_SEARCH_BAR_PERCENT)
        if (slideOffset > Companion.SHOW_SEARCH_BAR_PERCENT) {
            view?.setSearchBarVisibility(true, slidePercent.toFloat())
        } else {
            view?.setSearchBarVisibility(false, slidePercent.toFloat())
        }
    }

    fun onAddressClick() {
        AnalyticsUtils.sendViewWithOrderId(
            "/search/address",
            orderId
        )
        view?.openAddressPickerActivity()
        collapseHomePage()
    }

    /**
     * Cancel leaves the search as it is. A returned address replaces the request location. A
     * result that is not cancelled but has no data falls back to the device location.
     */
    fun onActivityResultAddress(result: ActivityResult?) {
        if (result?.resultCode == Activity.RESULT_CANCELED) {
            // User is going back to search screen
        } else if (result?.data != null) {
            mapViewController.setRequestCurrentLocation(false)
            viewsStates.setSearchBarViewMode(SearchBarViewMode.ADDRESS)
            onAddressChanged(AddressPickerActivity.getResult(result.data))
        } else {
            requestCurrentAddress()
        }
    }

    /**
     * Both dates come from the bottom sheet bundle. A new search runs and the current picks are
     * dropped.
     */
    fun onActivityResultStartDate(bundle: Bundle?) {
        orderRequest.startDate = DateBottomSheet.getStartDate(bundle)
        orderRequest.endDate = DateBottomSheet.getEndDate(bundle)

        viewsStates.bindSearchBar()
        refreshSearch()
        clearPick()
    }

    /**
     * Returned values are merged into the existing map, so keys missing from the result keep their
     * old values. A result that is not OK changes nothing.
     */
    fun onActivityResultFilters(result: ActivityResult?) {
        if (result?.resultCode == Activity.RESULT_OK) {
            FiltersFormActivity.getResultFilter(result.data!!).forEach { (key, value) ->
                orderRequestFilters[key] = value
            }
            refreshSearch()
        }
    }

    fun onActivityResultCarShow(result: ActivityResult?) {
        if (result?.resultCode == Activity.RESULT_CANCELED) {
            // User is going back to search screen
            bindSelectedPicks()
        } else {
            // Result code 2 means the car has been picked
            val isPicked = result?.resultCode == CarShowFragment.RESULT_PICKED
            // Any result code other than RESULT_PICKED counts as an unpick. Nothing changes if the
            // car is no longer in orderCars.
            val orderCar = findOrderCarById(CarShowActivity.getCarId(result?.data))
            if (orderCar != null) {
                setPicked(orderCar, isPicked)
            }
        }
    }

    /**
     * Needs the filters from the last response, since the bottom sheet was built from them.
     */
    fun onActivityResultFiltersPillsBottomSheet(bundle: Bundle?) {
        val orderFilters = orderPicksResponse?.filters
        orderRequestFilters = filtersPillsController.onActivityResultFiltersPillsBottomSheet(bundle, orderRequestFilters, orderFilters!!)
        refreshSearch()
    }

    /**
     * Switches the bar to current-location mode and asks the location controller for a fix. The
     * callback drives the loading state, and on a fix it moves the map and starts a new search.
     */
    override fun requestCurrentAddress() {
        Timber.i("requestCurrentAddress")
        viewsStates.setSearchBarViewMode(SearchBarViewMode.CURRENT_LOCATION)
        mapViewController.setRequestCurrentLocation(true)
        val callback: LocationController.LocationCallback = object : LocationController.LocationCallback {
            override fun onLocationStart() {
                startLoading()
                Timber.i("onLocationStart")
            }

            // When location stops and permission is denied or the GPS provider is off, the bar is
            // emptied and the location error is shown.
            override fun onLocationStop() {
                stopLoading()

                Timber.i("onLocationStop")
                if (PermissionUtils.checkLocationPermissionDenied(context) || !isLocationServiceEnabled) {
                    viewsStates.setSearchBarViewMode(SearchBarViewMode.EMPTY)
                    viewsStates.setErrorState(ErrorState.LOCATION_NOT_ALLOWED)
                }
            }

            // Null fixes are ignored. A real fix is kept for saving, shown on the map (made
            // visible in map mode) and used as the search position.
            override fun onLocationReceived(location: Location?) {
                Timber.d("onLocationStart")
                if (location == null) {
                    return
                }
                lastLocation = location
                mapViewController.setCurrentLocation(location.latitude, location.longitude)

                if (viewsStates.getViewMode() === ViewMode.MAP) {
                    mapViewController.show()
                }

                fetchCurrentAddress(location)
            }

            override fun onLocationError(e: Exception) {
                Timber.e("onLocationError", e)
                stopLoading()
                bindError(e)
            }
        }
        locationController.getLocation(callback)
    }

    /**
     * Replaces any address with the coordinates when given, then searches again.
     */
    fun fetchCurrentAddress(location: Location?) {
        Timber.i("fetchCurrentAddress")
        OrderRequestHelper.clearAddress(orderRequest)
        if (location != null) OrderRequestHelper.setLocation(orderRequest, location)
        refreshSearch()
    }

    fun startLoading() {
        viewsStates.setSearchState(SearchState.LOADING)
        viewsStates.setErrorState(ErrorState.NONE)
    }

    /**
     * Uses the same lock as loadPage, so clearing the in-flight page cannot interleave with the
     * duplicate check.
     */
    fun stopLoading() {
        synchronized(SearchFragment::class.java) {
            loadingPage = null
        }
        listViewController.onStopLoading()
    }

    /**
     * Past start dates are corrected before the picker opens, and the country from the last
     * response is passed to it.
     */
    fun onDateClick() {
        checkDateInThePast()
        val orderCountry = orderPicksResponse?.meta?.orderCountry
        view?.openDatePicker(orderRequest, orderCountry = orderCountry)
        SearchAnalyticsHelper.sendDatePicker("date_form")
        collapseHomePage()
    }

    fun getHomePageVisibility(): Int {
        return HomePageHelper.getVisibility(viewsStates)
    }

    /**
     * Clearing replaces the map with an empty one, so the next empty result counts as unfiltered,
     * unless car sharing is on.
     */
    override fun onResetFilterClick() {
        orderRequestFilters = hashMapOf()
        view?.resetFilter()
        collapseHomePage()
        refreshSearch()
    }

    /**
     * Entry point for every new search. Without a latitude it resolves a default position and
     * returns; that path calls back here once a position is set. Otherwise it clears markers,
     * errors, the preview, the cars and loadingPage, then requests page 1.
     */
    override fun refreshSearch() {
        if (orderRequest.latitude == null) {
            findDefaultSearchAddress()
            return
        }
        checkDateInThePast()
        mapViewController.clearCarMarker()
        viewsStates.setErrorState(ErrorState.NONE)
        viewsStates.setMapViewMode(MapViewMode.MINI_PREVIEW_HIDDEN)
        if (null != homePageBehavior && BottomSheetBehavior.STATE_EXPANDED == homePageBehavior?.state) {
            collapseHomePage()
        }
        clearCar()
        loadingPage = null
        // In AROUND_HERE mode the visible map bounds are sent as the viewport, and no search runs
        // until the map exists. Other modes send no viewport.
        if (viewsStates.getSearchBarViewMode() === SearchBarViewMode.AROUND_HERE) {
            if (mapViewController.googleMap == null) {
                return
            }
            orderRequest.requestedViewport = mapViewController.googleMap!!.projection.visibleRegion.latLngBounds
        } else {
            orderRequest.requestedViewport = null
        }
        loadPage(1)
    }

    private fun findOrderCarById(id: Long): OrderCar? {
        return orderCars.firstOrNull { it.id == id }
    }

    /**
     * Updates the pick list, both controllers and the picks button together, so list, map and
     * button agree. A new pick is also kept for the help-dialog check on resume.
     */
    private fun setPicked(orderCar: OrderCar, isPicked: Boolean) {
        if (isPicked) {
            pickedCars.add(orderCar)
            latestPickedCar = orderCar
        } else {
            pickedCars.remove(orderCar)
        }
        listViewController.setCarPicked(orderCar, isPicked)
        mapViewController.setCarPicked(orderCar, isPicked)
        bindSelectedPicks()
    }

    private fun bindSelectedPicks() {
        viewsStates.setPicksButtonViewMode(
            if (pickedCars.size == 0)
                PicksButtonViewMode.NO_PICKS_SELECTED
            else PicksButtonViewMode.PICKS_SELECTED
        )
    }

    private fun clearPick() {
        pickedCars.clear()
        bindSelectedPicks()
    }

    /**
     * Null when no response has arrived or the response has no pagination.
     */
    private fun getCurrentPaginationPage(): Int? {
        return if (orderPicksResponse != null) orderPicksResponse!!.pagination?.currentPage else null
    }

    private fun getCurrentPagination(): GenericPagination? {
        return if (orderPicksResponse != null) orderPicksResponse!!.pagination else null
    }

    /**
     * @return List of car ids that user selected when searching for picks.
     */
    private fun getPickedCarIds(): List<Long>? {
        // Returns null rather than an empty list when nothing is picked.
        if (pickedCars.isNullOrEmpty()) return null

        val ids: MutableList<Long> = ArrayList()
        for (orderCar in pickedCars) {
            ids.add(orderCar.id)
        }

        return ids
    }

    /**
     * Does nothing when no home page state has been recorded; otherwise asks the view to move the
     * sheet.
     */
    private fun collapseHomePage() {
        viewsStates.getHomePageState() ?: return
        view?.updateHomePageState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    private fun halfExpandedHomePage() {
        viewsStates.getHomePageState() ?: return
        view?.updateHomePageState(BottomSheetBehavior.STATE_HALF_EXPANDED)
    }

    /**
     * The list shows a first-load indicator when it holds no cars, no pagination is known, or page
     * 1 is loading; otherwise it shows a next-page indicator.
     */
    private fun onStartLoadingListNextPage() {
        val isFirstLoading: Boolean = orderCars.isEmpty() || getCurrentPaginationPage() == null || ObjectUtils.equals(loadingPage, 1)
        listViewController.onStartLoading(isFirstLoading)
    }

    /**
     * Maps the error to a screen state. Unknown host, socket timeout and HTTP 504 become
     * NO_NETWORK. A ServerException carrying the error code checked below gets its own state. A
     * ServerException with an alert is kept for the announcement view. Everything else is GENERIC.
     */
    private fun bindError(e: Throwable) {
        Timber.d("bindError", e)
        currentException = e
        val errorState: ErrorState
        if (currentException is UnknownHostException ||
            currentException is SocketTimeoutException ||
            (currentException is HttpException && (currentException as HttpException).code() == 504)
        ) {
            errorState = ErrorState.NO_NETWORK
        } else if (currentException is ServerException && (currentException as ServerException).isError("getaround_us_not_supported")) {
            errorState = ErrorState.GETAROUND_US
        } else if (currentException is ServerException) {
            if ((currentException as ServerException).alert != null) {
                serverException = currentException as ServerException
                errorState = ErrorState.ANNOUNCEMENT_MEDIUM
            } else {
                errorState = ErrorState.GENERIC
            }
        } else {
            errorState = ErrorState.GENERIC
        }
        bindError(errorState, ErrorMessageUtils.getErrorMessage(context, e))

        // Error analytics are sent only while the fragment is visible.
        if (isFragmentVisible) {
            val orderId: Long? = orderId
            SearchAnalyticsHelper.sendSearchErrorEvent(orderId, e)
        }
    }

    /**
     * Runs only once a response has supplied an order id. The tooltip text is chosen in this
     * order: instant booking, then first pick, then a later pick. The instant icon is used only
     * for instant-bookable cars; otherwise the value is 0.
     */
    private fun openCarShow(orderCar: OrderCar) {
        orderId?.let {
            val isPicked: Boolean = pickedCars.contains(orderCar)
            val position: LatLng = orderRequest.position
            val isFirstPick = pickedCars.isEmpty()

            val isInstantBooking = orderCar.isInstantBookable == true

            val pickToolTipText: Int =
                if (isInstantBooking) {
                    R.string.instant_booking_action
                } else if (isFirstPick) {
                    R.string.picks_first_pick_select
                } else {
                    R.string.picks_select
                }

            val pickToolTipChevron = if (isInstantBooking) R.drawable.ic_cobalt_instant else 0
            val program = ProgramFilterSpecialBehavior.extractSelectedValue(orderPicksResponse?.filters)

            val carIntent: Intent = CarShowActivity.createFromPick(
                context,
                orderCar.id,
                it,
                isPicked,
                isInstantBooking,
                pickToolTipText,
                pickToolTipChevron,
                orderCar.displayPrice,
                orderCar.displayPriceDetails,
                position,
                orderCar.title,
                orderCar.photos,
                orderRequest,
                program
            )
            view?.openCarShow(carIntent)
            SearchAnalyticsHelper.sendOpenCarShow(viewsStates.getViewMode(), isInstantBooking, it, orderCar)
        }
    }

    private fun findCar(id: Long, orderCars: List<OrderCar>): OrderCar? {
        return orderCars.firstOrNull { id == it.id }
    }

    /**
     * An error on a later page is shown inside the list and keeps the existing results; an error
     * on page 1 goes to the full error state.
     */
    private fun onErrorGetPicks(e: Throwable, page: Int) {
        viewsStates.setSearchState(SearchState.RESULTS)
        stopLoading()
        if (page > 1) {
            // Error when loading next page
            listViewController.bindError(e, false)
        } else {
            bindError(e)
        }
    }

    /**
     * Page 1, or a response without a current page, replaces both lists; later pages append. Cars
     * the server marks as picked are added to pickedCars.
     */
    private fun bindPicks(orderPicksResponse: OrderPicksResponse) {
        Timber.d("bindPicks %s", orderPicksResponse.cars)

        this.orderPicksResponse = orderPicksResponse
        currentException = null

        val cars = orderPicksResponse.cars
        val pagination = orderPicksResponse.pagination
        if (pagination.currentPage != null) {
            val currentPage = pagination.currentPage
            if (currentPage != null && currentPage == 1) {
                orderCars.clear()
                pickedCars.clear()
            }
        } else {
            orderCars.clear()
            pickedCars.clear()
        }
        orderCars.addAll(cars)
        val carsPicked = ArrayList<OrderCar>()
        for (orderCar in cars) if (orderCar.isPicked == true) carsPicked.add(orderCar)
        pickedCars.addAll(carsPicked)
        bindSelectedPicks()
        // Controllers, orderId and the count are updated only when there are results.
        if (orderCars.isEmpty() || getCurrentPagination() == null) {
            // NO_RESULT_FILTER is chosen when any filter value is set or car sharing is on; for
            // example, one active filter is enough.
            val noResult: ErrorState =
                if (orderRequestFilters.size > 0 || orderRequest.carSharing) ErrorState.NO_RESULT_FILTER else ErrorState.NO_RESULT
            viewsStates.setErrorState(noResult)
        } else {
            viewsStates.setErrorState(ErrorState.NONE)

            val filters = orderPicksResponse.filters
            val program = ProgramFilterSpecialBehavior.extractSelectedValue(filters)
            listViewController.bindPicks(pagination, orderPicksResponse.cars, program)
            mapViewController.bindPicks(pagination, orderPicksResponse.cars, program)
            mapViewController.setCarsCountToInitializeMapZoom(orderPicksResponse.carsCountToInitializeMapZoom)
            val meta = orderPicksResponse.meta
            orderId = meta?.orderId

            bindResultCount(pagination)
        }

        view?.setDynamicHourlyDatePickerActionEnabled(orderPicksResponse.dynamicHourlyDatePickerActionEnabled)
    }

    /**
     * Bind results count.
     *
     * @param pagination Current pagination to know total number of cars for this search.
     */
    private fun bindResultCount(pagination: GenericPagination?) {
        // Uses the larger of the loaded and total counts. With 20 loaded and totalCount 1500,
        // nbCars is 1500, so the thousands string is used with 20. With 50 loaded and totalCount
        // 45, nbCars is 50 and the plural gets 50 and 50.
        Timber.d("bindResultCount %s", pagination)

        val totalCount = pagination?.totalCount
        if (totalCount == null) {
            listViewController.bindCount(null)
        } else {
            val nbCars = max(orderCars.size, totalCount.toInt())
            val autoCompleteString: String
            if (nbCars > 1000) {
                autoCompleteString = context.getString(R.string.search_nb_results_thousands, orderCars.size)
            } else {
                autoCompleteString = context.resources.getQuantityString(
                    R.plurals.search_nb_results,
                    orderCars.size,
                    orderCars.size,
                    nbCars
                )
            }
            listViewController.bindCount(autoCompleteString)
        }
    }

    /**
     * Empties the cars and the count before a new search; pickedCars is kept until the results
     * arrive.
     */
    private fun clearCar() {
        orderCars.clear()
        listViewController.bindCount(null)
        listViewController.notifyDataSetChanged()
    }

    /**
     * Passes the request to both controllers, and for page 1 adds the position marker, before the
     * duplicate check; a page already loading is skipped. Filter values are converted against the
     * last response's filters, or sent empty when none are known. Any earlier request job is
     * cancelled before the new one starts.
     */
    @Suppress("ComplexMethod")
    private fun loadPage(page: Int) {
        Timber.v("loadPage $page")

        listViewController.setOrderRequest(orderRequest)
        mapViewController.setOrderRequest(orderRequest)

        if (page == 1) {
            mapViewController.addRequestPositionMarker()
        }

        // Checking and setting loadingPage under one lock stops two scroll events from requesting
        // the same page.
        synchronized(SearchFragment::class.java) {
            if (ObjectUtils.equals(page, loadingPage)) {
                Timber.d("Already loading page $page.")
                return
            }
            loadingPage = page
        }

        if (page > 1) {
            onStartLoadingListNextPage()
        } else {
            startLoading()
            Timber.i("loadPage")
        }

        val fields: Map<String, String> = if (orderPicksResponse?.filters != null) {
            OrderFiltersToFieldsConverter.convertFormValuesForLegacyAPI(
                orderRequestFilters,
                orderPicksResponse!!.filters!!
            ).get()
        } else {
            HashMap()
        }
        loaderJob?.cancel()
        loaderJob = execute(lifecycleOwner, { orderRepository.getPicks(orderRequest, fields, page, getPickedCarIds(), viewsStates.getViewMode()) }, { onResultGetPicks(it) }, { onErrorGetPicks(it, page) })
    }

    /**
     * Called from the OrderViewControllerCallback.
     */
    private fun loadNextPage() {
        // Stops the list indicator when no pagination or next page is known, so scrolling past the
        // end does not leave it spinning.
        Timber.v("loadNextPage")
        if (getCurrentPaginationPage() == null) {
            Timber.d("Can't load next page : no pagination found.")
            onStopLoadingListNextPage()
            return
        }

        val nextPage = getCurrentPagination()?.nextPage
        if (nextPage == null) {
            Timber.d("Can't load next page : no next page found.")
            onStopLoadingListNextPage()
            return
        }

        loadPage(nextPage)
    }

    private fun onStopLoadingListNextPage() {
        Timber.d("onStopLoadingListNextPage")
        synchronized(SearchFragment::class.java) { loadingPage = null }
        listViewController.onStopLoading()
    }

    /**
     * Binding order: the cars first, then the info message, the filters and any forced view mode,
     * then the selected-car handling, and finally loading stops.
     */
    private fun onResultGetPicks(orderPicksResponse: OrderPicksResponse) {
        if (isFragmentVisible) {
            val sourceViewMode = viewsStates.getSearchBarViewMode()
            val orderId = orderPicksResponse.meta?.orderId
            SearchAnalyticsHelper.sendSearch(context, sourceViewMode, orderId, orderRequest)
        }

        viewsStates.setSearchState(SearchState.RESULTS)
        bindPicks(orderPicksResponse)
        bindInfoMessage(orderPicksResponse)
        bindFilters(orderPicksResponse.filters)
        bindViewModeSwitch(orderPicksResponse)

        // Open my Car Show in CarShowActivity if available and necessary
        openCarShowIfSelectedCarAvailable(orderPicksResponse)

        stopLoading()
    }

    /**
     * The server can force map or list mode unless the user has already used the switch.
     */
    private fun bindViewModeSwitch(response: OrderPicksResponse?) {
        if (orderRequest.interactedWithViewModeSwitch) return

        when (response?.forceViewMode) {
            "map" -> viewsStates.setViewMode(ViewMode.MAP)
            "list" -> viewsStates.setViewMode(ViewMode.LIST)
            else -> Timber.d("No force view mode")
        }
    }

    private fun bindFilters(filters: List<OrderFilter>?) {
        filters?.let {
            filtersPillsController.bindFilterPills(it, orderRequestFilters)
        }
    }

    /**
     * A car-sharing info message in the response is shown as a TOAST error state.
     */
    private fun bindInfoMessage(response: OrderPicksResponse?) {
        response?.carSharingToggle?.infoMessage?.let {
            AnalyticsUtils.sendViewWithOrderId("/search/open_toggle/few_results_message", orderId)
            bindError(ErrorState.TOAST, it)
        }
    }

    /**
     * Opens the selected car from the response when it is among the returned cars. If the response
     * names no car but the request did, the car is reported unavailable using selectedCarName. The
     * request's selectedCarId is then cleared, so later searches do not carry it.
     */
    private fun openCarShowIfSelectedCarAvailable(orderPicksResponse: OrderPicksResponse) {
        if (viewsStates.getViewMode() == ViewMode.MAP && orderPicksResponse.selectedCarId != null) {
            viewsStates.setMapViewMode(MapViewMode.MINI_PREVIEW_SHOWN)
        }

        val selectedCarId = orderPicksResponse.selectedCarId
        if (selectedCarId != null) {
            val car = findCar(selectedCarId, orderPicksResponse.cars)
            car?.let {
                mapViewController.setCarFocused(it, false)
                attemptOpenCarShow(car)
            }
        } else if (orderRequest.selectedCarId != null) {
            bindError(
                ErrorState.TOAST,
                context.getString(R.string.search_car_not_available, selectedCarName)
            )
        }

        orderRequest.selectedCarId = null
    }

    /**
     * Without a start date the car is stored in the request and the date picker opens; the search
     * after the dates are chosen can return the car as selected.
     */
    private fun attemptOpenCarShow(orderCar: OrderCar) {
        return if (orderRequest.startDate != null) {
            openCarShow(orderCar)
        } else { // If dates are empty, force user to select dates
            orderRequest.selectedCarId = orderCar.id
            selectedCarName = orderCar.title
            view?.openDatePicker(orderRequest, true)
            SearchAnalyticsHelper.sendDatePicker("car_card", orderId)
        }
    }

    /**
     * Fixes a start date that lies before the rounded current time. If it is less than 30 minutes
     * behind, the start moves 30 minutes later: start 10:10 with now 10:30 gives 10:40. If it is
     * further behind, both dates and all picks are cleared. Either way the search bar is rebound.
     */
    private fun checkDateInThePast() {
        val startDate = orderRequest.startDate ?: return

        val now = DateUtils.roundDownToHalfHour(Date())

        if (startDate.before(now)) {
            if (DateUtils.getMinutesBetween(startDate, now) < 30) {
                val calendar = Calendar.getInstance()
                calendar.time = startDate
                calendar.add(Calendar.MINUTE, 30)
                orderRequest.startDate = calendar.time
            } else {
                resetDate()
                clearPick()
            }
            viewsStates.bindSearchBar()
        }
    }

    private fun resetDate() {
        orderRequest.startDate = null
        orderRequest.endDate = null
    }

    /**
     * When the repository flags a reset, dates, picks and errors are cleared, a new search runs,
     * and then the flag is cleared. Otherwise a search starts only when neither a position nor an
     * address is known.
     */
    private fun initSearch() {
        if (searchRepository.shouldResetSearch) {
            resetDate()
            clearPick()
            viewsStates.setErrorState(ErrorState.NONE)
            refreshSearch()
            searchRepository.shouldResetSearch = false
        } else { // Don't search if already in memory
            if (orderRequest.latitude == null && orderRequest.address == null) {
                findDefaultSearchAddress()
            }
        }
    }

    /**
     * With location permission denied, the first history address is used; otherwise the device
     * location is requested.
     */
    private fun findDefaultSearchAddress() {
        if (PermissionUtils.checkLocationPermissionDenied(context)) {
            fallBackOnFirstHistoryAddressOrErrorState()
        } else {
            requestCurrentAddress()
        }
    }

    private fun fallBackOnFirstHistoryAddressOrErrorState() {
        val response = addressRepository.getAddressHistory()
        if (response.results.size > 0) {
            val autoCompleteResult = response.results[0]
            viewsStates.setSearchBarViewMode(SearchBarViewMode.ADDRESS)
            onAddressChanged(autoCompleteResult)
        } else {
            viewsStates.setSearchBarViewMode(SearchBarViewMode.EMPTY)
            viewsStates.setErrorState(ErrorState.LOCATION_NOT_ALLOWED)
        }
    }

    /**
     * Checks only the GPS provider.
     */
    private val isLocationServiceEnabled: Boolean
        get() {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

    /**
     * Results whose source type is "google" need a place-details fetch. Results with both
     * coordinates are used directly. Anything else is an address error.
     */
    private fun onAddressChanged(autoCompleteResult: AutoCompleteResult) {
        if ("google" == autoCompleteResult.sourceType) {
            fetchPlaceDetails(autoCompleteResult.id, autoCompleteResult.name)
        } else if (autoCompleteResult.latitude != null && autoCompleteResult.longitude != null) {
            bindPlaceDetails(autoCompleteResult)
        } else {
            onAddressError()
        }
    }

    /**
     * The address text is set and shown first; the coordinates follow asynchronously, and a null
     * details result becomes an error.
     */
    private fun fetchPlaceDetails(placeId: String, address: String) {
        OrderRequestHelper.clearAddress(orderRequest)
        orderRequest.address = address
        viewsStates.setSearchBarViewMode(SearchBarViewMode.ADDRESS)

        execute(
            lifecycleOwner,
            { placesRepository.details(placeId) ?: error("No place Detail found") },
            { onSuccessFetchPlaceDetails(it) },
            { onErrorFetchPlaceDetails(it) }
        )
    }

    /**
     * Applies the coordinates from the details to the request and restarts the search before
     * moving the camera.
     */
    private fun onSuccessFetchPlaceDetails(placeDetails: PlaceDetails) {
        OrderRequestHelper.setPlaceDetailsAndAddress(
            orderRequest,
            placeDetails,
            orderRequest.address
        )
        viewsStates.setSearchBarViewMode(SearchBarViewMode.ADDRESS)
        refreshSearch()
        val latLng = LatLng(placeDetails.latitude!!, placeDetails.longitude!!)
        mapViewController.moveCameraToLatLng(latLng)
    }

    private fun onErrorFetchPlaceDetails(throwable: Throwable) {
        LogHelper.logGeocodeError(throwable)
        stopLoading()
        onAddressError(throwable as Exception)
    }

    /**
     * Coordinates default to 0.0, though onAddressChanged calls this only when both are present.
     */
    private fun bindPlaceDetails(autoCompleteResult: AutoCompleteResult) {
        OrderRequestHelper.setPlaceDetails(orderRequest, autoCompleteResult)
        val latLng = LatLng(
            autoCompleteResult.latitude ?: 0.0,
            autoCompleteResult.longitude ?: 0.0
        )
        mapViewController.moveCameraToLatLng(latLng)
        viewsStates.setSearchBarViewMode(SearchBarViewMode.ADDRESS)
        refreshSearch()
    }

    /**
     * Does nothing without an attached view. An exception goes through the error mapping;
     * otherwise a GENERIC error is shown with the message.
     */
    private fun onAddressError(e: Exception? = null, errorMessage: String? = context.getString(R.string.error_default)) {
        if (view == null) return
        Timber.i("onAddressError")
        if (e != null) {
            bindError(e)
        } else {
            bindError(ErrorState.GENERIC, errorMessage)
        }
        stopLoading()
    }

    /**
     * Bundle keys for save and restore, plus the home page slide offset at which the search bar
     * starts to show.
     */
    companion object {
        private const val SHOW_SEARCH_BAR_PERCENT = 0.92
        private const val STATE_KEY = "SearchPresenter.STATE_KEY"
        private const val EXCEPTION = "SearchPresenter.EXCEPTION"
        private const val ORDER_REQUEST = "SearchPresenter.ORDER_REQUEST"
        private const val ORDER_REQUEST_FILTERS = "SearchPresenter.ORDER_REQUEST_FILTERS"
        private const val VIEW_STATE = "SearchPresenter.VIEW_STATE"
        private const val ORDER_ID = "SearchPresenter.ORDER_ID"
        private const val LAST_LOCATION = "SearchPresenter.LAST_LOCATION"
    }
}
