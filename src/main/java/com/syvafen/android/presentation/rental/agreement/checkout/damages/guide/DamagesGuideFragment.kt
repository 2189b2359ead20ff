/*
 * Shows a damages guide as a list of sections for one rental and closes the host activity from its
 * footer button. In onCreate it builds a DamagesGuideRepository from the application context and a
 * factory that receives the fragment's arguments. It then gets a DamagesGuideViewModel from that
 * factory and asks it to load the section list. Callers build those arguments with createBundle,
 * whose "rental_id" entry the view model reads.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.damages.guide

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.syvafen.android.data.repository.DamagesGuideRepository
import com.syvafen.android.presentation.common.ComposeSectionFragment
import com.syvafen.android.presentation.common.SectionListViewModelFactory
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.ButtonItem

class DamagesGuideFragment : ComposeSectionFragment<DamagesGuideViewModel>() {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var viewModel: DamagesGuideViewModel

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val context = requireActivity().applicationContext
        val repository = DamagesGuideRepository(context)
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments, so the fragment must be given a bundle such as createBundle's.
        val factory = SectionListViewModelFactory(repository = repository, owner = this, defaultArgs = requireArguments())
        viewModel = ViewModelProvider(this, factory)[DamagesGuideViewModel::class.java]

        // Runs on every onCreate, including re-creation after a configuration change, where
        // ViewModelProvider hands back the same scoped instance.
        viewModel.loadSectionList()
    }

    override val footerComponentActions: ComponentActions get() {

        return object : ComponentActions {
            override val buttonActions: ButtonActions
                get() {
                    return object : ButtonActions {
                        /**
                         * Every footer button gets the same action whatever the item is;
                         * activity?. makes the click do nothing once the fragment is detached.
                         */
                        override fun onClick(item: ButtonItem): ActionType.ClickableAction.Override {

                            return ActionType.ClickableAction.Override {
                                activity?.finish()
                            }
                        }
                    }
                }
        }
    }

    companion object {

        /**
         * The key has to match the one DamagesGuideViewModel reads from its SavedStateHandle.
         */
        fun createBundle(rentalId: Long) = bundleOf(
            "rental_id" to rentalId
        )
    }
}
