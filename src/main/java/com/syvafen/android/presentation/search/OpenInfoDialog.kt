/*
 * Hosts a three-page introduction dialog in a ViewPager, where a single next button moves through
 * the pages and its label and icon follow the selected page. The inner adapter builds each page as
 * an OpenInfoFragment and hands it the toggle flag from the arguments, the analytics callback and
 * this dialog as its open-button listener. When a page reports an open-button click, the dialog
 * sends a result to its target fragment and closes. The pager position is saved in the bundle and
 * used again when the pager is rebuilt.
 */
package com.syvafen.android.presentation.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import butterknife.ButterKnife
import butterknife.OnClick
import com.syvafen.android.R
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.view.ext.bindView
import me.relex.circleindicator.CircleIndicator

class OpenInfoDialog : DialogFragment(), OpenInfoFragment.OnOpenButtonClickListener {

    private val viewPagerView: ViewPager by bindView(R.id.viewPager)
    private val circleIndicatorView: CircleIndicator by bindView(R.id.indicator)
    private val nextButton: Button by bindView(R.id.button_next_step)

    /**
     * Read from the arguments in onViewCreated, before the adapter creates the pages that receive
     * it.
     */
    private var showOpenToggle: Boolean = false

    /**
     * Kept so that a later call to initOpenInfoViewPager removes the previous listener instead of
     * adding a second one.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    var analyticsCallback: OpenInfoFragment.AnalyticsCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_openinfo_host, container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog)
    }

    override fun onStart() {
        super.onStart()

        // Portrait-only devices get a fixed height and the rest get full height. The wide-tablet
        // flag then overrides both values, so on those devices the height is always the fixed
        // dimension.
        var height = if (resources.getBoolean(R.bool.portrait_only)) {
            resources.getDimensionPixelOffset(R.dimen.open_info_host_height)
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        val width: Int
        if (resources.getBoolean(R.bool.open_info_host_is_wide_on_tablet)) {
            width = resources.getDimensionPixelOffset(R.dimen.open_info_host_width_ext)
            height = resources.getDimensionPixelOffset(R.dimen.open_info_host_height)
        } else {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val dialog = dialog!!
        dialog.window!!.setLayout(width, height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)

        showOpenToggle = arguments?.getBoolean(ARG_SHOW_OPEN_TOGGLE) ?: false

        initOpenInfoViewPager(0)
    }

    private fun initOpenInfoViewPager(position: Int) {
        val pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager)
        viewPagerView.adapter = pagerAdapter
        // The limit equals the page count, so once the three pages are created they stay alive and
        // are not rebuilt while swiping.
        viewPagerView.offscreenPageLimit = NUM_PAGES
        circleIndicatorView.setViewPager(viewPagerView)

        pageChangeListener?.let { viewPagerView.removeOnPageChangeListener(it) }
        viewPagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Positions 0 and 1 get their own labels with a dark forward arrow. Every later
                // position, which here is only 2, gets the final label and icon.
                val (resText, resDrawable) = when (position) {
                    0 -> Pair(R.string.open_intro_discover_button, R.drawable.ic_arrow_forward_black)
                    1 -> Pair(R.string.open_intro_access_button, R.drawable.ic_arrow_forward_black)
                    else -> Pair(R.string.open_intro_drive_button, R.drawable.ic_arrow_forward_white_and_rotate_black)
                }
                nextButton.setText(resText)
                nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, resDrawable, 0)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }.also { pageChangeListener = it })

        viewPagerView.currentItem = position
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(PAGER_POSITION_KEY, viewPagerView.currentItem)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Rebuilds the pager set up in onViewCreated, starting at the saved position, or at page 0
        // when there is no bundle.
        initOpenInfoViewPager(if (savedInstanceState != null) savedInstanceState.getInt(PAGER_POSITION_KEY) else 0)
    }

    @OnClick(R.id.button_next_step)
    protected fun onNextClick() {
        // On the last page (index 2) nextPage is 3, which is greater than NUM_PAGES - 1 = 2, so
        // the dialog closes instead of paging.
        val nextPage = viewPagerView.currentItem + 1
        if (nextPage > NUM_PAGES - 1) {
            dismiss()
        } else {
            viewPagerView.currentItem = nextPage
        }
    }

    override fun onOpenButtonClick() {
        AnalyticsUtils.sendView("/search/open_popin/clicked")
        // Without a target fragment nothing is sent and the dialog stays open.
        val targetFragment = targetFragment
        if (targetFragment != null) {
            val intent = Intent()
            intent.putExtra(OPEN_BUTTON_CLICK, true)
            // Calls the target's onActivityResult directly with its request code, and the target
            // can read the result with isOpenButtonClick.
            targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A simple pager adapter that represents 3 [OpenInfoFragment] objects, in sequence.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return NUM_PAGES
        }

        /**
         * analyticsCallback is read when a page is created, so it must be assigned before the
         * pager first asks for pages.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = OpenInfoFragment.create(position, showOpenToggle)
            fragment.setAnalyticsCallback(analyticsCallback)
            fragment.setOnOpenButtonClickListener(this@OpenInfoDialog)
            return fragment
        }
    }

    companion object {

        private const val NUM_PAGES = 3

        private const val OPEN_BUTTON_CLICK = "OpenInfoDialog.OPEN_BUTTON_CLICK"
        private const val PAGER_POSITION_KEY = "OpenInfoDialog.ADAPTER_POSITION"
        private const val ARG_SHOW_OPEN_TOGGLE = "OpenInfoDialog.SHOW_OPEN_TOGGLE"

        /**
         * Returns false for a null intent or one without the extra, so results from other sources
         * are not taken as open-button clicks.
         */
        fun isOpenButtonClick(intent: Intent?): Boolean {
            return intent?.getBooleanExtra(OPEN_BUTTON_CLICK, false) ?: false
        }

        /**
         * showOpenToggle defaults to true here, while a dialog created without arguments falls
         * back to false in onViewCreated.
         */
        fun create(showOpenToggle: Boolean = true): OpenInfoDialog {
            val fragment = OpenInfoDialog()
            val args = Bundle()
            args.putBoolean(ARG_SHOW_OPEN_TOGGLE, showOpenToggle)
            fragment.arguments = args
            return fragment
        }
    }
}
