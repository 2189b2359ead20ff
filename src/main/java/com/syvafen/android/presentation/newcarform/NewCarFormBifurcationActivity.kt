/*
 * Shows a tabbed choice between two creation flows and then opens the new car form with the chosen
 * one. EstimatorValues and InfoBifurcation must both be in the intent extras under the keys that
 * create writes; onCreate throws IllegalStateException if either is missing. The view pager,
 * filled by BifurcationAdapter from InfoBifurcation, is linked to the tab layout, and the next
 * button reads the current page: page 0 picks CreationFlow.OPEN and any other page picks STANDARD.
 * The activity finishes once NewCarFormActivity is started, so it is not left on the back stack.
 */
package com.syvafen.android.presentation.newcarform

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.estimator.EstimatorValues
import com.syvafen.android.data.model.estimator.InfoBifurcation
import com.syvafen.android.data.repository.NewCarFormRepository.CreationFlow
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.google.android.material.tabs.TabLayout

class NewCarFormBifurcationActivity : BaseActivity() {

    private val buttonNext by bind<View>(R.id.bottom_bar_next)
    private val tabLayout by bind<TabLayout>(R.id.tab_layout)
    private val viewPager by bind<ViewPager>(R.id.view_pager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_car_form_bifurcation)

        val estimatorValues =
            intent.getParcelableExtra<EstimatorValues>("NewCarFormBifurcationActivity.ESTIMATOR_VALUE")
                ?: throw IllegalStateException("EstimatorValues required")
        val infoBifurcation = intent.getParcelableExtra<InfoBifurcation>("NewCarFormBifurcationActivity.INFO_BIFURCATION")
            ?: throw IllegalStateException("InfoBifurcation required")

        buttonNext.setOnClickListener {
            // The view is tracked on every press, before the flow is chosen.
            AnalyticsUtils.sendView("/car/new/choose_open_or_standard")
            if (viewPager.currentItem == 0) {
                startNewCarFormActivity(CreationFlow.OPEN, estimatorValues)
            } else {
                startNewCarFormActivity(
                    CreationFlow.STANDARD,
                    estimatorValues
                )
            }
        }

        val adapter = BifurcationAdapter(supportFragmentManager, this, infoBifurcation)
        viewPager.adapter = adapter
        // Keeps one page on each side of the current one built in memory.
        viewPager.offscreenPageLimit = 1

        tabLayout.setupWithViewPager(viewPager)
        tabLayout.visibility = View.VISIBLE
    }

    private fun startNewCarFormActivity(
        creationFlow: CreationFlow,
        estimatorValues: EstimatorValues
    ) {
        startActivity(NewCarFormActivity.create(this, creationFlow, estimatorValues))
        finish()
    }

    companion object {
        /**
         * bifurcation may be null here, but a null extra makes onCreate throw, so a caller needs a
         * non-null value for the screen to open.
         */
        fun create(context: Context, estimatorValues: EstimatorValues, bifurcation: InfoBifurcation?): Intent =
            Intent(context, NewCarFormBifurcationActivity::class.java)
                .putExtras(
                    bundleOf(
                        "NewCarFormBifurcationActivity.ESTIMATOR_VALUE" to estimatorValues,
                        "NewCarFormBifurcationActivity.INFO_BIFURCATION" to bifurcation
                    )
                )
    }
}
