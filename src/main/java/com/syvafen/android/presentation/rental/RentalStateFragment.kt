/*
 * Shows a paged list of rentals for one rental state filter and user behavior, built on a generic
 * paged index list fragment. Values come from the creation arguments or from saved state: onCreate
 * reads them, and onViewCreated shows any prefetched index before loading. The list reloads when
 * the fragment gains focus, when it resumes from a pause while focused, and when a local broadcast
 * reports an accepted secondary driver. Each successful load caches its response and passes the
 * enabled filter values to a parent that implements OnContentChangedListener. An empty list shows
 * the server's empty state when there is one, otherwise a default chosen by the user's role.
 */
package com.syvafen.android.presentation.rental

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.EmptyState
import com.syvafen.android.data.model.filter.FilterValue
import com.syvafen.android.data.model.generic.GenericItem
import com.syvafen.android.data.model.generic.GenericResponse
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.data.repository.UserRoleRepository
import com.syvafen.android.fragment.Focusable
import com.syvafen.android.fragment.GenericIndexRecyclerFragment
import com.syvafen.android.presentation.common.ErrorView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router
import com.raltatia.timber.Timber

import rx.Single
import rx.android.schedulers.AndroidSchedulers

class RentalStateFragment : GenericIndexRecyclerFragment(), Focusable {

    private var filterRentalState: FilterValue? = null
    private var userBehavior: String? = null

    /**
     * isFocused tracks the Focusable callbacks, and isPaused records that onPause has run since
     * the last resume; together they decide whether onResume reloads.
     */
    private var isFocused = false
    private var isPaused = false
    private lateinit var rentalRepository: RentalRepository
    /**
     * Replaced on every successful load and written to saved state, so a recreated fragment can
     * show the latest page at once.
     */
    private var rentalIndex: GenericResponse? = null

    private val coordinatorLayout: CoordinatorLayout by bind(R.id.coordinator_layout)

    // Reloads the rentals once a secondary driver request has been accepted
    private val secondaryDriverAcceptBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            reload()
        }
    }

    companion object {
        private const val FILTER_STATE = "RentalStateFragment.FILTER_STATE"
        private const val USER_BEHAVIOR = "RentalStateFragment.USER_BEHAVIOR"
        private const val RENTAL_INDEX = "RentalStateFragment.RENTAL_INDEX"
        private const val FOCUSED = "RentalStateFragment.FOCUSED"
        /**
         * A broadcast with exactly this action string triggers reload through the receiver above.
         */
        private const val SECONDARY_DRIVER_ACCEPT_ACTION = "SecondaryDriverAcceptDialogFragment.ACTION_SECONDARY_DRIVER_ACCEPT"

        /**
         * Each value goes under the same key that onCreate and onSaveInstanceState use, so the
         * arguments and saved state share one layout.
         */
        fun create(filterRentalState: FilterValue?, userBehavior: String?, rentalIndex: GenericResponse?, isFocused: Boolean): RentalStateFragment {
            val fragment = RentalStateFragment()
            val bundle = Bundle()
            bundle.putParcelable(FILTER_STATE, filterRentalState)
            bundle.putString(USER_BEHAVIOR, userBehavior)
            bundle.putParcelable(RENTAL_INDEX, rentalIndex)
            bundle.putBoolean(FOCUSED, isFocused)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.v("onCreate")
        // The repository is assigned before the null-state check, so it is already set even on the
        // path that finishes the activity.
        rentalRepository = RentalRepository(requireContext())
        // Saved state is preferred over arguments, so values that changed after creation, such as
        // the cached index and focus, survive recreation.
        val state = savedInstanceState ?: arguments
        if (state == null) {
            requireActivity().finish()
            return
        }
        rentalIndex = state.getParcelable(RENTAL_INDEX)
        filterRentalState = state.getParcelable(FILTER_STATE)
        userBehavior = state.getString(USER_BEHAVIOR)
        isFocused = state.getBoolean(FOCUSED)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_rental_state, container, false)

    override fun onResume() {
        super.onResume()
        Timber.v("onResume ${filterRentalState?.value} isPaused=$isPaused isFocused=$isFocused")
        // The first resume after creation does not reload, because isPaused starts false. A later
        // resume reloads only if the fragment is focused, so a fragment that is not focused stays
        // as it is.
        if (isPaused) {
            isPaused = false
            if (isFocused) {
                reload()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onFocus() {
        Timber.v("onFocus ${filterRentalState?.value} isFocused=$isFocused")
        // Focusing always reloads, whatever the pause state.
        isFocused = true
        reload()
    }

    override fun onBlur() {
        Timber.v("onBlur ${filterRentalState?.value}")
        isFocused = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.v("onViewCreated")
        // Binding the cached or prefetched response shows content before any network load.
        this.rentalIndex?.let {
            bindItems(it)
        }

        val intentFilter = IntentFilter(SECONDARY_DRIVER_ACCEPT_ACTION)
        // Registered once per view here and removed in onDestroyView, so the receiver lives as
        // long as the view.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(secondaryDriverAcceptBroadcastReceiver, intentFilter)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(FILTER_STATE, filterRentalState)
        outState.putString(USER_BEHAVIOR, userBehavior)
        outState.putParcelable(RENTAL_INDEX, rentalIndex)
        outState.putBoolean(FOCUSED, isFocused)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Any throwable from unregistering is ignored, so super.onDestroyView always runs.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(secondaryDriverAcceptBroadcastReceiver)
        } catch (_: Throwable) {
        }
        super.onDestroyView()
    }

    override fun load(page: Int?, perPage: Int?): Single<GenericResponse> {
        Timber.v("load page=$page perPage=$perPage")
        // Only the page number reaches the repository. observeOn moves the success handling to the
        // main thread, so the cache and the parent callback are updated there.
        return rentalRepository.getRentalIndex(filterRentalState?.value, userBehavior, page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { response ->
                    rentalIndex = response
                    // A null parent fails the type check, so no callback is made.
                    parentFragment.let {
                        if (it is OnContentChangedListener) {
                            it.onContentChanged(response.getEnabledRentalStateFilterValues())
                        }
                    }
                }
    }

    override fun onItemClick(item: GenericItem) {
        // An item with a null url returns early and opens nothing.
        Router.open(requireContext(), item.url ?: return)
    }

    override fun setEmptyStateVisible(emptyStateVisible: Boolean) {
        // The error view content is set before super changes visibility, so it is filled in when
        // shown. When hiding, the content is left untouched.
        if (emptyStateVisible) {
            getGenericResponse()?.emptyState?.let {
                showAPIEmptyState(it)
            } ?: run {
                showDefaultEmptyState()
            }
        }
        super.setEmptyStateVisible(emptyStateVisible)
    }

    private fun showAPIEmptyState(apiEmptyState: EmptyState) {
        errorView.setText(apiEmptyState.description)
        errorView.setDrawable(R.drawable.il_cobalt_character_with_car_as_toys)
        apiEmptyState.action?.let { action ->
            val url = action.url ?: return
            errorView.setAction(action.title, { _ ->
                Router.open(requireContext(), url)
            })
        }
    }

    private fun showDefaultEmptyState() {
        // Owners get only a message and no action, while other users get an action that opens the
        // dashboard home route.
        if (UserRoleRepository(requireContext()).isOwnerRole()) {
            setEmptyState(null, R.string.dashboard_rental_index_owner_empty_message, null, R.drawable.il_cobalt_character_with_car_as_toys)
        } else {
            setEmptyState(R.string.dashboard_rental_index_driver_empty_action, R.string.dashboard_rental_index_driver_empty_message, "syvafen://dashboard/home", R.drawable.il_cobalt_character_with_car_as_toys)
        }
    }

    private fun setEmptyState(@StringRes actionText: Int?, @StringRes text: Int, url: String?, @DrawableRes drawable: Int) {
        errorView.apply {
            setText(text)
            setDrawable(drawable)
            // A null actionText hides the button. A non-null actionText with a null url shows a
            // button that does nothing when tapped.
            if (actionText != null) {
                setAction(actionText, { _ ->
                    url?.let {
                        Router.open(requireContext(), it)
                    }
                })
            } else {
                hideAction()
            }
        }
    }

    /**
     * A parent fragment implements this to receive the enabled filter values after each successful
     * load.
     */
    interface OnContentChangedListener {
        fun onContentChanged(filterValues: List<FilterValue>)
    }

    /**
     * Snackbars attach to the coordinator layout bound from this fragment's view.
     */
    override fun getSnackBarParentView(): View = coordinatorLayout

}
