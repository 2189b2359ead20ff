/*
 * Base fragment for a pull-to-refresh list screen. It inflates a shared layout holding the refresh
 * container, a progress view and an ErrorView, and registers itself as the container's refresh
 * listener once the view exists. Subclasses toggle progressView and errorView, and call
 * setRefreshing to start or stop the spinner.
 */
package com.syvafen.android.presentation.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.BaseFragment
import com.raltatia.cobalt.presentation.view.ext.bind

abstract class SwipeToRefreshRecyclerFragment :
    BaseFragment(),
    SwipeRefreshLayout.OnRefreshListener {

    private val swipeRefreshLayout: SwipeRefreshLayout by bind(R.id.swipe_refresh)

    protected val progressView: View by bind(android.R.id.progress)

    protected val errorView: ErrorView by bind(R.id.error_view)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_recycler_swipe_to_refresh, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout.apply {
            setProgressBackgroundColorSchemeResource(R.color.background_secondary)
            setColorSchemeColors(ContextCompat.getColor(view.context, R.color.fill_secondary))
            // The onRefresh here does nothing, so a subclass overrides it to act on the pull
            // gesture.
            setOnRefreshListener(this@SwipeToRefreshRecyclerFragment)
        }
    }

    protected fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun onRefresh() {
    }
}
