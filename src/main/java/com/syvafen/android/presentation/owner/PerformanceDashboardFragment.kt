/*
 * Shows the owner performance dashboard with a toolbar and two actions, earnings and quality. Each
 * resume sends the dashboard screen view. Tapping an action sends that action's own view path and
 * then opens the URL built from its string resource.
 */
package com.syvafen.android.presentation.owner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.URLUtils
import com.raltatia.cobalt.presentation.view.BasicView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router

class PerformanceDashboardFragment : BaseFragment() {

    private val toolbar by bind<Toolbar>(R.id.toolbar)
    private val earningActionView by bind<BasicView>(R.id.earning_action)
    private val qualityActionView by bind<BasicView>(R.id.quality_action)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_owner_performance_dashboard, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setTitle(R.string.navigation_owner_performance)

        earningActionView.setOnClickListener {
            AnalyticsUtils.sendView("/dashboard/performance/earnings")
            openUrl(R.string.performance_dashboard_earning)
        }

        qualityActionView.setOnClickListener {
            AnalyticsUtils.sendView("/dashboard/performance/quality")
            openUrl(R.string.performance_dashboard_quality)
        }
    }

    /**
     * Sent on every resume, so coming back from an opened link sends the dashboard view again.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsUtils.sendView("/dashboard/performance")
    }

    /**
     * URLUtils turns the string resource id into a URL using the host activity, and the URL is
     * then handed to Router with the context. Both calls require the fragment to be attached.
     */
    private fun openUrl(@StringRes uriId: Int) {
        Router.open(requireContext(), URLUtils.getGetaroundUrl(requireActivity(), uriId))
    }
}
