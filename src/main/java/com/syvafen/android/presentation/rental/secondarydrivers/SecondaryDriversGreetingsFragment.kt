/*
 * Shows the introductory section list for a rental's secondary drivers and lets the user continue
 * to the next step. The base SectionFragment obtains its content from getGenericSectionList, which
 * asks the repository for the intro of the stored rental, and renders it with the factory that
 * getViewFactory returns. That factory is a RentalShowComponentViewFactory subclass built in
 * onCreate, and it attaches a click handler to the sticky footer button as that button is bound. A
 * click is forwarded to the hosting activity through Callback.
 */
package com.syvafen.android.presentation.rental.secondarydrivers

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.core.os.bundleOf
import com.syvafen.android.data.repository.SecondaryDriversRepository
import com.syvafen.android.domain.rental.show.RentalShowComponentViewFactory
import com.syvafen.android.presentation.common.SectionFragment
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.view.ButtonView
import com.raltatia.cobalt.presentation.view.ComponentView

class SecondaryDriversGreetingsFragment : SectionFragment() {

    private var rentalId: Long = -1
    private lateinit var secondaryDriversRepository: SecondaryDriversRepository
    private lateinit var componentViewFactory: ComponentViewFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        secondaryDriversRepository = SecondaryDriversRepository(requireContext())
        rentalId = requireArguments().getLong(ARG_RENTAL_ID)
        // Built after rentalId is read so the factory receives the real id rather than the -1
        // default.
        componentViewFactory = object : RentalShowComponentViewFactory(
            requireActivity(),
            rentalId,
            parentFragmentManager,
            lifecycle
        ) {
            override fun onViewBound(item: ComponentItem, view: ComponentView<*>) {
                super.onViewBound(item, view)
                when (item) {
                    is ButtonItem -> {
                        // Only the button whose identifier matches the constant gets the next-step
                        // handler; other buttons keep the binding from super.onViewBound.
                        when (item.identifier) {
                            STICKY_FOOTER_BUTTON_IDENTIFIER -> {
                                // The cast assumes a ButtonItem is always bound to a ButtonView.
                                onStickyFooterInfoButtonViewBound(view as ButtonView)
                            }
                        }
                    }
                    else -> Unit
                }
            }
        }
    }
    override fun getViewFactory(): ComponentViewFactory = componentViewFactory

    override suspend fun getGenericSectionList(): SectionList =
        secondaryDriversRepository.getIntro(rentalId)

    @VisibleForTesting
    fun onStickyFooterInfoButtonViewBound(view: ButtonView) {
        view.setOnClickListener {
            (requireActivity() as Callback).onNextClick()
        }
    }

    override fun onReload() {
        // do nothing
    }

    override fun onError() {
        // do nothing
    }

    interface Callback {
        fun onNextClick()
    }

    companion object {
        private const val ARG_RENTAL_ID = "SecondaryDriversGreetingsFragment.RENTAL_ID"
        /**
         * Compared with ButtonItem.identifier in onViewBound to find the footer button among the
         * server-sent items.
         */
        private const val STICKY_FOOTER_BUTTON_IDENTIFIER = "sticky_footer_button"

        fun create(rentalId: Long): SecondaryDriversGreetingsFragment {
            val fragment = SecondaryDriversGreetingsFragment()
            fragment.arguments = bundleOf(ARG_RENTAL_ID to rentalId)
            return fragment
        }
    }
}
