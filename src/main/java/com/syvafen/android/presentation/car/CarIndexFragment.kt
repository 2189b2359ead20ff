/*
 * Shows the owner's cars in a paged list inherited from GenericIndexRecyclerFragment, with a
 * header and two filter chips, one for status and one for groups. load(page, perPage) queries the
 * dashboard repository with the current status value and checked groups, and caches each response
 * in carIndex, where the chip helpers find the filter definitions. Each chip opens a bottom sheet
 * targeted at this fragment. Its result comes back through onActivityResult, which updates the
 * filter state and the chip text, then reloads. Car groups are fetched separately on every resume
 * and load; they control the groups chip and feed the groups sheet.
 */
package com.syvafen.android.presentation.car

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.car.AutoDisplay
import com.syvafen.android.data.model.car.CarGroupList
import com.syvafen.android.data.model.car.OwnerRecommendations
import com.syvafen.android.data.model.filter.Filter
import com.syvafen.android.data.model.filter.FilterValue
import com.syvafen.android.data.model.generic.GenericItem
import com.syvafen.android.data.model.generic.GenericResponse
import com.syvafen.android.data.repository.CarDashboardRepository
import com.syvafen.android.data.repository.CarGroupsRepository
import com.syvafen.android.fragment.GenericIndexRecyclerFragment
import com.syvafen.android.fragment.WebViewFragment
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.car.search.CarsSearchActivity
import com.syvafen.android.presentation.car.seasontiers.introduction.SeasonTiersIntroductionActivity
import com.syvafen.android.presentation.car.view.CarIndexHeader
import com.syvafen.android.presentation.owner.onboarding.OwnerLandingActivity
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.syvafen.android.utils.URLUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router
import com.raltatia.timber.Timber
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import rx.Single

class CarIndexFragment : GenericIndexRecyclerFragment(), MainActivity.MainFabInterface {

    /**
     * Created in onCreate from the context, so it exists before any load runs.
     */
    private lateinit var carDashboardRepository: CarDashboardRepository
    private lateinit var carGroupsRepository: CarGroupsRepository
    private val toolbar by bind<Toolbar>(R.id.toolbar)
    private val coordinatorLayout by bind<CoordinatorLayout>(R.id.coordinator_layout)
    private val chipGroups by bind<Chip>(R.id.chip_groups)
    private val chipStatus by bind<Chip>(R.id.chip_status)
    private val chipGroup by bind<ChipGroup>(R.id.chip_group)
    private lateinit var carIndexHeader: CarIndexHeader

    /**
     * Filled by loadCarGroups. handleGroupsFilter rewrites each group's checked flag to mirror
     * groupFilterState, and the list is handed to the groups sheet.
     */
    private var carGroups: CarGroupList? = null
    /**
     * Latest response, set by doOnSuccess in load(page, perPage). Chip text and the filter sheets
     * read its filters list, so they reflect the last response received.
     */
    private var carIndex: GenericResponse? = null
    /**
     * Its value is sent to getCarIndex and persisted under FILTER_STATE.
     */
    private var statusFilterState: FilterValue? = null
    /**
     * Sent to getCarIndex and persisted under GROUP_STATE. When it is null or has no groups, the
     * empty state shows the no-car placeholder instead of the empty-group text.
     */
    private var groupFilterState: CarGroupList? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        carDashboardRepository = CarDashboardRepository(context)
        carGroupsRepository = CarGroupsRepository(context)
        // Restored before the view exists, so the first load started in onViewCreated already
        // queries with the saved filters.
        statusFilterState = savedInstanceState?.getParcelableCompat(FILTER_STATE)
        groupFilterState = savedInstanceState?.getParcelableCompat(GROUP_STATE)
    }

    // Uses the typed getParcelable on API 33+, falling back to the untyped one if it fails
    private inline fun <reified T : Parcelable> Bundle.getParcelableCompat(key: String): T? =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelable(key, T::class.java)
            } else {
                @Suppress("DEPRECATION")
                getParcelable(key) as? T
            }
        } catch (e: Throwable) {
            // Any failure of the typed lookup is logged, and the untyped lookup is tried instead,
            // so the value is still read.
            Timber.e(e, "Error while trying to use new getParcelable method")
            @Suppress("DEPRECATION")
            getParcelable(key) as? T
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbarMenu()

        toolbar.setTitle(R.string.navigation_your_cars)

        // A restored response is bound directly without a network call; when none is present,
        // load() fetches from the start.
        carIndex = savedInstanceState?.getParcelableCompat(CAR_INDEX)

        // The header must exist and be attached before bindItems, because bindHeader and
        // bindRecommendation write into it.
        carIndexHeader = CarIndexHeader(requireActivity())
        adapter.setHeader(carIndexHeader)

        carIndex?.let { bindItems(it) } ?: load()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_car_index, container, false)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.sendView("/dashboard/car/index")
        // Refetched on each resume, so the groups chip and sheet follow changes made on other
        // screens.
        loadCarGroups()
    }

    override fun load() {
        super.load()
        // Refreshes the groups as well as the page load done by super.
        loadCarGroups()
    }

    private fun loadCarGroups() {
        execute(
            { carGroupsRepository.getCarGroups() },
            {
                carGroups = it
                // The chip is hidden when there are no groups, for example a list of zero entries.
                // updateGroupsChipText can hide it again later.
                chipGroups.visibility = if (carGroups?.carGroups.isNullOrEmpty()) View.GONE else View.VISIBLE
            })
    }

    private fun setupToolbarMenu() {
        // Clearing first keeps repeated setup from adding the menu entries twice.
        toolbar.menu?.clear()
        toolbar.inflateMenu(R.menu.fragment_car_index)
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_car_search -> {
                    startActivity(Intent(requireActivity(), CarsSearchActivity::class.java))
                    true
                }
                else -> false
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written here so onCreate can read both selections back after the fragment is recreated.
        outState.putParcelable(FILTER_STATE, statusFilterState)
        outState.putParcelable(GROUP_STATE, groupFilterState)
        super.onSaveInstanceState(outState)
    }

    /**
     * The header and recommendation are bound before super fills the adapter, and the empty check
     * runs after it, on the adapter's items.
     */
    override fun bindItems(carIndex: GenericResponse?) {
        bindHeader(carIndex)
        bindRecommendation(carIndex?.meta?.ownerRecommendations)
        // Every bind whose meta carries this value launches the introduction screen.
        carIndex?.meta?.autoDisplay?.let { autoDisplay -> handleAutoDisplay(autoDisplay) }

        super.bindItems(carIndex)
        if (adapter.items.isEmpty()) {
            errorView.apply {
                setDrawable(R.drawable.il_cobalt_character_in_jeep)
                hideAction()
                if (groupFilterState?.carGroups.isNullOrEmpty()) {
                    setText(R.string.dashboard_car_index_no_car_placeholder)
                } else {
                    setText(R.string.dashboard_car_index_group_empty)
                }
            }
            setEmptyStateVisible(true)
            mRecyclerView.isGone = true
        } else {
            setEmptyStateVisible(false)
            mRecyclerView.isVisible = true
        }
    }

    private fun bindHeader(carIndex: GenericResponse?) {
        // The header title appears only when pagination carries one; the chips are refreshed
        // either way.
        carIndex?.pagination?.header?.let { carIndexHeader.setTitle(it); adapter.setHeaderVisible(true) }
        updateFilterChips()
    }

    private fun updateFilterChips() {
        // The whole group is shown, but each helper may still hide its own chip.
        chipGroup.visibility = View.VISIBLE
        updateStatusChipText()
        chipStatus.setOnClickListener { onStatusFilterClick() }
        updateGroupsChipText()
        chipGroups.setOnClickListener { onGroupsFilterClick() }
    }

    private fun updateStatusChipText() {
        val statusFilter = getFilterByType(FILTER_STATUS, carIndex?.filters)
        // The status chip is hidden when the response has no filter identified as car_state.
        if (statusFilter == null) {
            chipStatus.visibility = View.GONE
            return
        }
        val selectedValues = statusFilter.values.orEmpty().filter { it.selected }
        // Exactly one selected value shows its label; none or several show the filter header. For
        // example, two selected values show the header.
        val statusChipText = if (selectedValues.isNotEmpty() && selectedValues.size <= 1) {
            selectedValues.first().label
        } else {
            statusFilter.header
        }

        chipStatus.isChecked = true
        chipStatus.text = statusChipText
    }

    private fun updateGroupsChipText() {
        val groupsFilter = getFilterByType(FILTER_GROUP, carIndex?.filters)
        // Which groups are checked comes from groupFilterState, while the header text and chip
        // visibility come from the response's car_groups filter.
        val groupFilter = groupFilterState?.carGroups ?: emptyList()
        val count = groupFilter.count { it.checked }
        chipGroups.isChecked = count >= 1
        if (!groupsFilter?.values.isNullOrEmpty()) {
            // One checked group shows its name; zero or three checked groups show the header.
            val groupsChipText = if (count == 1) {
                groupFilter.first { it.checked }.name
            } else {
                groupsFilter?.header
            }
            chipGroups.text = groupsChipText
        } else {
            // Hidden when the response offers no group values, even if loadCarGroups made the chip
            // visible.
            chipGroups.visibility = View.GONE
        }
    }

    private fun bindRecommendation(ownerRecommendations: OwnerRecommendations?) {
        // Only the first recommendation is shown in the header.
        val recommendation = ownerRecommendations?.items?.firstOrNull()

        if (recommendation != null) {
            adapter.setHeaderVisible(true)
            trackSeasonTiersRecommendationAppearance(recommendation.positiveAction!!.url!!)
            // The callback receives the tapped CTA url, and the click is tracked only for the
            // season tiers path.
            carIndexHeader.setRecommendation(recommendation) { ctaUrl -> trackSeasonTiersRecommendationClick(ctaUrl) }
        } else {
            carIndexHeader.hideRecommendation()
        }
    }

    private fun handleAutoDisplay(autoDisplay: AutoDisplay) {
        when (autoDisplay) {
            AutoDisplay.SEASON_TIERS_RECOMMENDATIONS_MODAL -> {
                startActivity(SeasonTiersIntroductionActivity.create(requireContext()))
            }
            else -> {}
        }
    }

    private fun getFilterByType(type: String, items: List<Filter>?): Filter? {
        // Returns the first filter whose identifier matches, or null when items is null or nothing
        // matches.
        return items?.find { it.identifier == type }
    }

    fun onStatusFilterClick() {
        chipStatus.isChecked = true
        val statusFilter = getFilterByType(FILTER_STATUS, carIndex?.filters)
        val filterFragment = StatusFilterBottomSheet.create(statusFilter)
        // The target fragment and request code route the sheet's result back to onActivityResult.
        filterFragment.setTargetFragment(this, REQUEST_FILTER_STATUS)
        filterFragment.show(parentFragmentManager, null)
    }

    fun onGroupsFilterClick() {
        val groupsFilter = getFilterByType(FILTER_GROUP, carIndex?.filters)
        // The sheet gets the loaded groups, the response's group filter definition and the current
        // status state.
        val filterFragment = GroupsFilterBottomSheet.create(carGroups, groupsFilter, statusFilterState)
        filterFragment.setTargetFragment(this, REQUEST_FILTER_GROUP)
        filterFragment.show(parentFragmentManager, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Unknown request codes return early. Each handler returns true only for RESULT_OK with
        // data present.
        val filtersUpdated = when (requestCode) {
            REQUEST_FILTER_STATUS -> handleStatusFilter(resultCode, data)
            REQUEST_FILTER_GROUP -> handleGroupsFilter(resultCode, data)
            else -> return
        }
        if (filtersUpdated) {
            updateFilterChips()
            // reload fetches again through load(page, perPage) with the updated state.
            reload()
        }
    }

    private fun handleGroupsFilter(resultCode: Int, data: Intent?): Boolean {
        if (resultCode != Activity.RESULT_OK) {
            // On cancel, the chip's checked state is reset from the stored selection so it matches
            // what is actually applied.
            chipGroups.isChecked = groupFilterState?.carGroups.orEmpty().isNotEmpty()
            return false
        }
        data ?: return false

        groupFilterState = GroupsFilterBottomSheet.getGroupState(data)
        // Each loaded group is checked only if its id is in the new selection. For example,
        // selection ids {3} checks group 3 and unchecks all others.
        carGroups?.carGroups?.forEach { it.checked = groupFilterState?.carGroups?.any { s -> it.id == s.id } == true }
        updateGroupsChipText()
        return true
    }

    private fun handleStatusFilter(resultCode: Int, data: Intent?): Boolean {
        if (resultCode != Activity.RESULT_OK) {
            return false
        }

        data ?: return false

        statusFilterState = StatusFilterBottomSheet.getFilterState(data)
        // The text is computed from the selected flags in the cached response, and it is computed
        // again when reload binds the new response.
        updateStatusChipText()
        return true
    }

    private fun trackSeasonTiersRecommendationAppearance(url: String) {
        val path = URLUtils.getPath(url)
        // The pattern is anchored with $, so it matches only when the path ends with this segment.
        val seasonTiersUrlRegex = Regex("(/dashboard/cars/season_tiers/recommendations)$")
        if (seasonTiersUrlRegex.containsMatchIn(path)) {
            AnalyticsUtils.sendView("/car/season_tiers_callout/viewed")
        }
    }

    private fun trackSeasonTiersRecommendationClick(ctaUrl: String) {
        val path = URLUtils.getPath(ctaUrl)
        // Same path test as the appearance tracking, but it reports a click.
        val seasonTiersUrlRegex = Regex("(/dashboard/cars/season_tiers/recommendations)$")
        if (seasonTiersUrlRegex.containsMatchIn(path)) {
            AnalyticsUtils.sendView("/car/season_tiers_callout/clicked")
        }
    }

    /**
     * Each page request carries the current filter state; the cached response is what the chip
     * helpers and sheets read.
     */
    override fun load(page: Int?, perPage: Int?): Single<GenericResponse> =
        carDashboardRepository.getCarIndex(
            statusFilterState?.value,
            groupFilterState?.carGroups,
            page,
            perPage
        ).doOnSuccess { carIndex = it }

    override fun onItemClick(item: GenericItem) {
        val regexPattern = "".toRegex().toPattern()
        val matcher = regexPattern.matcher("")
        val itemUrl = URLUtils.getPath(item.url)
        // Car dashboard paths open the native dashboard, which can trigger a refresh; any other
        // URL goes through Router.
        if (WebViewFragment.RegexPatternType.CAR_DASHBOARD.matches(itemUrl, matcher)) {
            // The car id is taken from capture group 2 filled in by matches.
            val carId = matcher.group(2)?.toLong() ?: 0L
            startActivityForRefresh(CarDashboardActivity.create(requireContext(), carId, item.title?.text ?: ""))
        } else {
            Router.open(
                requireContext(),
                item.url!!,
                item.title?.text
            )
        }
    }

    /**
     * Snackbars are anchored on the coordinator layout.
     */
    override fun getSnackBarParentView() = coordinatorLayout

    override fun onMainFabClick() {
        startActivity(OwnerLandingActivity.createWithEstimatorOnly(requireContext()))
    }

    override fun showMainFab() = true

    companion object {
        private const val FILTER_STATE = "CarIndexFragment.FILTER_STATE"
        private const val GROUP_STATE = "CarIndexFragment.GROUP_STATE"
        private const val CAR_INDEX = "CarIndexFragment.CAR_INDEX"
        /**
         * These codes tell the two bottom sheets' results apart in onActivityResult.
         */
        private val REQUEST_FILTER_STATUS = 100
        private val REQUEST_FILTER_GROUP = 101
        /**
         * Compared with Filter.identifier in the response's filters list.
         */
        const val FILTER_STATUS = "car_state"
        const val FILTER_GROUP = "car_groups"
    }

}
