/*
 * Shows a bottom sheet that opens expanded at full height and pages through a list of fragments in
 * a ViewPager2, with a dot indicator, a toolbar title and a next button. Callers build it through
 * create, which stores the title and a parcelable list of Page entries in the arguments. Each Page
 * names a fragment class and the bundle that fragment receives. onViewCreated reads the arguments
 * back and builds the pager. Each time a page is selected, the button text is taken from that
 * page's bundle and the analytics callback gets the position. The current page is saved in the
 * instance state, and the pager is rebuilt at that page on restore.
 */
package com.syvafen.android.presentation.common

import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.bindView
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetDialog
import me.relex.circleindicator.CircleIndicator3

class InfoBottomSheet : BaseBottomSheetDialogFragment() {

    /**
     * This is a plain field that is not kept in the arguments, so a sheet the system recreates
     * starts with it null until a caller sets it again.
     */
    var analyticsCallback: AnalyticsCallback? = null

    /** Some callers set [analyticsCallback] through this call. */
    @JvmName("bindAnalyticsCallback")
    fun setAnalyticsCallback(callback: AnalyticsCallback?) {
        analyticsCallback = callback
    }

    interface AnalyticsCallback {
        fun onPageView(position: Int)
    }

    private val viewPagerView by bindView<ViewPager2>(R.id.onboarding_view_pager)
    private val circleIndicatorView by bindView<CircleIndicator3>(R.id.onboarding_page_indicator)
    private val nextButton by bindView<Button>(R.id.onboarding_next_button_1)
    private val toolbar by bindView<Toolbar>(R.id.toolbar)

    private var title: String? = null
    /**
     * Assigned in onViewCreated; pageCount, the adapter and the click handler all read it, so
     * using any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var pages: ArrayList<Page>

    private val pageCount get() = pages.size

    /**
     * Holds the last registered callback so initInfoViewPager can unregister it first. Without
     * this, a restore would leave two callbacks, and onPageView would fire twice per page change.
     */
    private var pageChangeCallback: OnPageChangeCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.info_bottom_sheet, container)
    }

    override fun onStart() {
        // Runs after super.onStart, once the view sits inside the dialog, so its parent is the
        // sheet container whose height can be forced to fill the screen.
        super.onStart()
        (requireView().parent as? ViewGroup)?.apply {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The `!!` throws if ARG_PAGES is absent, so the sheet must be built through create.
        pages = arguments?.getParcelableArrayList<Page>(ARG_PAGES)!!
        title = arguments?.getString(ARG_TITLE)

        initInfoViewPager(0, pages)
        nextButton.setOnClickListener {
            // For example, with three pages on item 2, nextPosition is 3, which is not less than
            // 3, so the sheet dismisses instead of moving.
            val nextPosition = viewPagerView.currentItem + 1
            if (nextPosition >= pageCount) {
                dismiss()
            } else {
                viewPagerView.currentItem = nextPosition
            }
        }
        toolbar.title = title
        toolbar.setNavigationOnClickListener {
            dismiss()
        }
        // Only the first page's text decides this initial visibility; later pages set the button
        // in onPageSelected. An empty page list throws NoSuchElementException here.
        if (pages.first().args.getButton() != null) {
            nextButton.visibility = View.VISIBLE
        }
        viewPagerView.disableNestedScrolling()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(ARG_ADAPTER_POSITION, viewPagerView.currentItem)
        super.onSaveInstanceState(outState)
    }

    /**
     * This runs after onViewCreated, so on restore the pager is built twice: first at page 0, then
     * again here at the saved page.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            val position = it.getInt(ARG_ADAPTER_POSITION)
            initInfoViewPager(position, pages)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Sets the behavior to expanded so the sheet opens fully rather than at its collapsed peek
        // height.
        dialog.behavior.state = STATE_EXPANDED
        return dialog
    }

    private fun ViewPager2.disableNestedScrolling() {
        // A ViewPager2's first child is its internal RecyclerView. Turning off its nested
        // scrolling stops page scrolls from being passed to the enclosing sheet, and the
        // overscroll glow is also removed.
        when (val recyclerView = getChildAt(0)) {
            is RecyclerView -> {
                recyclerView.isNestedScrollingEnabled = false
                recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            }
        }
    }

    private fun initInfoViewPager(
        position: Int,
        pages: List<Page>
    ) {
        val pagerAdapter = ScreenSlidePagerAdapter(requireActivity())
        viewPagerView.adapter = pagerAdapter
        // Keeps every page alive at once. ViewPager2 rejects a limit of 0, so an empty page list
        // would throw here.
        viewPagerView.offscreenPageLimit = pageCount
        // Called after the adapter is set, so the indicator can read the page count from it.
        circleIndicatorView.setViewPager(viewPagerView)
        pageChangeCallback?.let { viewPagerView.unregisterOnPageChangeCallback(it) }
        viewPagerView.registerOnPageChangeCallback(object : OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                val nextButtonText = pages[position].args.getButton()
                nextButton.setTextOrHide(nextButtonText)
                analyticsCallback?.onPageView(position)
            }
        }.also { pageChangeCallback = it })
        viewPagerView.currentItem = position
    }

    /**
     * Passing the sheet itself puts the page fragments under this sheet's child fragment manager
     * and ties them to its lifecycle.
     */
    private inner class ScreenSlidePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(this@InfoBottomSheet) {
        override fun getItemCount(): Int {
            return pageCount
        }

        override fun createFragment(position: Int): Fragment {
            val page = pages[position]
            // The match is on the exact class, so a subclass of either fragment falls to the else
            // branch and throws.
            return when (page.clazz) {
                InfoFragment::class.java -> {
                    InfoFragment.create(position, page.args)
                }
                BifurcationInfoFragment::class.java -> {
                    BifurcationInfoFragment.create(page.args)
                }
                else -> {
                    throw IllegalStateException("${page.clazz} not handled")
                }
            }
        }
    }

    private fun Bundle.getButton() = getString(ARG_BUTTON)

    /**
     * Written to a parcel as the class, serialized, followed by the bundle, and read back in that
     * same order by CREATOR.
     */
    class Page(val clazz: Class<out Fragment>, val args: Bundle) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(clazz)
            dest.writeBundle(args)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Page> {
                override fun createFromParcel(parcel: Parcel) =
                    Page(
                        parcel.readSerializable() as Class<out Fragment>,
                        parcel.readBundle(Page::class.java.classLoader)!!
                    )

                override fun newArray(size: Int) = arrayOfNulls<Page?>(size)
            }
        }
    }

    companion object {
        const val ARG_TITLE = "InfoBottomSheet.TITLE"
        const val ARG_PAGES = "InfoBottomSheet.PAGES"
        const val ARG_ADAPTER_POSITION = "InfoBottomSheet.ADAPTER_POSITION"
        const val ARG_BUTTON = "InfoBottomSheet.BUTTON"

        fun create(
            title: String? = null,
            pages: ArrayList<Page>
        ) = InfoBottomSheet().apply {
            arguments = bundleOf(
                ARG_TITLE to title,
                ARG_PAGES to pages
            )
        }
    }
}
