package com.syvafen.android.presentation.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.android.data.repository.HomePageRepository
import com.syvafen.android.domain.search.SearchPresenter
import com.syvafen.android.presentation.common.SectionFragment
import com.syvafen.android.presentation.common.TopWindowInsetsConstraintLayout
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.model.SectionList
import com.google.android.material.bottomsheet.BottomSheetBehavior
import retrofit2.HttpException

/**
 * The driver's home page (GET driver/homepage, a server-driven section list) in the bottom sheet
 * over the search map. A home page the server doesn't send (no content) removes the sheet.
 */
class HomePageFragment : SectionFragment() {

    /** What the search screen does when the home page shows or goes away. */
    interface HomePageCallBack {
        fun onHomePageInit(recyclerView: RecyclerView)
        fun deleteHomePage()
    }

    private var homePageCallBack: HomePageCallBack? = null
    private var parentViewGroup: ViewGroup? = null
    private var topWindowView: TopWindowInsetsConstraintLayout? = null

    fun setHomePageCallBack(homePageCallBack: HomePageCallBack?) {
        this.homePageCallBack = homePageCallBack
    }

    /** The bottom sheet this page is shown in. */
    fun setParentViewGroup(parentViewGroup: ViewGroup) {
        this.parentViewGroup = parentViewGroup
    }

    /** The search bar's area, which the expanded sheet stops under. */
    fun setTopWindowView(topWindowView: TopWindowInsetsConstraintLayout) {
        this.topWindowView = topWindowView
    }

    /** Loads the page again when it is already on screen; else its view loads it when created. */
    fun initHomePage() {
        if (view != null) loadGenericSectionList()
    }

    fun scrollTop() {
        if (view != null) recyclerView.scrollToPosition(0)
    }

    /**
     * The sheet stays hidden until the page has loaded (onHomePageInit then opens it half way),
     * and tells the search of its moves through the callback.
     */
    fun initBottomSheetBehavior(callback: BottomSheetBehavior.BottomSheetCallback) {
        val parent = parentViewGroup ?: return
        BottomSheetBehavior.from(parent).apply {
            state = BottomSheetBehavior.STATE_HIDDEN
            addBottomSheetCallback(callback)
        }
    }

    fun removeBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        parentViewGroup?.let { BottomSheetBehavior.from(it).removeBottomSheetCallback(callback) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home_page, container, false)

    /** The sheet has no action bar: the page's title shows over its list. */
    override fun setTitle(title: String?, image: String?) {
        requireView().findViewById<TextView>(R.id.home_page_title)?.text = title
    }

    override suspend fun getGenericSectionList(): SectionList? {
        val response = HomePageRepository(requireContext()).getHomePage()
        if (!response.isSuccessful) throw HttpException(response)
        val sectionList = response.body()
        if (sectionList == null) {
            // No home page for this driver: the sheet goes away.
            homePageCallBack?.deleteHomePage()
        }
        return sectionList
    }

    override fun onLoadingSuccess(sectionList: SectionList, animate: Boolean) {
        super.onLoadingSuccess(sectionList, animate)
        val parent = parentViewGroup
        val topWindow = topWindowView
        if (parent != null && topWindow != null) {
            BottomSheetBehavior.from(parent).expandedOffset = topWindow.height
        }
        homePageCallBack?.onHomePageInit(recyclerView)
    }

    override fun onError() {
    }

    override fun onReload() {
    }

    companion object {
        // SectionFragment shows a section list given in its arguments under this key without loading.
        private const val SECTION_LIST = "SectionFragment.SECTION_LIST"

        fun create(sectionList: SectionList?): HomePageFragment = HomePageFragment().apply {
            if (sectionList != null) arguments = bundleOf(SECTION_LIST to sectionList)
        }

        /**
         * Tells the search of the sheet's moves; a collapsed sheet shows its page from the top.
         */
        fun createBottomSheetCallback(
            searchPresenter: SearchPresenter,
            behavior: BottomSheetBehavior<View>,
            homePageFragment: HomePageFragment,
        ): BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) homePageFragment.scrollTop()
                searchPresenter.onHomePageStateChanged(behavior.state)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                searchPresenter.onHomePageSlide(slideOffset)
            }
        }
    }
}
