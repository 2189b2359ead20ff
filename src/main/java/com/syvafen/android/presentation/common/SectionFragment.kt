/*
 * Base fragment that loads a SectionList, filters it and shows it in a RecyclerView, along with a
 * progress bar, an error view and an optional sticky footer. In onViewCreated a list is taken from
 * saved state or arguments; if there is none, loadGenericSectionList collects getSectionListFlow.
 * onLoadingSuccess hands each list to the SectionListController, which reports lists back through
 * bindSections to bindGenericSectionList. That method filters the list, then sets the title,
 * footer, redirect, adapter items and anchor scroll. onCreate must run before onViewCreated,
 * because it builds the view factory and controller that the adapter and success path use.
 */
package com.syvafen.android.presentation.common

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.common.BaseComponentViewFactory
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.utils.consume
import com.raltatia.cobalt.domain.ComponentRecyclerAdapter
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.domain.SectionListController
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.view.CircleTransform
import com.raltatia.cobalt.presentation.view.ComponentView
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.raltatia.router.Router
import com.raltatia.timber.Timber
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

/**
 * An abstraction of a Fragment that shows a list of SectionList
 */
abstract class SectionFragment : BaseFragment() {
    private lateinit var progressBar: ProgressBar
    lateinit var recyclerView: RecyclerView
        protected set
    private lateinit var errorView: ErrorView
    private lateinit var sectionListController: SectionListController
    lateinit var componentRecyclerAdapter: ComponentRecyclerAdapter
        protected set
    private lateinit var componentViewFactory: ComponentViewFactory

    /**
     * Holds the filtered list once bindGenericSectionList runs, and backs getMeta and
     * getSectionList; onLoadingSuccess briefly sets it to the unfiltered value.
     */
    private var sectionList: SectionList? = null
    /**
     * The unfiltered list last delivered to onLoadingSuccess; this, not the filtered copy, is
     * saved so a restore runs filterItem again.
     */
    private var originalSectionList: SectionList? = null

    /**
     * An anchor read from the arguments; it is used on the first bind and then cleared, so later
     * rebinds keep the user's scroll position.
     */
    private var uriFragment: String? = null
    private var fadeInAnimation: Animation? = null
    /**
     * Kept so the pending title image request can be cancelled in onDestroyView.
     */
    private var titleImageTarget: Target? = null

    private var stickyFooterView: SectionLayout? = null

    /**
     * The only route from the controller back into this fragment's binding code.
     */
    private val sectionListControllerCallback = object : SectionListController.Callback {
        override fun bindSections(sectionList: SectionList) {
            bindGenericSectionList(sectionList)
        }
    }

    /**
     * Gates the footer's visibility whenever a non-null footer section is bound.
     */
    private var canShowStickyFooter: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded once and reused for every animated success.
        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        // Wraps the base factory so every bound component view also reaches the
        // onComponentViewBound hook for subclasses.
        componentViewFactory = object : BaseComponentViewFactory(requireContext(), lifecycle) {
            override fun onViewBound(item: ComponentItem, view: ComponentView<out ComponentItem>) {
                super.onViewBound(item, view)
                onComponentViewBound(item, view)
            }
        }
        sectionListController = SectionListController(requireContext(), lifecycle, sectionListControllerCallback)
        // Paired with removeObserver in onDestroyView.
        lifecycle.addObserver(sectionListController)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_generic_section_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(android.R.id.list)
        progressBar = view.findViewById(android.R.id.progress)
        errorView = view.findViewById(R.id.error_view)
        stickyFooterView = findStickyFooterView(view)

        // Uses getViewFactory, so an override changes both the list rows and the sticky footer.
        componentRecyclerAdapter = ComponentRecyclerAdapter(getViewFactory())
        recyclerView.adapter = componentRecyclerAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // canScrollVertically(1) checks downward scrolling, so the footer is selected only
                // once the list is at its bottom.
                stickyFooterView?.isSelected = !recyclerView.canScrollVertically(1)
            }
        })

        uriFragment = arguments?.getString(URI_FRAGMENT)
        // Saved state takes priority, then arguments, then any list the field still holds from an
        // earlier view of this same fragment instance.
        sectionList = (savedInstanceState?.getParcelable<SectionList>(SECTION_LIST) ?: arguments?.getParcelable<SectionList>(SECTION_LIST)) ?: sectionList

        // A list already in hand is shown at once with the default fade-in and no progress bar;
        // otherwise a load starts.
        if (sectionList != null) {
            onLoadingSuccess(sectionList!!)
            onLoadingComplete()
        } else {
            loadGenericSectionList()
        }
    }

    open fun getSectionListFlow(): Flow<SectionList> {
        // The default flow emits at most one value: nothing when getGenericSectionList returns
        // null, so only completion follows.
        return flow {
            getGenericSectionList()?.let { emit(it) }
        }
    }

    override fun onDestroyView() {
        lifecycle.removeObserver(sectionListController)
        // Stops a late image callback from touching the action bar after the view is gone.
        titleImageTarget?.let { Picasso.get().cancelRequest(it) }
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(SECTION_LIST, originalSectionList)
        super.onSaveInstanceState(outState)
    }

    /**
     * Loads the [SectionList] from [getSectionListFlow] and displays it with [onLoadingSuccess]
     */
    open fun loadGenericSectionList() {
        Timber.d("loadGenericSectionList")
        onLoadingStart()
        // The animate flag is supplied by consume for each value and passed through to
        // onLoadingSuccess.
        consume(getSectionListFlow(), { animate, value ->
            this.onLoadingSuccess(value, animate)
        }, ::onLoadingError, ::onLoadingComplete)
    }

    /**
     * Loads the [SectionList] from [getSectionListFlow] without showing the progress bar,
     * errors are only displayed when [showError] is true
     */
    open fun loadGenericSectionListSilently(showError: Boolean) {
        Timber.d("loadGenericSectionListSilently")
        // distinctUntilChanged drops equal consecutive emissions, so unchanged data is not
        // rebound; values never animate, and errors are ignored unless showError is set.
        consume(getSectionListFlow().distinctUntilChanged(), { _, value ->
            this.onLoadingSuccess(value, false)
        }, { throwable ->
            if (showError) {
                onLoadingError(throwable)
            }
        }, ::onLoadingComplete)
    }

    open fun bindGenericSectionList(sectionList: SectionList) {
        Timber.v("bindGenericSectionList $sectionList")
        // filterItems returns copies, so the list passed in keeps all its items.
        val sectionListFiltered = filterItems(sectionList)
        this.sectionList = sectionListFiltered

        // Set title
        setTitle(sectionListFiltered.title, sectionListFiltered.titleImageUrl)
        bindStickyFooterSection(sectionListFiltered.stickyFooterSection)

        val redirectTo = sectionListFiltered.redirectTo
        // The redirect opens another page and finishes the activity, but the steps below still
        // run.
        if (redirectTo != null) {
            redirectTo(redirectTo)
        }

        // The anchor is looked up only after setItems, so the search covers the new items.
        componentRecyclerAdapter.setItems(sectionListFiltered)

        if (uriFragment != null) {
            scrollToAnchor(uriFragment!!, componentRecyclerAdapter)
            uriFragment = null
        }
    }

    private fun bindStickyFooterSection(sectionItem: SectionItem?) {
        // Layouts without a footer view skip footer binding entirely.
        val stickyFooterView = this.stickyFooterView ?: return

        Timber.d("bindStickyFooterSection canShowStickyFooter=$canShowStickyFooter $sectionItem")
        if (sectionItem == null) {
            // Old child views are cleared so a list without a footer shows nothing stale.
            stickyFooterView.removeAllViews()
            stickyFooterView.visibility = View.GONE
        } else {
            stickyFooterView.setViewFactory(getViewFactory())
            stickyFooterView.bindSection(sectionItem)
            stickyFooterView.isVisible = canShowStickyFooter
        }
    }

    open suspend fun getGenericSectionList(): SectionList? = null

    protected open fun getViewFactory(): ComponentViewFactory {
        return componentViewFactory
    }

    protected fun getMeta(): Map<String, String>? {
        return sectionList?.meta
    }

    open fun onComponentViewBound(item: ComponentItem, view: ComponentView<out ComponentItem>) {
    }

    fun getSectionList(): SectionList? = sectionList

    /**
     * Scrolls until the element having the anchor [uriFragment]
     * @param uriFragment
     */
    private fun scrollToAnchor(uriFragment: String, dataAdapter: ComponentRecyclerAdapter) {
        Timber.d("scrollToAnchor $uriFragment")
        // An anchor that matches no section or item leaves the scroll position unchanged.
        val position: Int = dataAdapter.findSectionOrItemPosition(uriFragment) ?: return
        // Assumes a layout manager is set on the list; the !! throws otherwise.
        val layoutManager = recyclerView.layoutManager!!
        layoutManager.scrollToPosition(position)
    }

    /**
     * Opens the given page and finishes the current activity
     * @param redirectTo
     */
    private fun redirectTo(redirectTo: String) {
        Timber.d("redirectTo $redirectTo")
        Router.open(requireContext(), redirectTo)
        requireActivity().finish()
        requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun onLoadingStart() {
        Timber.d("onLoadingStart")
        // The spinner shows only while no list is visible, so a reload does not hide content
        // already on screen.
        progressBar.isVisible = !recyclerView.isVisible
    }

    fun onLoadingError(error: Throwable) {
        Timber.e(error)
        // The subclass hook runs first, then every content view is hidden behind the error view.
        onError()
        progressBar.isVisible = false
        recyclerView.isVisible = false
        stickyFooterView?.isVisible = false

        // The retry action calls onReload, swaps the error view for the spinner and runs the full
        // load, which shows progress again.
        errorView.bindError(error, {
            onReload()
            progressBar.isVisible = true
            errorView.isVisible = false
            loadGenericSectionList()
        })
        errorView.isVisible = true
    }

    protected open fun onLoadingComplete() {
        Timber.d("onLoadingComplete")
        // Runs after success or error, so the spinner is hidden either way.
        progressBar.isVisible = false
    }

    protected open fun onLoadingSuccess(sectionList: SectionList, animate: Boolean = true) {
        Timber.d("onLoadingSuccess")
        progressBar.isVisible = false
        // Both fields take the unfiltered list here; the filtered copy replaces sectionList once
        // the controller calls bindSections.
        this.originalSectionList = sectionList
        this.sectionList = sectionList
        // Passing the list to the controller is how binding is reached.
        sectionListController.sectionList = sectionList
        if (animate) {
            recyclerView.startAnimation(fadeInAnimation)
        }
        recyclerView.isVisible = true
    }

    abstract fun onError()

    abstract fun onReload()

    protected fun getStickyFooterView(): SectionLayout? = stickyFooterView

    /** Where the list's sticky footer section is bound: the layout's own sticky_footer by default. */
    protected open fun findStickyFooterView(view: View): SectionLayout? = view.findViewById(R.id.sticky_footer)

    /**
     * Sets the title of the screen, with a rounded image before it when one is given.
     * @param title A String for the title
     * @param image An image given by [SectionList.titleImageUrl]
     */
    protected open fun setTitle(title: String?, image: String?) {
        // With no usable image URL, only the plain title is set and nothing is loaded.
        if (image.isNullOrBlank()) {
            supportActionBar.title = title
        } else {
            // Used for both width and height, giving a square bitmap that CircleTransform rounds.
            val dimension = resources.getDimensionPixelSize(R.dimen.grid_size_200)
            titleImageTarget = object : Target {
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    // A failed image load still sets the title, just without a logo.
                    supportActionBar.title = title
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    // not implemented
                }

                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    supportActionBar.setLogo(BitmapDrawable(resources, bitmap))
                    // The three leading spaces put a gap between the logo and the title text.
                    supportActionBar.title = "   $title"
                }
            }.also { target ->
                Picasso.get().load(image).transform(CircleTransform()).resize(dimension, dimension).into(target)
            }
        }
    }

    /**
     * Override this method to filter items
     */
    open fun filterItem(item: ComponentItem): Boolean = true

    /**
     * Only sections and the footer section are replaced; every other field is copied as it is, and
     * a null section list stays null.
     */
    private fun filterItems(sectionList: SectionList): SectionList {
        return sectionList.copy(
            sections = sectionList.sections?.map { s -> filterItems(s) }?.toMutableList(),
            stickyFooterSection = sectionList.stickyFooterSection?.let { filterItems(it) }
        )
    }

    private fun filterItems(section: SectionItem): SectionItem {
        // Keeps the items for which filterItem returns true. For example, three items with one
        // rejected leave two; a null item list stays null.
        return section.copy(items = section.items?.filter { item -> filterItem(item) }?.toMutableList())
    }

    companion object {
        private const val SECTION_LIST = "SectionFragment.SECTION_LIST"
        private const val URI_FRAGMENT = "SectionFragment.URI_FRAGMENT"

        /**
         * Reads the same key that onSaveInstanceState writes, for code that has a Bundle but no
         * fragment instance.
         */
        fun getSectionList(savedInstanceState: Bundle?): SectionList? {
            return savedInstanceState?.getParcelable<SectionList>(SECTION_LIST)
        }
    }
}
