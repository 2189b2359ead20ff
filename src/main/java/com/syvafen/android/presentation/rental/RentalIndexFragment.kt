/*
 * Shows the user's rentals as one tab per rental state, or a placeholder with login and search
 * buttons when there is no session. onCreate restores the cached response, the selected filter
 * value and the login flag from saved state or arguments. onViewCreated then rebinds the cached
 * response or calls load(), which sends its result to bindRentalIndex or bindError.
 * bindRentalIndex builds a RentalStatePagerAdapter over the enabled state filter values and picks
 * the starting tab. tabLayoutListener records the chosen value and forwards focus and blur to the
 * child fragments, while SessionManager callbacks between onStart and onStop switch between
 * loading and the placeholder.
 */
package com.syvafen.android.presentation.rental

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.util.forEach
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.session.LogInActivity
import com.syvafen.android.data.model.filter.FilterValue
import com.syvafen.android.data.model.generic.GenericResponse
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.data.repository.UserRoleRepository
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.material.tabs.TabLayout

class RentalIndexFragment : BaseFragment(), SessionManager.SessionListener, RentalStateFragment.OnContentChangedListener {

    // region Members

    private val tabLayout: TabLayout by bind(R.id.tab_layout)
    private val toolbar: Toolbar by bind(R.id.toolbar)
    private val progress: ProgressBar by bind(android.R.id.progress)
    private val viewPager: ViewPager by bind(R.id.view_pager)
    private val errorView: ErrorView by bind(R.id.empty_state)
    private val loginButton: Button by bind(R.id.session_login)
    private val searchButton: Button by bind(R.id.search)

    /**
     * Singleton session source; this fragment listens to it only between onStart and onStop.
     */
    private var sessionManager = SessionManager.getInstance()

    private lateinit var rentalRepository: RentalRepository
    private lateinit var userRoleRepository: UserRoleRepository

    /**
     * Cached index response; null means nothing is bound, which is what lets onViewCreated and
     * onSessionLogIn call load(). It survives recreation as a Parcelable in the saved state.
     */
    private var rentalIndex: GenericResponse? = null

    /**
     * Value of the last tab the user picked, used by bindRentalIndex to restore that tab and reset
     * to null by clearView.
     */
    private var selectedRentalStateFilterValue: String? = null

    private var rentalStatePagerAdapter: RentalStatePagerAdapter? = null

    /**
     * Local copy of the session state, so onSessionLogIn reacts only to a false-to-true change.
     */
    private var isLoggedIn: Boolean = false

    // endregion

    // region Static

    companion object {

        private const val ARG_IS_LOGGED_IN = "RentalIndexFragment.IS_LOGGED_IN"
        private const val RENTAL_INDEX = "RentalIndexFragment.RENTAL_INDEX"
        private const val SELECTED_RENTAL_STATE_FILTER_VALUE = "RentalIndexFragment.SELECTED_FILTER_VALUE"

        fun createArgs(isLoggedIn: Boolean) =
            Bundle().apply {
                putBoolean(ARG_IS_LOGGED_IN, isLoggedIn)
            }
    }

    // endregion

    // region Fragment lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.v("onCreate")

        val context = requireContext()
        rentalRepository = RentalRepository(context)
        userRoleRepository = UserRoleRepository(requireContext())
        // Overwritten at the restore step whenever a bundle exists; Bundle.getBoolean returns
        // false when the key is absent.
        isLoggedIn = sessionManager.isLoggedIn

        // Saved state wins over arguments; with neither, the hosting activity is finished.
        val data = savedInstanceState ?: arguments
        if (data != null) {
            rentalIndex = data.getParcelable(RENTAL_INDEX)
            selectedRentalStateFilterValue = data.getString(SELECTED_RENTAL_STATE_FILTER_VALUE)
            isLoggedIn = data.getBoolean(ARG_IS_LOGGED_IN)
            return
        }
        requireActivity().finish()
    }

    override fun onStart() {
        super.onStart()
        Timber.v("onStart")
        // A login that happened while stopped fired no callback, so the current state is checked
        // here; onSessionLogIn ignores it if the flag is already true.
        sessionManager.registerListener(this)
        if (sessionManager.isLoggedIn) {
            onSessionLogIn()
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.v("onResume")
        AnalyticsUtils.sendView("/rental/index")

        if (!isAdded) return
        // The placeholder is shown on every resume while logged out, including the first one,
        // since onViewCreated only loads when logged in.
        if (!isLoggedIn) {
          onSessionLogOut()
        }

        // Refreshed on each resume so the search action follows the current role.
        bindToolbarRentalSearchAction()
    }

    override fun onStop() {
        sessionManager?.unregisterListener(this)
        super.onStop()
    }

    // endregion

    // region View lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rental_index, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.v("onViewCreated")

        loginButton.setOnClickListener {
            startActivity(Intent(requireActivity(), LogInActivity::class.java))
        }

        searchButton.setOnClickListener {
            startActivity(MainActivity.create(requireContext(), "/home"))
        }

        setupToolbarMenu()

        // let returns Unit when an index is cached, so the whole expression is null only when
        // rentalIndex is null, and only then is a logged-in user's index fetched.
        if (rentalIndex?.let { bindRentalIndex(it) } == null && isLoggedIn) {
            load()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(RENTAL_INDEX, rentalIndex)
        outState.putString(SELECTED_RENTAL_STATE_FILTER_VALUE, selectedRentalStateFilterValue)
        // Written under the same key as the argument, so after recreation the saved flag takes
        // precedence over the original argument.
        outState.putBoolean(ARG_IS_LOGGED_IN, isLoggedIn)
        super.onSaveInstanceState(outState)
    }

    // endregion

    // region SessionListener

    override fun onSessionLogIn() {
        if (isLoggedIn) return
        isLoggedIn = true

        // With an index already bound, logging in triggers no reload.
        if (rentalIndex == null){
            load()
            return
        }
    }

    override fun onSessionLogOut() {
        isLoggedIn = false
        // Child fragments and the adapter are dropped before the placeholder is shown, so no stale
        // tabs survive a logout.
        clearView()
        loginButton.isVisible = true
        searchButton.isVisible = true
        errorView.isVisible = true
        progress.isVisible = false
        tabLayout.isVisible = false
        viewPager.isVisible = false
        errorView.setText(R.string.dashboard_rental_index_no_rental_placeholder)
        errorView.setDrawable(R.drawable.il_cobalt_character_with_car_as_toys)
        errorView.hideAction()
        setDefaultTitle()
    }

    // endregion

    // region ContentChangedListener

    override fun onContentChanged(rentalStateFilterValues: List<FilterValue>) {
        Timber.v("onContentChanged $rentalStateFilterValues")
        // The listener is detached while the adapter's values change, so selections caused by the
        // TabLayout repopulating its tabs do not overwrite selectedRentalStateFilterValue or call
        // onFocus.
        tabLayout.removeOnTabSelectedListener(tabLayoutListener)
        rentalStatePagerAdapter?.rentalStateFilterValues = rentalStateFilterValues
        tabLayout.addOnTabSelectedListener(tabLayoutListener)
    }

    // endregion

    // region UI

    fun load() {
        // This value is only logged; the request reads the role again.
        val userBehavior = userRoleRepository.role
        Timber.v("load userBehavior=$userBehavior")

        errorView.isVisible = false
        loginButton.isVisible = false
        searchButton.isVisible = false
        // The spinner and hidden tabs apply only to a first load; when an index is already bound,
        // the current tabs stay visible during the refresh.
        if (rentalIndex == null) {
            progress.isVisible = true
            tabLayout.isInvisible = true
            viewPager.isVisible = false
        }

        // getRentalIndex is called with null, the role and 0, then made blocking; success goes to
        // bindRentalIndex and any failure to bindError.
        execute(this, doAsync = {
            rentalRepository.getRentalIndex(null, userRoleRepository.role, 0).toBlocking().value()
        }, onSuccess = this::bindRentalIndex, onError = this::bindError)
    }

    private fun bindRentalIndex(rentalIndex: GenericResponse) {
        Timber.v("bindRentalIndex")

        this.rentalIndex = rentalIndex

        // Store rental state values and set up viewPager
        val enabledRentalStateFilterValues = rentalIndex.getEnabledRentalStateFilterValues()
        rentalStatePagerAdapter = RentalStatePagerAdapter(childFragmentManager,
                enabledRentalStateFilterValues, userRoleRepository.role, rentalIndex)
        viewPager.adapter = rentalStatePagerAdapter
        // Keeping every page alive means instantiateItem fills fragmentsMap for all tabs, so
        // getFragment can reach any tab's fragment for onFocus and onBlur.
        viewPager.offscreenPageLimit = rentalStatePagerAdapter!!.count

        // selected filter value: the saved one, or else the one flagged as selected in the response
        val position = selectedRentalStateFilterValue?.let { selectedValue ->
            enabledRentalStateFilterValues?.indexOfFirst { it.value == selectedValue }
        } ?: enabledRentalStateFilterValues?.indexOfFirst { it.selected } ?: 0

        // Example with values [A, B(selected), C]: a saved value "C" gives 2, and no saved value
        // gives 1. indexOfFirst yields -1 rather than null when nothing matches, so the 0 fallback
        // covers only a null list, and ViewPager clamps -1 to the first page.
        viewPager.setCurrentItem(position)
        // setupWithViewPager rebuilds the tabs and selects one; the listener is detached meanwhile
        // and re-added once, so it is never registered twice.
        tabLayout.removeOnTabSelectedListener(tabLayoutListener)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(tabLayoutListener)

        progress.isVisible = false
        tabLayout.isVisible = true
        viewPager.isVisible = true
        errorView.isVisible = false
        loginButton.isVisible = false
        searchButton.isVisible = false

        // Run after the tabs become visible, so it measures the widths of the laid-out tab views.
        computeTabMode()
    }

    private fun bindError(error: Throwable) {
        Timber.e(error, "Error loading rental index")
        progress.isVisible = false
        // isInvisible keeps the layout space, unlike the gone state used elsewhere.
        tabLayout.isInvisible = true
        viewPager.isInvisible = true
        errorView.isVisible = true
        loginButton.isVisible = false
        searchButton.isVisible = false

        // The retry action reruns the whole load().
        errorView.bindError(error, { load() })
    }

    private fun bindToolbarRentalSearchAction(){
        // findItem may return null, and the safe call then does nothing.
        toolbar.menu.findItem(R.id.rental_search)?.apply {
            isVisible = userRoleRepository.isOwnerRole()
        }
    }

    private fun setupToolbarMenu(){
        // Clearing first keeps a re-created view from holding the menu items twice after
        // inflateMenu.
        toolbar.menu?.clear()
        toolbar.setTitle(R.string.navigation_rentals)

        toolbar.inflateMenu(R.menu.fragment_rental_index)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.rental_search -> {
                    startActivity(Intent(requireActivity(), RentalSearchActivity::class.java))
                    true
                }
                else -> false
            }
        }
    }

    private fun clearView(){
        Timber.v("clearView")

        rentalIndex = null
        // The fragments are removed through the adapter's own map, because they belong to
        // childFragmentManager and would otherwise outlive the adapter.
        rentalStatePagerAdapter?.removeFragments(childFragmentManager)
        rentalStatePagerAdapter = null
        selectedRentalStateFilterValue = null

        // UI
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

    }

    private val tabLayoutListener = object : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            // The position is mapped through rentalIndex's enabled values, not the adapter's list,
            // so the stored string is the one bindRentalIndex matches on the next bind.
            selectedRentalStateFilterValue = rentalIndex?.
                    getEnabledRentalStateFilterValues()?.
                    filter { it.enabled }?.get(tab.position)?.value

            // Returns null for a position the adapter has not instantiated, and then no focus call
            // happens.
            rentalStatePagerAdapter?.getFragment(tab.position)?.onFocus()
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            rentalStatePagerAdapter?.getFragment(tab.position)?.onBlur()
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // Ignore
        }
    }

    /*
     * Compute tab mode to avoid scroll on the tabLayout (if the label tab is too long)
     */
    private fun computeTabMode() {
        // The first child of a TabLayout is the strip that holds one view per tab.
        val parentView = tabLayout.getChildAt(0)
        if (tabLayout.tabCount == 0) return
        // Example: a width of 1080 with 3 tabs gives 360; if any tab view is wider than 360 the
        // mode stays scrollable, otherwise it becomes fixed.
        val tabWidth = tabLayout.width / tabLayout.tabCount
        var shouldUseFixedTabMode = true
        for (i in 0 until tabLayout.tabCount) {
            val subView = (parentView as ViewGroup).getChildAt(i)
            if (subView.width > tabWidth) {
                shouldUseFixedTabMode = false
            }
        }

        if (shouldUseFixedTabMode) {
            tabLayout.tabMode = TabLayout.MODE_FIXED
        }
    }

    private fun setDefaultTitle(){
        toolbar.setTitle(R.string.navigation_rentals)
        // The start inset comes from the spacing_200 dimension, and the end inset is 0.
        toolbar.setContentInsetsAbsolute(toolbar.resources.getDimensionPixelSize(R.dimen.spacing_200), 0)
    }

    // endregion

    // region RentalStatePagerAdapter

    private class RentalStatePagerAdapter(fm: FragmentManager, rentalStateFilterValues: List<FilterValue>?,
                                          private val userBehavior: String?,
                                          private val genericResponse: GenericResponse?)
        : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Maps each position to its live fragment; it is filled in instantiateItem and cleared in
         * destroyItem.
         */
        private val fragmentsMap = SparseArray<RentalStateFragment>()

        var rentalStateFilterValues: List<FilterValue>? = rentalStateFilterValues
            set(value) {
                field = value
                // Notifying makes the pager and TabLayout reread the count and titles.
                notifyDataSetChanged()
            }

        fun removeFragments(fm: FragmentManager){
            val transaction = fm.beginTransaction()
            // All tracked fragments are removed in one transaction; commit schedules it and does
            // not run it immediately.
            fragmentsMap.forEach { key, value -> transaction.remove(value) }
            transaction.commit()
        }

        /**
         * A null list yields zero pages.
         */
        override fun getCount(): Int = rentalStateFilterValues?.count() ?: 0

        override fun getItem(position: Int): Fragment {
            val rentalStateFilterValue = rentalStateFilterValues?.get(position)
            // Only the page whose value is flagged selected receives the already-loaded response;
            // every other page gets null.
            val isSelected =  rentalStateFilterValue?.selected ?: false

            return RentalStateFragment.create(rentalStateFilterValue,
                    userBehavior,
                    if (isSelected) genericResponse else null,
                    isSelected)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super can return a fragment restored by the FragmentManager without calling getItem,
            // so the map is filled here, where both paths meet.
            return (super.instantiateItem(container, position) as RentalStateFragment).also {
                fragmentsMap.put(position, it)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, fragment: Any) {
            // Removed before super so that getFragment never returns a fragment being destroyed.
            fragmentsMap.remove(position)
            super.destroyItem(container, position, fragment)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val rentalStateFilterValue = rentalStateFilterValues?.get(position)

            // Example: label "Pending" with totalCount 3 gives "Pending (3)"; a null totalCount
            // gives just "Pending", and a null value gives null.
            return rentalStateFilterValue?.let { filterValue ->
                filterValue.totalCount?.toLong()?.let { total ->
                    "${filterValue.label} ($total)"
                }
            } ?: rentalStateFilterValue?.label
        }

        fun getFragment(position: Int) : RentalStateFragment? = fragmentsMap.get(position)
    }

    // endregion
}
