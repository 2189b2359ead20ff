/*
 * A screen listing the owner's cars, where each card shows the state of that car's lock/unlock
 * token and a search box filters the cards by plate number. When a car list arrives, the fragment
 * works out which cars need a new token, marks them in carTokenStates and starts up to TD_MAX
 * coroutines that pull car ids from a shared channel. Each download writes its outcome back to
 * carTokenStates, advances the footer progress and rebinds that car's card. Reloading or
 * destroying the view first cancels all children of tokenDownloadSupervisorJob, so at most one
 * download batch runs at a time.
 */
package com.syvafen.android.presentation.owner.lock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.car.CarKeyItem
import com.syvafen.android.data.model.car.CarTokenSectionList
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.domain.common.BaseComponentViewFactory
import com.syvafen.android.fragment.dialog.MaterialDialogFragment
import com.syvafen.android.presentation.common.DeterminateLoadingBasicView
import com.syvafen.android.presentation.common.SectionFragment
import com.syvafen.android.utils.DRDispatchers
import com.syvafen.android.utils.NetworkUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.CarSummaryItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.view.ComponentView
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

class OwnerLockUnlockFragment : SectionFragment() {

    override fun getViewFactory(): BaseComponentViewFactory {
        return object : BaseComponentViewFactory(requireContext()) {

            override fun inflate(
                inflater: LayoutInflater,
                @LayoutRes layoutId: Int,
                parent: ViewGroup?
            ): View {
                // Swaps the plain car summary layout for the stateful one, so onViewBound receives
                // a StateCarSummaryView for car cards.
                val overrideLayoutId =
                    if (layoutId == R.layout.layout_car_summary) R.layout.layout_car_summary_state else layoutId
                return super.inflate(
                    inflater,
                    overrideLayoutId,
                    parent
                )
            }

            override fun onViewBound(item: ComponentItem, view: ComponentView<out ComponentItem>) {
                super.onViewBound(item, view)
                // A car with no entry in carTokenStates falls into the else branch and is drawn as
                // SUCCESS.
                if (view is StateCarSummaryView) {
                    val carSummaryItem = item as CarSummaryItem
                    // Throws if a bound car summary has no carId.
                    val carId = carSummaryItem.carId!!
                    view.state =
                        when (carTokenStates[carId]) {
                            CarTokenState.PENDING -> StateCarSummaryView.State.PENDING
                            CarTokenState.ERROR -> StateCarSummaryView.State.ERROR
                            else -> StateCarSummaryView.State.SUCCESS
                        }
                    // The token is read from storage at click time. Without one, the alert's retry
                    // button reloads the list through onActivityResult.
                    view.setOnClickListener {
                        repository.getStoredCarToken(carId.toLong())?.let {
                            LockUnlockBottomSheet.create(CarKeyItem(carId.toLong(), carSummaryItem.title, carSummaryItem.subtitle,
                                carSummaryItem.photoUrl, carSummaryItem.plateNumber), it)
                                .show(childFragmentManager, null)
                        } ?: showInternetMissingAlert()
                    }
                }
            }
        }
    }

    private val loaderFooterView: SectionLayout by bind(R.id.keys_loader_footer)
    private val determinateLoadingView: DeterminateLoadingBasicView by bind(R.id.keys_loader)
    private val loaderRetryButton: View by bind(R.id.keys_loader_retry)
    private val toolbar: Toolbar by bind(R.id.toolbar)

    /**
     * Workers are launched as children of this job, so cancelChildren stops a whole batch while
     * the job stays usable for the next one.
     */
    private val tokenDownloadSupervisorJob = SupervisorJob()
    /**
     * Replaced on every successful load and read by the filter, so searches never narrow an
     * already filtered list.
     */
    private var items = ArrayList<CarSummaryItem>()
    /**
     * Written by IO workers and read on the main thread during binding, hence a concurrent map
     * keyed by carId string.
     */
    private val carTokenStates = ConcurrentHashMap<String, CarTokenState>()
    private val filter: Filter = object : Filter() {
        // A blank query returns the whole snapshot. Otherwise plates are matched by
        // case-insensitive prefix, so "ab" matches "AB-123" but not "XAB", and cars with no plate
        // are dropped.
        override fun performFiltering(charSequence: CharSequence?): FilterResults =
            if (charSequence == null || charSequence.isBlank()) {
                FilterResults().apply { values = items }
            } else {
                val filteredList = items.filter { item ->
                    item.plateNumber?.startsWith(charSequence, true) ?: false
                }
                FilterResults().apply { values = ArrayList(filteredList) }
            }

        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
            // The adapter is cleared before refilling, so a null result leaves the list empty.
            componentRecyclerAdapter.clear()
            if (filterResults?.values != null) {
                componentRecyclerAdapter.addItems(filterResults.values as ArrayList<CarSummaryItem>)
            }
        }
    }
    lateinit var repository: OwnerCarsRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Created here so it exists before getSectionListFlow and the click handlers use it.
        repository = OwnerCarsRepository(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_section_list_car_keys, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
        super.onViewCreated(view, savedInstanceState)
        // No animator, so the frequent per-card notifyItemChanged calls during downloads redraw
        // without change animations.
        recyclerView.itemAnimator = null
        // Retry reloads the list non-silently, which also recomputes which tokens to download.
        loaderRetryButton.setOnClickListener {
            loadGenericSectionListSilently(false)
        }
    }

    private fun setupToolbar() {
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(toolbar)
        supportActionBar.setDisplayHomeAsUpEnabled(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a positive result from the internet alert triggers a reload. Other codes and
        // cancelled dialogs are ignored.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            INTERNET_REQUEST_CODE -> {
                loadGenericSectionListSilently(false)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_car_keys, menu)
        // Filtering runs both on submit and on every keystroke.
        val searchView = menu.findItem(R.id.menu_car_search)?.actionView as SearchView?
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query == null) return true
                filter.filter(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText == null) return true
                filter.filter(newText)
                return true
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        // Cancels downloads before the view goes away, since workers update views and the adapter
        // on completion.
        stopCarTokenUpdate()
        super.onDestroyView()
    }

    override fun onError() {}

    override fun onReload() {}

    override fun loadGenericSectionList() {
        // Any reload cancels the running batch before the new list is fetched.
        stopCarTokenUpdate()
        super.loadGenericSectionList()
    }

    override fun loadGenericSectionListSilently(silent: Boolean) {
        stopCarTokenUpdate()
        super.loadGenericSectionListSilently(silent)
    }

    override fun getSectionListFlow(): Flow<SectionList> = repository.getCars()

    override fun onLoadingSuccess(sectionList: SectionList, silent: Boolean) {
        super.onLoadingSuccess(sectionList, silent)
        // For any other list type, token work is skipped and the search filter is not attached.
        val carListSection = sectionList as? CarTokenSectionList ?: return
        // Snapshot of the full, unfiltered car list; the search filter is taken from it.
        items = ArrayList(
            componentRecyclerAdapter.items.filterIsInstance(CarSummaryItem::class.java)
        )
        // Offline, no token work starts, and cars without a state entry show SUCCESS.
        if (NetworkUtils.isInternetAvailable(requireContext())) {
            // The set returned by this block is handed to startCarTokenUpdate.
            execute(this, {
                val carIds = carListSection.flatCarSummaryItemsFromSections().mapNotNull(CarSummaryItem::carId).toSet()
                // Keys are turned into strings to compare with the carIds taken from the list.
                val storedCarTokens = repository.getStoredCarIdToTokensMap().mapKeys { it.key.toString() }
                // Cleanup of missing cars
                (storedCarTokens.keys - carIds).forEach { repository.deleteCarToken(it.toLong()) }
                // Only stored tokens that are not expired count as valid.
                val validCarTokens = storedCarTokens.filter { it.value.isExpired() == false }.map { it.key }
                val expiredCarTokens = carListSection.expiredTokenCarIds.orEmpty()
                // The result is cars lacking a valid stored token plus those the server reports
                // expired. With cars {1,2,3}, valid {1,2} and expired {2}, it is {2,3}, so car 2
                // starts as SUCCESS but is still refreshed.
                initCarTokenStates(carIds, validCarTokens)
                (carIds - validCarTokens).union(expiredCarTokens)
            }, ::startCarTokenUpdate)
        }
        // Attached after the snapshot so that searches see the freshly loaded cars.
        componentRecyclerAdapter.filter = filter
    }

    private fun initCarTokenStates(carIds: Collection<String>, validCarTokens: Collection<String>) {
        // Entries for cars no longer in the list are left in the map and still count in
        // updateProgress's error check.
        carIds.forEach { carId ->
            carTokenStates[carId] =
                if (validCarTokens.contains(carId)) CarTokenState.SUCCESS else CarTokenState.PENDING
        }
    }

    internal fun startCarTokenUpdate(carIds: Set<String>) {
        Timber.i("startCarTokenUpdate ${carIds.size}")
        // An empty set leaves the footer and cards untouched.
        if (carIds.isNotEmpty()) {
            determinateLoadingView.visibility = View.VISIBLE
            determinateLoadingView.reset()
            // Rebinds every card so the PENDING states just set become visible.
            componentRecyclerAdapter.notifyDataSetChanged()
            // left equals total, so the bar starts at 0.
            updateProgress(carIds.size, carIds.size)
            updateCarTokens(carIds)
        }
    }

    /**
     * With left 3 and total 10, the bar shows 7 of 10. At left 0, success means no car in the
     * whole map is in ERROR.
     */
    internal fun updateProgress(left: Int, total: Int) {
        Timber.v("updateProgress $left/$total")
        loaderFooterView.visibility = View.VISIBLE
        if (left == 0) {
            val isSuccess = carTokenStates.values.none { it == CarTokenState.ERROR }
            if (isSuccess) {
                // The plural is chosen by the number of items currently in the adapter.
                val title = resources.getQuantityString(R.plurals.car_index_owner_lock_progress_completed_title, componentRecyclerAdapter.itemCount)
                determinateLoadingView.setCompletedResId(
                    R.drawable.ic_cobalt_check_circle_filled,
                    R.color.icon_success
                )
                // On success the footer hides itself after five seconds, and retry is not offered.
                loaderFooterView.hideWithDelay(5000L)
                determinateLoadingView.setText(title)
                loaderRetryButton.visibility = View.GONE
            } else {
                determinateLoadingView.setCompletedResId(
                    R.drawable.ic_cobalt_warning_circle_filled,
                    R.color.icon_error
                )
                determinateLoadingView.setText(R.string.car_index_owner_lock_progress_error_title)
                // On any error the footer stays, and retry reloads and re-downloads the missing
                // tokens.
                loaderRetryButton.visibility = View.VISIBLE
            }
            determinateLoadingView.setCompleted()
        } else {
            loaderRetryButton.visibility = View.GONE
            val title = determinateLoadingView.resources.getQuantityString(R.plurals.car_index_owner_lock_progress_title, left, left)
            determinateLoadingView.setText(title)
            determinateLoadingView.setProgressMax(total)
            determinateLoadingView.setProgress(total - left)
            determinateLoadingView.visibility = View.VISIBLE
        }
    }

    internal fun showInternetMissingAlert() {
        val alertFragment: MaterialDialogFragment = MaterialDialogFragment.create(
            R.string.car_index_owner_lock_internet_error_alert_title,
            getString(R.string.car_index_owner_lock_internet_error_alert_body),
            getString(R.string.car_index_owner_lock_internet_error_alert_retry),
            getString(R.string.car_index_owner_lock_update_needed_alert_close),
            null
        )
        // Targeting this fragment with INTERNET_REQUEST_CODE routes the dialog's result to
        // onActivityResult.
        alertFragment.setTargetFragment(this, INTERNET_REQUEST_CODE)
        alertFragment.show(parentFragmentManager, null)
    }

    private fun stopCarTokenUpdate() {
        Timber.d("stopCarTokenUpdate")
        tokenDownloadSupervisorJob.cancelChildren()
    }

    private fun updateCarTokens(carIds: Set<String>) {
        Timber.i("Update Car Tokens (${carIds.size})")
        // Cancels any previous batch so two batches never share the progress footer.
        stopCarTokenUpdate()
        val total = carIds.size
        val left = AtomicInteger(total)

        // Capacity equals the number of ids, so every trySend succeeds without suspending.
        val carIdsChannel = Channel<String>(total)
        carIds.forEach {
            carIdsChannel.trySend(it)
        }

        // Each worker drains the channel with tryReceive and ends when it is empty. Nothing else
        // sends, so an empty channel means all ids are taken. With fewer ids than TD_MAX, the
        // extra workers exit at once.
        repeat(TD_MAX) {
            lifecycleScope.launch(DRDispatchers.IO + tokenDownloadSupervisorJob) {
                while (true) {
                    val carId = carIdsChannel.tryReceive().getOrNull() ?: return@launch
                    try {
                        // Removing the old token first means a failed download leaves no stored
                        // token, and a click then shows the internet alert.
                        repository.deleteCarToken(carId.toLong())
                        fetchCarTokenForCar(carId)
                        carTokenStates[carId] = CarTokenState.SUCCESS
                    } catch (e: Throwable) {
                        carTokenStates[carId] = CarTokenState.ERROR
                        Timber.e(e, "Car Token Download error for $carId")
                    } finally {
                        // Progress and card updates touch views, so they run on the main thread
                        // after every attempt, success or failure. The counter reaches 0 once,
                        // after the last id.
                        withContext(Dispatchers.Main) {
                            updateProgress(left.decrementAndGet(), total)
                            // The position is looked up by carId because filtering may have
                            // changed the adapter. A filtered-out car gives -1 and is skipped.
                            val pos = componentRecyclerAdapter.items.indexOfFirst { (it as? CarSummaryItem)?.carId == carId }
                            if (pos >= 0) componentRecyclerAdapter.notifyItemChanged(pos)
                        }
                    }
                }
            }
        }
    }

    /**
     * A null list, null sections or null items all yield an empty list.
     */
    private fun CarTokenSectionList?.flatCarSummaryItemsFromSections(): List<CarSummaryItem> =
        this?.sections?.flatMap {
            it.items.orEmpty()
        }?.filterIsInstance(CarSummaryItem::class.java).orEmpty()

    /**
     * Starts a server task, then polls it until the status stops being "processing". "completed"
     * stores the token, "failed" throws so the worker marks ERROR, and any other status returns
     * normally, so the worker marks SUCCESS without storing anything.
     */
    internal suspend fun fetchCarTokenForCar(carId: String) {
        Timber.v( "fetchCarTokenForCar $carId")
        var i = 0
        val carTokenTask = repository.createCarToken(carId.toLong())
        val taskId = carTokenTask.tokenId
        var carToken = repository.getCarToken(carId.toLong(), taskId)
        Timber.v("> $carToken")
        while (carToken.status == "processing") {
            carToken = repository.getCarToken(carId.toLong(), taskId)
            Timber.v("> $carToken ($i)")
            delay(getDelayDuration(i++))
        }
        when (carToken.status) {
            "completed" -> repository.storeCarToken(carId.toLong(), carToken)
            "failed" -> throw Exception("Can't fetch Car Token")
            else -> {
            }
        }
    }

    /**
     * The first five waits are one second each, and later ones five seconds. A task still
     * processing after seven polls has waited 5×1 + 2×5 = 15 seconds.
     */
    private fun getDelayDuration(i: Int): Long = if (i < 5) 1000L else 5000L

    /**
     * PENDING while waiting for a download, SUCCESS when a valid token exists or was fetched,
     * ERROR when the fetch threw.
     */
    enum class CarTokenState {
        PENDING, SUCCESS, ERROR
    }

    companion object {
        /**
         * Request code matched in onActivityResult to the internet alert's retry.
         */
        private const val INTERNET_REQUEST_CODE = 0
        private const val TD_MAX = 10 // Max number of concurrent token downloads
    }
}
