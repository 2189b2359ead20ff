/*
 * Fragment that loads a rental's help sections from the repository and renders them through a
 * rental-specific component view factory. create puts the rental id into the arguments bundle.
 * onCreate reads the id back and builds the repository and the factory, which the base class later
 * uses through getViewFactory and getGenericSectionList. Reload and error callbacks do nothing.
 */
package com.syvafen.android.presentation.rental.show

import android.os.Bundle
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.domain.rental.show.RentalShowComponentViewFactory
import com.syvafen.android.presentation.common.SectionFragment
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.SectionList

class RentalShowHelpFragment : SectionFragment() {

    companion object {
        private const val RENTAL_ID = "RentalShowHelpFragment.RENTAL_ID"

        fun create(rentalId: Long): RentalShowHelpFragment =
            RentalShowHelpFragment().apply {
                arguments = Bundle().apply {
                    putLong(RENTAL_ID, rentalId)
                }
            }
    }

    private lateinit var rentalRepository: RentalRepository
    private lateinit var componentViewFactory: ComponentViewFactory
    /**
     * Set in onCreate; the later non-null assertions rely on onCreate having run first.
     */
    private var rentalId: Long? = null

    /**
     * @see Fragment.onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLong returns 0 for a missing key, so this throws only when the arguments bundle
        // itself is absent.
        rentalId = arguments?.getLong(RENTAL_ID) ?: throw IllegalStateException()
        rentalRepository = RentalRepository(requireContext())
        // Needs the attached activity, the child fragment manager and the lifecycle, so it is
        // built here rather than at construction.
        componentViewFactory = RentalShowComponentViewFactory(
            requireActivity(),
            rentalId!!,
            childFragmentManager,
            lifecycle
        )
    }

    /**
     * @see SectionFragment.getViewFactory
     */
    override fun getViewFactory(): ComponentViewFactory = componentViewFactory

    /**
     * @see SectionFragment.onReload
     */
    override fun onReload() = Unit

    /**
     * @see SectionFragment.onError
     */
    override fun onError() = Unit

    /**
     * @see SectionFragment.getGenericSectionList
     */
    override suspend fun getGenericSectionList(): SectionList = rentalRepository.getHelp(rentalId!!)
}
