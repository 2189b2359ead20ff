/*
 * Shows the predictive tolling guide for one rental as a section list screen with close-style
 * navigation and a footer. Callers build the launch intent with create, which stores the rental ID
 * as an extra. onCreate copies that extra into a bundle under the view model's own key and hands
 * it to SectionListViewModelFactory. It then obtains PredictiveTollingGuideViewModel and starts
 * loading sections. Footer buttons only close the screen.
 */
package com.syvafen.android.presentation.rental.tolls

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.presentation.common.ComposeSectionActivity
import com.syvafen.android.presentation.common.SectionListViewModelFactory
import com.syvafen.android.utils.getLongExtraOrNull
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.presentation.composable.NavigationType

class PredictiveTollingGuideActivity : ComposeSectionActivity<PredictiveTollingGuideViewModel>() {

    override val navigationType: NavigationType = NavigationType.CLOSE

    /**
     * Every footer button gets the same override, whatever item was tapped, and that override
     * finishes this activity.
     */
    override val footerComponentActions: ComponentActions
        get() = object : ComponentActions {
            override val buttonActions: ButtonActions
                get() = object : ButtonActions {
                    override fun onClick(item: ButtonItem): ActionType.ClickableAction.Override {
                        return ActionType.ClickableAction.Override {
                            finish()
                        }
                    }
                }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rentalRepository = RentalRepository(applicationContext)
        // The activity's intent key and the view model's key differ, so the ID is re-keyed here. A
        // missing extra becomes null, which the view model's non-null assertion would reject when
        // it loads.
        val parametersBundle = bundleOf(
            PredictiveTollingGuideViewModel.KEY_RENTAL_ID to intent.getLongExtraOrNull(KEY_RENTAL_ID)
        )
        val viewModelFactory = SectionListViewModelFactory(rentalRepository, this, parametersBundle)
        viewModel = ViewModelProvider(this, viewModelFactory).get(PredictiveTollingGuideViewModel::class.java)
        viewModel.loadSectionList()
    }

    override lateinit var viewModel: PredictiveTollingGuideViewModel

    companion object {
        private const val KEY_RENTAL_ID = "PredictiveTollingGuideActivity.RENTAL_ID"

        fun create(context: Context, rentalId: Long): Intent =
            Intent(context, PredictiveTollingGuideActivity::class.java)
                .putExtra(KEY_RENTAL_ID, rentalId)
    }
}
