/*
 * Loads a car's server-driven section list, either through a rental id or by car id with the
 * search's order request and program. It then pushes the title, price, photos and car id into the
 * hosting CarShowActivity when the host is one. All state comes from the arguments bundle built by
 * the companion's create functions, plus the share link read from the loaded list's meta. Booking
 * goes through book(), which chooses instant booking or a matchable order. From the search, the
 * header button can instead set a result on the activity and finish it.
 */
package com.syvafen.android.presentation.car.show

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.order.OrderActivity
import com.syvafen.android.data.model.car.CarPhotos
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.data.model.order.Program
import com.syvafen.android.data.repository.CarRepository
import com.syvafen.android.presentation.common.SectionFragment
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.InfoBannerItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.model.SlideShowItem
import com.raltatia.cobalt.presentation.view.ComponentView
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.google.android.gms.maps.model.LatLng

/**
 * A car's page as a driver sees it (GET cars/{id} for the searched place and dates, or the car of
 * a rental): the server's sections (price for the dates, rating, place, owner) and its booking
 * button. From the search, the header's pick button picks or unpicks the car for a request to
 * several owners, or books an instant-bookable car; elsewhere the page's own button books it
 * (instant booking) or sends the request (an order of this one car).
 */
class CarShowFragment : SectionFragment() {

    /**
     * Null when the host is another activity or the fragment is detached, so every call made
     * through it is skipped rather than failing.
     */
    private val carShowActivity: CarShowActivity?
        get() = activity as? CarShowActivity

    /**
     * Set from the loaded list's "share_url" meta. The share action can show only while it is
     * non-null.
     */
    private var shareUrl: String? = null
    /**
     * Set through showShareButtonIfShareUrlNotNull and combined with shareUrl in
     * onPrepareOptionsMenu.
     */
    private var shareVisible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called, and the
        // share action would never appear.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound as soon as the view exists, before any load, because the button's visibility,
        // label and icon come only from the arguments.
        bindPickButton()
    }

    override suspend fun getGenericSectionList(): SectionList? {
        val args = requireArguments()
        val repository = CarRepository(requireContext())
        // A rental id takes priority. Bundles from createFromRentalShow carry RENTAL_ID and no
        // CAR_ID, so the car can only be fetched through the rental.
        return if (args.containsKey(RENTAL_ID)) {
            repository.getCarFromRental(args.getLong(RENTAL_ID), args.getBoolean(REBOOK))
        } else {
            // getCarId gives -1 when no id was passed. The order request and program are null
            // unless the bundle came from createFromPick.
            repository.getCar(getCarId(args), getOrderRequest(args), getProgram(args))
        }
    }

    override fun onLoadingSuccess(sectionList: SectionList, animate: Boolean) {
        super.onLoadingSuccess(sectionList, animate)
        val args = requireArguments()
        // Missing meta is treated as empty, so each lookup below simply yields null.
        val meta = sectionList.meta.orEmpty()
        // A missing or non-numeric "car_id" skips this block. Otherwise the id is written into the
        // arguments only when none was passed, as for a rental, so that book() and the pick button
        // can read it later.
        meta["car_id"]?.toLongOrNull()?.let { carId ->
            if (getCarId(args) == -1L) args.putLong(CAR_ID, carId)
            carShowActivity?.bindCarId(carId)
        }
        // Overwritten on every load, so a reload without a link hides the share action again once
        // the menu is invalidated.
        shareUrl = meta["share_url"]
        // Makes onPrepareOptionsMenu run again with the new shareUrl.
        requireActivity().invalidateOptionsMenu()

        // Flattens every section's items, so the price banner and the slide show are found
        // whichever section holds them.
        val items = sectionList.sections.orEmpty().flatMap { it.items.orEmpty() }
        carShowActivity?.apply {
            sectionList.title?.let { bindTitle(it) }
            // A price passed by the caller wins. Otherwise the title of the first InfoBannerItem
            // whose identifier is "price" is used.
            val price = args.getString(PRICE)
                ?: items.filterIsInstance<InfoBannerItem>().firstOrNull { it.identifier == "price" }?.title
            // With neither source, bindPrice is not called, and the header keeps whatever it
            // showed before.
            price?.let { bindPrice(it) }
            // The server's slide show photos win. Otherwise the caller's CarPhotos are mapped to
            // thumbnail and large thumbnail URLs. The result is null when both are absent.
            val photos = items.filterIsInstance<SlideShowItem>().firstOrNull()?.photos
                ?: getPhotos(args)?.map { SlideShowItem.Photo(it.thumbUrl, it.thumbLargeUrl) }
            bindPhotos(photos)
            // The app bar appears only after a successful load, once the title, price and photos
            // have been bound.
            showAppBarLayout()
        }
    }

    override fun onComponentViewBound(item: ComponentItem, view: ComponentView<out ComponentItem>) {
        super.onComponentViewBound(item, view)
        // The page's booking button books or requests this car in the app.
        if (item is ButtonItem && item.identifier == BOOK_BUTTON && view is View) {
            // setOnClickListener replaces any listener set earlier on this view, so a tap runs
            // only book().
            view.setOnClickListener { book() }
        }
    }

    /** The page's footer section shows at the bottom of CarShowActivity's screen, under the photos' bar. */
    override fun findStickyFooterView(view: View): SectionLayout? =
        carShowActivity?.getStickyFooter() ?: super.findStickyFooterView(view)

    /**
     * Errors are handed to the hosting activity, which owns the error UI. Outside CarShowActivity
     * they are ignored.
     */
    override fun onError() {
        carShowActivity?.onError()
    }

    /**
     * A reload is also handed to the hosting activity, and ignored outside CarShowActivity.
     */
    override fun onReload() {
        carShowActivity?.onReload()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_car_show, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Evaluated each time the menu is invalidated. The action shows only when the flag is on
        // and a link has been loaded.
        menu.findItem(R.id.action_share)?.isVisible = shareVisible && shareUrl != null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            // With no link, the tap is still consumed, so it does not reach the base class.
            val url = shareUrl ?: return true
            // The chooser offers every app that accepts plain text and sends it the link, with no
            // chooser title.
            startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url),
                    null
                )
            )
            return true
        }
        // Every other item gets the default handling.
        return super.onOptionsItemSelected(item)
    }

    /** The share action shows on the expanded header only, and only when the page has a link. */
    fun showShareButtonIfShareUrlNotNull(show: Boolean) {
        shareVisible = show
        // Rebuilds the menu so onPrepareOptionsMenu applies the new flag. The null-safe activity
        // lets this be called while the fragment is detached.
        activity?.invalidateOptionsMenu()
    }

    /**
     * From the search's results the header's button picks the car: its label and icon come from
     * the search (pick, unpick, instant booking).
     */
    private fun bindPickButton() {
        val args = requireArguments()
        // Without a CarShowActivity host there is no button to bind.
        val button = carShowActivity?.getCarPickButton() ?: return
        // Only createFromPick puts PICK_TEXT, so the button is hidden when the page is opened from
        // a rental, a match or a summary.
        if (!args.containsKey(PICK_TEXT)) {
            button.isVisible = false
            return
        }
        button.isVisible = true
        // PICK_TEXT and PICK_ICON hold resource ids. An icon of 0 shows no start drawable.
        button.setText(args.getInt(PICK_TEXT))
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(args.getInt(PICK_ICON), 0, 0, 0)
        button.setOnClickListener {
            // An instant-bookable car is booked straight from the header instead of going back to
            // the search.
            if (args.getBoolean(IS_INSTANT)) {
                book()
            } else {
                // The search reads the car id back and picks (result 2) or unpicks the car.
                val picked = !args.getBoolean(IS_PICKED)
                // The result toggles the picked state. A car that was not picked returns
                // RESULT_PICKED (2), and one already picked returns RESULT_OK (-1). Both carry the
                // car id, which is -1 if it is unknown.
                requireActivity().setResult(
                    if (picked) RESULT_PICKED else Activity.RESULT_OK,
                    Intent().putExtras(bundleOf(CAR_ID to getCarId(args)))
                )
                // Finishing hands the result straight back to the search.
                requireActivity().finish()
            }
        }
    }

    private fun book() {
        val args = requireArguments()
        val carId = getCarId(args)
        // -1 means no id came from the arguments or from the loaded meta, so there is nothing to
        // book.
        if (carId == -1L) return
        // An empty OrderRequest is used when none was passed, as for rental, match and summary
        // opens.
        val orderRequest = getOrderRequest(args) ?: OrderRequest()
        // The loaded list's "instant_bookable" meta overrides the argument. toBoolean is true only
        // for "true" in any case, so any other value sends a request. With no list or no meta,
        // IS_INSTANT decides, and it defaults to false.
        val instant = getSectionList()?.meta?.get("instant_bookable")?.toBoolean() ?: args.getBoolean(IS_INSTANT)
        val intent = if (instant) {
            // Instant booking passes the single car id and the rebook flag.
            OrderActivity.createOrderInstantBooking(
                requireContext(), orderRequest, getOrderId(args), carId, args.getBoolean(REBOOK)
            )
        } else {
            // Otherwise an order request for this one car is sent. The two false flags are passed
            // as they stand.
            OrderActivity.createOrderMatchable(
                requireContext(), orderRequest, getOrderId(args), listOf(carId), false, false
            )
        }
        // The event path tells instant bookings apart from requests.
        carShowActivity?.sendAnalyticsCarShowEvent(if (instant) "/car/show/instant_booking" else "/car/show/request")
        startActivity(intent)
    }

    companion object {
        private const val CAR_ID = "CarShowFragment.CAR_ID"
        private const val RENTAL_ID = "CarShowFragment.RENTAL_ID"
        private const val REBOOK = "CarShowFragment.REBOOK"
        private const val MATCH_ID = "CarShowFragment.MATCH_ID"
        private const val ORDER_ID = "CarShowFragment.ORDER_ID"
        private const val INTENT_SOURCE = "CarShowFragment.INTENT_SOURCE"
        private const val IS_PICKED = "CarShowFragment.IS_PICKED"
        private const val IS_INSTANT = "CarShowFragment.IS_INSTANT"
        private const val PICK_TEXT = "CarShowFragment.PICK_TEXT"
        private const val PICK_ICON = "CarShowFragment.PICK_ICON"
        private const val PRICE = "CarShowFragment.PRICE"
        private const val PRICE_DETAILS = "CarShowFragment.PRICE_DETAILS"
        private const val LOCATION = "CarShowFragment.LOCATION"
        private const val PHOTOS = "CarShowFragment.PHOTOS"
        private const val ORDER_REQUEST = "CarShowFragment.ORDER_REQUEST"
        private const val PROGRAM = "CarShowFragment.PROGRAM"

        /**
         * The identifier of the server's ButtonItem that onComponentViewBound wires to book().
         */
        private const val BOOK_BUTTON = "book"

        /** The search's result code for a car picked on its page. */
        const val RESULT_PICKED = 2

        /**
         * INTENT_SOURCE values, read back through getIntentSource. Pick opens and summary opens
         * both use SOURCE_ORDER.
         */
        private const val SOURCE_RENTAL = 1
        private const val SOURCE_ORDER = 2
        private const val SOURCE_MATCH = 3

        /**
         * -1 stands for "no car id". book() checks for it, and onLoadingSuccess fills it in.
         */
        fun getCarId(bundle: Bundle): Long = bundle.getLong(CAR_ID, -1L)

        /**
         * Returns null rather than 0 when the key is absent, because getLong alone cannot tell a
         * missing key from 0.
         */
        fun getOrderId(bundle: Bundle): Long? = if (bundle.containsKey(ORDER_ID)) bundle.getLong(ORDER_ID) else null

        fun getIntentSource(bundle: Bundle): Int? = if (bundle.containsKey(INTENT_SOURCE)) bundle.getInt(INTENT_SOURCE) else null

        /**
         * These read through Bundle's untyped getters, and the suppression covers their
         * deprecation.
         */
        @Suppress("DEPRECATION")
        private fun getOrderRequest(bundle: Bundle): OrderRequest? = bundle.getParcelable(ORDER_REQUEST)

        @Suppress("DEPRECATION")
        private fun getProgram(bundle: Bundle): Program? = bundle.getSerializable(PROGRAM) as? Program

        /**
         * createFromPick stores the photos as an ArrayList, so this typed read finds them.
         */
        @Suppress("DEPRECATION")
        private fun getPhotos(bundle: Bundle): List<CarPhotos>? = bundle.getParcelableArrayList(PHOTOS)

        /** The car of a rental (rentals/{id}/car); rebook asks for it to be booked again. */
        fun createFromRentalShow(rentalId: Long, rebook: Boolean = false): Bundle =
            bundleOf(RENTAL_ID to rentalId, REBOOK to rebook, INTENT_SOURCE to SOURCE_RENTAL)

        /**
         * A rebook with a known car id. The car is loaded through getCar rather than through the
         * rental.
         */
        fun createFromRentalShowForRebook(carId: Long): Bundle =
            bundleOf(CAR_ID to carId, REBOOK to true, INTENT_SOURCE to SOURCE_RENTAL)

        /**
         * Opens the car by id from a match, with source SOURCE_MATCH.
         */
        fun createFromMatchShowDriver(carId: Long, matchId: Long): Bundle =
            bundleOf(CAR_ID to carId, MATCH_ID to matchId, INTENT_SOURCE to SOURCE_MATCH)

        /**
         * From the search: the only bundle with pick state, pick label and icon, photos, order
         * request and program. Only these opens show the header button and load the car with the
         * search's context.
         */
        fun createFromPick(
            carId: Long,
            orderId: Long,
            isPicked: Boolean,
            isInstant: Boolean,
            pickText: Int,
            pickIcon: Int,
            price: String?,
            priceDetails: String?,
            location: LatLng?,
            photos: List<CarPhotos>?,
            orderRequest: OrderRequest,
            program: Program?,
        ): Bundle = bundleOf(
            CAR_ID to carId,
            ORDER_ID to orderId,
            IS_PICKED to isPicked,
            IS_INSTANT to isInstant,
            PICK_TEXT to pickText,
            PICK_ICON to pickIcon,
            PRICE to price,
            PRICE_DETAILS to priceDetails,
            LOCATION to location,
            PHOTOS to photos?.let { ArrayList(it) },
            ORDER_REQUEST to orderRequest,
            PROGRAM to program,
            INTENT_SOURCE to SOURCE_ORDER,
        )

        /**
         * From an order summary: a car id and a caller price that overrides the server's price
         * banner. There is no pick button and no order request.
         */
        fun createFromSummary(carId: Long, price: String?, priceDetails: String?, location: LatLng?): Bundle =
            bundleOf(
                CAR_ID to carId,
                PRICE to price,
                PRICE_DETAILS to priceDetails,
                LOCATION to location,
                INTENT_SOURCE to SOURCE_ORDER,
            )
    }
}
