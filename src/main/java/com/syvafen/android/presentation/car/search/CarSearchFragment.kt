/*
 * Runs a debounced car search. Edits in the search box update the query, animate the clear button
 * in or out and toggle the recycler. After a 300 ms pause with at least three characters, the
 * inherited load is triggered, and it queries CarDashboardRepository. Results return through
 * bindItems, which switches between the list and an illustrated no-results state, while an empty
 * box shows the default empty text. The handler and trigger Runnable are shared by the watcher and
 * onDestroyView, which drops any pending search when the view goes away.
 */
package com.syvafen.android.presentation.car.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.generic.GenericItem
import com.syvafen.android.data.model.generic.GenericResponse
import com.syvafen.android.data.repository.CarDashboardRepository
import com.syvafen.android.fragment.GenericIndexRecyclerFragment
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router
import rx.Single

class CarSearchFragment : GenericIndexRecyclerFragment() {

    private val clearView: ImageButton by bind(R.id.search_box_clear)
    private val editText: EditText by bind(R.id.search_box_edit)
    private val coordinatorLayout: CoordinatorLayout by bind(R.id.coordinator_layout)

    private lateinit var carsRepository: CarDashboardRepository

    private var searchQuery: String? = null
    private val fastOutLinearInInterpolator = FastOutLinearInInterpolator()
    private val linearOutSlowInInterpolator = LinearOutSlowInInterpolator()

    private val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Each edit cancels the previously scheduled search, so only the last edit within 300
            // ms reaches load. For example, typing "abcd" quickly posts three delayed triggers,
            // but only the one posted after "d" runs.
            handler.removeCallbacks(trigger)

            // The trimmed text is what the trigger and load use, but the checks below test the
            // untrimmed Editable. So "   " passes the length check, yet the trigger then skips
            // load because the stored query is empty.
            searchQuery = s.toString().trim()

            if (s.isEmpty()) {
                hideClearButton()
                bindDefaultEmptyState()
                mRecyclerView.visibility = View.GONE
            } else {
                hideAction()
                showClearButton()
                mRecyclerView.visibility = View.VISIBLE
            }

            // Shortening the text below three characters schedules nothing, and the
            // removeCallbacks above has already dropped any earlier pending search.
            if (s.length >= 3) {
                handler.postDelayed(trigger, 300)
            }
        }
    }

    /**
     * The no-argument Handler posts to the looper of the thread that constructs the fragment.
     */
    private val handler = Handler()
    private val trigger = Runnable {
        if (!searchQuery.isNullOrEmpty()) {
            load()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_car_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new repository is built each time the view is created, using the current context.
        carsRepository = CarDashboardRepository(requireContext())

        editText.addTextChangedListener(searchTextWatcher)
        clearView.setOnClickListener {
            clearSearch()
        }

        editText.hint = getString(R.string.dashboard_car_index_search_hint)

        bindDefaultEmptyState()
    }

    override fun onDestroyView() {
        handler.removeCallbacks(trigger)
        super.onDestroyView()
    }

    override fun onItemClick(item: GenericItem) {
        Router.open(requireActivity(), item.url!!, item.title?.text)
    }

    private fun bindDefaultEmptyState() {
        errorView.show()
        errorView.hideAction()
        errorView.setDrawable(0)
        errorView.setText(R.string.dashboard_car_index_search_empty)
    }

    private fun clearSearch() {
        // Setting null text fires afterTextChanged with an empty Editable, which hides the clear
        // button and the recycler before the default empty state is bound again.
        editText.setText(null)

        bindDefaultEmptyState()
    }

    private fun hideClearButton() {
        // Returning early when the button is already GONE keeps repeated empty edits from
        // restarting the shrink animation.
        if (clearView.visibility == View.GONE) {
            return
        }
        clearView.animate().cancel()

        clearView.animate()
            .scaleX(0f)
            .scaleY(0f)
            .alpha(0f)
            .setDuration(200)
            .setInterpolator(fastOutLinearInInterpolator)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Visibility changes only after the shrink finishes, so the button stays in
                    // layout while it fades.
                    clearView.visibility = View.GONE
                }
            })
    }

    private fun hideAction() {
        errorView.hideAction()
    }

    private fun showClearButton() {
        if (clearView.visibility == View.VISIBLE) {
            return
        }
        // Starting from zero scale and alpha makes the button grow in from nothing instead of
        // popping in at full size.
        clearView.alpha = 0f
        clearView.scaleY = 0f
        clearView.scaleX = 0f
        clearView.visibility = View.VISIBLE

        ViewCompat.animate(clearView).cancel()

        // A null listener means the grow animation has no end callback, unlike the hide animation.
        ViewCompat.animate(clearView)
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(200)
            .setInterpolator(linearOutSlowInInterpolator)
            .setListener(null)
    }

    /**
     * The error view is hidden before every page request. The query goes to searchCar as its last
     * argument, with null as the first.
     */
    override fun load(page: Int?, perPage: Int?): Single<GenericResponse> {
        errorView.hide()

        return carsRepository.searchCar(null, page, perPage, searchQuery)
    }

    /**
     * The empty check runs after the base binding so that it sees the adapter's updated items. An
     * empty result swaps the recycler for the illustrated no-results message.
     */
    override fun bindItems(genericResponse: GenericResponse) {
        super.bindItems(genericResponse)

        if (adapter.items.isEmpty()) {
            errorView.setDrawable(R.drawable.il_cobalt_character_in_jeep)
            errorView.hideAction()
            errorView.setText(R.string.dashboard_car_index_search_empty_message)
            setEmptyStateVisible(true)
            mRecyclerView.visibility = View.GONE
        } else {
            setEmptyStateVisible(false)
            mRecyclerView.visibility = View.VISIBLE
        }
    }

    override fun getSnackBarParentView(): CoordinatorLayout {
        return coordinatorLayout
    }

    companion object
}
