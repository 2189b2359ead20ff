/*
 * Shows a rental's pickup and return instructions as swipeable pages, one child fragment per info
 * card, picked by the card's type. onViewCreated reads the cards, starting index and rental id
 * from the arguments, sets up the pager adapter, then wires the toolbar, page-change callback and
 * a Compose page control. pagePosition is Compose state shared by the pager callback and the page
 * control, so moving by either one updates the other. Each page that is shown is also reported to
 * analytics with a label saying how the user reached it.
 */
package com.syvafen.android.presentation.rental.pickupreturn

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.help.HelpSource
import com.syvafen.android.presentation.help.home.HelpHomeActivity
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.model.BasicBigInfoCard
import com.raltatia.cobalt.model.BigInfoCardItem
import com.raltatia.cobalt.model.MapBigInfoCard
import com.raltatia.cobalt.presentation.composable.PageControl
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.material.appbar.MaterialToolbar

class PickupReturnFragment : Fragment() {

    /**
     * Holds 0 until onViewCreated reads it from the arguments; tracking, the adapter and help all
     * use it after that.
     */
    private var rentalId: Long = 0

    private val toolbar: MaterialToolbar by bind(R.id.toolbar)
    private val viewPager: ViewPager2 by bind(R.id.pager)
    private val pageControlView: ComposeView by bind(R.id.page_control)

    /**
     * Compose state, so PageControl recomposes whenever the pager callback or a page control click
     * changes it.
     */
    private var pagePosition by mutableIntStateOf(0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pickup_return, container, false)
    }

    /**
     * Needed because the pre-Tiramisu branch calls the deprecated untyped getParcelableArrayList.
     */
    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = requireArguments()
        // Fails with IllegalArgumentException if the arguments hold no card list.
        val pickupReturns = requireNotNull(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelableArrayList("PickupReturnBottomSheetFragment.ITEMS", BigInfoCardItem::class.java)
            } else {
                args.getParcelableArrayList<BigInfoCardItem>("PickupReturnBottomSheetFragment.ITEMS")
            }
        )

        // getInt returns 0 when the key is missing. The index must fall inside the list, or the
        // indexing at the bindToolbar call throws.
        val currentPickupReturnIndex = args.getInt("PickupReturnBottomSheetFragment.CURRENT_ITEM_INDEX")
        rentalId = args.getLong("PickupReturnBottomSheetFragment.RENTAL_ID")

        viewPager.adapter = PickupReturnPagerAdapter(this, pickupReturns, rentalId)
        viewPager.clipToPadding = false
        // Set after the adapter is attached so there are pages to select, then copied into
        // pagePosition so the page control starts on the same page.
        viewPager.currentItem = currentPickupReturnIndex
        pagePosition = viewPager.currentItem

        bindToolbar(pickupReturns[currentPickupReturnIndex].pageTitle)
        initViewPager(pickupReturns)
        // The first page is reported as "click". Later pages are reported as "swipe" or as page
        // control navigation.
        sendTracking("click", pickupReturns[currentPickupReturnIndex])
    }

    private fun initViewPager(pickupReturns: ArrayList<BigInfoCardItem>) {
        // Set when the page change comes from the page control, so it is not tracked as a swipe
        var isPageControlClick = false
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Record the new position first, then track and retitle. The click flag is cleared
                // on every selection, so it only suppresses the one change that a page control
                // click caused.
                pagePosition = position
                if (!isPageControlClick) sendTracking("swipe", pickupReturns[position])
                isPageControlClick = false
                bindToolbar(pickupReturns[position].pageTitle)
            }
        })

        // A back click from position 2 sets the flag, moves to page 1 and sends
        // "navigation_backward" for card 1. The onPageSelected that follows skips "swipe", so that
        // card is tracked once.
        pageControlView.setContent {
            CobaltTheme {
                PageControl(
                    contentPadding = PaddingValues(Dimens.Spacing.SIZE_200),
                    pageCount = pickupReturns.size,
                    currentPagePosition = pagePosition,
                    onBackClick = {
                        isPageControlClick = true
                        pagePosition -= 1
                        viewPager.setCurrentItem(pagePosition, true)
                        sendTracking("navigation_backward", pickupReturns[pagePosition])
                    },
                    onForwardClick = {
                        isPageControlClick = true
                        pagePosition += 1
                        viewPager.setCurrentItem(pagePosition, true)
                        sendTracking("navigation_forward", pickupReturns[pagePosition])
                    }
                )
            }
        }
    }

    /**
     * Every event uses the same screen path and rental id. Only the source label and the card
     * identifier change.
     */
    private fun sendTracking(source: String, pickupReturn: BigInfoCardItem) {
        AnalyticsUtils.sendView(
            "/rental/show/access_instructions",
            rentalId,
            mapOf(
                "source" to source,
                "identifier" to pickupReturn.identifier
            )
        )
    }

    /**
     * Runs again on each page change. A null title leaves the previous page's title in place.
     */
    private fun bindToolbar(title: String?) {
        if (title != null) toolbar.title = title

        toolbar.setNavigationOnClickListener {
            // Back navigation closes the whole host activity.
            activity?.finish()
        }

        // Help
        toolbar.menu?.clear()
        // The menu is cleared first so that rebinding on each page doesn't add the help item
        // again.
        toolbar.inflateMenu(R.menu.common_help)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_help -> {
                    showHelp()
                    true
                }
                else -> false
            }
        }
    }

    private fun showHelp() {
        Timber.i("showHelp")
        // Opens help tied to this rental, with RENTAL as the source.
        startActivity(HelpHomeActivity.createWithRentalId(requireContext(), rentalId, HelpSource.RENTAL))
    }

    companion object {
    }

    /**
     * Built on the child fragment manager and this fragment's lifecycle, so the page fragments
     * belong to this fragment.
     */
    class PickupReturnPagerAdapter(
        fragment: Fragment,
        private val items: ArrayList<BigInfoCardItem>,
        private val rentalId: Long
    ) :
        FragmentStateAdapter(fragment.childFragmentManager, fragment.lifecycle) {

        override fun getItemCount(): Int = items.size

        override fun createFragment(position: Int): Fragment {
            // Return a NEW fragment instance for each item
            val item = items[position]

            Timber.i("Creating ${item.type} fragment")

            return when (item.type) {
                // The cast expects each card's type to match its class. A card marked as a map
                // that isn't a MapBigInfoCard throws ClassCastException.
                BigInfoCardItem.Type.BIG_INFO_CARD_MAP -> PickupReturnMapFragment.create(item as MapBigInfoCard, rentalId)
                BigInfoCardItem.Type.BIG_INFO_CARD_BASIC -> PickupReturnBasicFragment.create(item as BasicBigInfoCard, rentalId)
            }
        }
    }
}
