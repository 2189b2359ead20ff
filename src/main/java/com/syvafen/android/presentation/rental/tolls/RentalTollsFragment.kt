/*
 * Hosts the tolls screen for one rental as a section list fragment. onCreate reads the rental ID
 * from the fragment arguments and passes it to SectionListViewModelFactory under the key
 * RentalTollsViewModel reads. It then starts loading sections. The top app bar carries one help
 * action that opens the help home with the view model's rental ID, and footer buttons close the
 * host activity.
 */
package com.syvafen.android.presentation.rental.tolls

import android.content.Context
import android.os.Bundle

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.repository.RentalTollsRepository
import com.syvafen.android.presentation.common.ComposeSectionFragment
import com.syvafen.android.presentation.common.SectionListViewModelFactory
import com.syvafen.android.presentation.help.HelpSource
import com.syvafen.android.presentation.help.home.HelpHomeActivity
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem
import com.raltatia.timber.Timber

class RentalTollsFragment : ComposeSectionFragment<RentalTollsViewModel>() {

    override val footerComponentActions: ComponentActions
        get() = object : ComponentActions {
            override val buttonActions: ButtonActions
                get() = object : ButtonActions {
                    // Any footer button finishes the host activity. If the fragment is detached,
                    // activity is null and the click does nothing.
                    override fun onClick(item: ButtonItem): ActionType.ClickableAction.Override {
                        return ActionType.ClickableAction.Override {
                            activity?.finish()
                        }
                    }
                }
        }

    /**
     * The help item is always shown. Its click reads viewModel.rentalId at tap time, so the view
     * model assigned in onCreate must already exist.
     */
    @Composable
    override fun getTopAppBarActions(): List<ActionMenuItem> {
        return listOf(
            ActionMenuItem.IconableMenuItem.ImplAlwaysShow(
                title = stringResource(R.string.navigation_help),
                onClick = {
                    showHelp(
                        context = requireContext(),
                        rentalId = viewModel.rentalId
                    )
                }
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment has no arguments. An arguments bundle that lacks
        // this key yields -1, and that value is passed on unchanged.
        val rentalId = requireArguments().getLong("RentalTollsFragment.RENTAL_ID", -1)
        val repository = RentalTollsRepository(requireActivity().applicationContext)
        // The key "rental_id" must match the one RentalTollsViewModel reads, or its non-null
        // assertion throws.
        val parametersBundle = bundleOf("rental_id" to rentalId)
        val viewModelFactory = SectionListViewModelFactory(repository, this, parametersBundle)
        viewModel = ViewModelProvider(this, viewModelFactory).get(RentalTollsViewModel::class.java)
        viewModel.loadSectionList()
    }

    override lateinit var viewModel: RentalTollsViewModel

    private fun showHelp(context: Context, rentalId: Long) {
        Timber.i("showHelp")
        startActivity(HelpHomeActivity.createWithRentalId(context, rentalId, HelpSource.RENTAL))
    }

    companion object
}
