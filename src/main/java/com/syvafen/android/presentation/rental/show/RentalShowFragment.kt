/*
 * Shows one rental as a generic section list, which the base fragment loads from RentalRepository
 * using the id that create put into the arguments. onCreate builds the repository, the analytics
 * callbacks and a view factory that customizes map and basic item views, so all of it must run
 * before the base class asks for the factory. A map item flagged not_up_to_date schedules a reload
 * five seconds later on the main thread, up to five times, after which the map shows a no-location
 * error. Coming back after a pause reloads the list silently.
 */
package com.syvafen.android.presentation.rental.show

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View

import com.syvafen.android.data.model.common.GenericSectionList
import com.syvafen.android.data.model.common.items.BasicItem
import com.syvafen.android.data.model.common.items.MapItem
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.presentation.common.AddressView
import com.syvafen.android.presentation.common.BasicItemView
import com.syvafen.android.presentation.common.MapView
import com.syvafen.android.presentation.common.generic.GenericSectionFragment
import com.syvafen.android.presentation.common.generic.GenericViewFactory
import com.syvafen.android.presentation.search.OpenInfoDialog
import com.syvafen.android.presentation.search.OpenInfoFragment
import com.syvafen.android.util.AnalyticsUtils

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Deferred

class RentalShowFragment : GenericSectionFragment() {

    /**
     * Assigned in onCreate; getViewFactory throws if called before that.
     */
    lateinit private var genericViewFactory: GenericViewFactory

    private lateinit var rentalRepository: RentalRepository
    /**
     * Null only when the fragment has no arguments, and getGenericSectionList then throws on the
     * !! unwrap.
     */
    internal var rentalId: Long? = null
    /**
     * Set in onPause, so the first onResume does not reload and every later resume does.
     */
    private var isResumedAfterPause = false
    /**
     * Counts map retries across every map view build for this fragment instance.
     */
    internal var mapLoadingRetryCount: Int = 0

    private val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * Reuses the base class's normal load, so a scheduled refresh rebuilds every section, map
     * included.
     */
    private val refreshJob = Runnable { loadGenericSectionList() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext()

        rentalRepository = RentalRepository(context)

        rentalId = arguments?.getLong(RENTAL_ID)

        // Map clicks and address clicks both report the same map path.
        val mapViewAnalyticsCallback = object : MapView.AnalyticsCallback {
            override fun onMapClick() {
                AnalyticsUtils.sendViewWithObjectId("/rental/show/map", rentalId)
            }
        }

        val addressAnalyticsCallback = object : AddressView.AnalyticsCallback {
            override fun onClick() {
                AnalyticsUtils.sendViewWithObjectId("/rental/show/map", rentalId)
            }
        }

        val basicViewAnalyticsCallback = object : BasicItemView.AnalyticsCallback {
            override fun onClick(basicItem: BasicItem) {
                // Code and identifier are checked separately, so one item can send two events;
                // values not listed send nothing.
                when (basicItem.code) {
                    "punctuality" -> AnalyticsUtils.sendViewWithObjectId("/rental/show/golden_rules/punctuality", rentalId)
                    "fuel" -> AnalyticsUtils.sendViewWithObjectId("/rental/show/golden_rules/fuel", rentalId)
                    "cleanliness" -> AnalyticsUtils.sendViewWithObjectId("/rental/show/golden_rules/cleanliness", rentalId)
                    "accessories" -> AnalyticsUtils.sendViewWithObjectId("/rental/show/golden_rules/accessories", rentalId)
                }

                when (basicItem.identifier) {
                    "customer_support" -> AnalyticsUtils.sendViewWithObjectId("/rental/show/contact/syvafen", rentalId)
                    "logbook" -> AnalyticsUtils.sendViewWithObjectId("/rental/show/logbook", rentalId)
                    "price_details" -> AnalyticsUtils.sendViewWithObjectId("/rental/show/price_details", rentalId)
                }
            }

            override fun onAlertNegativeClick(basicItem: BasicItem) {
                AnalyticsUtils.sendViewWithObjectId(when (basicItem.code) {
                    "fuel" -> "/rental/show/golden_rules/fuel/fees"
                    else -> null
                }, rentalId)
            }

            // A positive alert click sends no analytics event.
            override fun onAlertPositiveClick(basicItem: BasicItem) {
            }
        }

        val openAnalyticsCallback = object : OpenInfoFragment.AnalyticsCallback {
            override fun onOpenOverview() {
                AnalyticsUtils.sendViewWithObjectId("/rental/show/open_popin/overview", rentalId)
            }

            override fun onOpenAccess() {
                AnalyticsUtils.sendViewWithObjectId("/rental/show/open_popin/access", rentalId)
            }

            override fun onOpenReturn() {
                AnalyticsUtils.sendViewWithObjectId("/rental/show/open_popin/return", rentalId)
            }
        }

        genericViewFactory = object : GenericViewFactory(
                requireActivity(),
                basicViewAnalyticsCallback,
                analyticsMapViewCallback = mapViewAnalyticsCallback,
                analyticsAddressViewCallback = addressAnalyticsCallback,
                lifecycleRegistry = lifecycle
        ) {

            // Retries loading an outdated map location a few times before showing the location error
            override fun buildView(mapItem: MapItem): MapView {
                val mapView = super.buildView(mapItem)
                if (mapItem.error?.code == "not_up_to_date") {
                    // Post-increment compares the old count: builds with counts 0 through 4
                    // request a refresh, so the sixth outdated build sees 5 and shows the error
                    // instead.
                    if (mapLoadingRetryCount++ < 5) {
                        requestRefresh()
                    } else {
                        mapView.onNoLocationError()
                    }
                }

                return mapView
            }

            override fun buildView(basicItem: BasicItem): BasicItemView {
                val basicItemView = super.buildView(basicItem)

                when (basicItem.identifier) {
                    "sticky_footer_info" -> {
                        basicItemView.showInfoIcon = true
                        // Text is centered only when the footer has neither a link nor an alert.
                        if (basicItem.url.isNullOrBlank() && basicItem.alert == null) {
                            basicItemView.textView.gravity = Gravity.CENTER
                        }
                    }

                    "open_info" -> basicItemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The tag lookup keeps repeated taps from stacking several
                            // OpenInfoDialog instances.
                            if (childFragmentManager.findFragmentByTag("OpenInfoDialog") == null) {
                                val openInfoDialog = OpenInfoDialog.create(false)
                                openInfoDialog.analyticsCallback = openAnalyticsCallback
                                openInfoDialog.show(childFragmentManager, "OpenInfoDialog")
                            }
                        }
                    })
                }

                return basicItemView
            }
        }
    }

    override fun getViewFactory(): GenericViewFactory = genericViewFactory

    internal fun requestRefresh() {
        // Removing first means repeated calls collapse into one pending reload, run 5000 ms after
        // the latest call.
        refreshHandler.removeCallbacks(refreshJob)
        refreshHandler.postDelayed(refreshJob, TimeUnit.SECONDS.toMillis(5))
    }

    override fun onDestroyView() {
        // Cancels a pending reload so it cannot run after the view is gone.
        refreshHandler.removeCallbacks(refreshJob)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        if (isResumedAfterPause) {
            loadGenericSectionListSilently()
        }
    }

    override fun onPause() {
        isResumedAfterPause = true
        super.onPause()
    }

    /**
     * Returns a Deferred that the base fragment awaits to obtain the sections.
     */
    override fun getGenericSectionList(): Deferred<GenericSectionList> = rentalRepository.getGenericRental(rentalId!!)

    override fun onReload() {
        // Do nothing
    }

    override fun onError() {
        // Do nothing
    }

    companion object {

        private const val RENTAL_ID = "RentalShowFragment.RENTAL_ID"

        /**
         * The id goes into the arguments bundle, which the system restores when it recreates the
         * fragment, so onCreate can read it again.
         */
        fun create(rentalId: Long): RentalShowFragment {
            val fragment = RentalShowFragment()
            val args = Bundle()
            args.putLong(RENTAL_ID, rentalId)
            fragment.arguments = args
            return fragment
        }
    }
}
