/*
 * Shows a car's tolls through ComposeSectionFragment. onCreate builds a CarTollsViewModel for the
 * car id in the arguments and starts its load at once. The footer's button actions are overridden
 * so that a tap on any footer button finishes the hosting activity.
 */
package com.syvafen.android.presentation.car.tolls

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.syvafen.android.data.repository.CarTollsRepository
import com.syvafen.android.presentation.common.ComposeSectionFragment
import com.syvafen.android.presentation.common.SectionListViewModelFactory
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.ButtonItem

/**
 * The tolls of an owner's car (dashboard/cars/{id}/tolls_details), a server-driven page shown in a
 * FragmentHolderActivity; its footer button closes the screen.
 */
class CarTollsFragment : ComposeSectionFragment<CarTollsViewModel>() {

    /**
     * Assigned in onCreate, so reading it earlier throws.
     */
    override lateinit var viewModel: CarTollsViewModel

    /**
     * Each read builds a new object. Every footer ButtonItem, whatever its identifier, maps to the
     * same override.
     */
    override val footerComponentActions: ComponentActions
        get() = object : ComponentActions {
            override val buttonActions: ButtonActions
                get() = object : ButtonActions {
                    override fun onClick(item: ButtonItem): ActionType.ClickableAction.Override {
                        return ActionType.ClickableAction.Override { activity?.finish() }
                    }
                }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A bundle without KEY_CAR_ID gives 0 here, and that 0 is passed on as the id.
        val carId = requireArguments().getLong(KEY_CAR_ID)
        val repository = CarTollsRepository(requireActivity().applicationContext)
        // KEY_CAR_ID is the same "car_id" key that CarTollsViewModel reads from its
        // SavedStateHandle.
        val viewModelFactory = SectionListViewModelFactory(repository, this, bundleOf(KEY_CAR_ID to carId))
        viewModel = ViewModelProvider(this, viewModelFactory).get(CarTollsViewModel::class.java)
        // Called on every onCreate, so the load is requested again each time the fragment is
        // recreated, even when the provider returns an existing view model.
        viewModel.loadSectionList()
    }

    companion object {
        const val KEY_CAR_ID = "car_id"

        fun createBundle(carId: Long): Bundle = bundleOf(KEY_CAR_ID to carId)
    }
}
