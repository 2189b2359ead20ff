/*
 * Abstract fragment that shows a list of generic sections, taken from saved state or arguments
 * when one is there and otherwise fetched from a Deferred that the subclass supplies.
 * onViewCreated either binds the stored list at once or starts a load. The load hands `execute`
 * the success, error and completion callbacks, which update the progress bar, error view and
 * content. The bound list is kept in a field so onSaveInstanceState can persist it. Coroutines run
 * under a SupervisorJob whose children are cancelled when the view is destroyed.
 */
package com.syvafen.android.presentation.common.generic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.syvafen.android.R
import com.syvafen.android.data.model.common.GenericSection
import com.syvafen.android.data.model.common.GenericSectionList
import com.raltatia.router.Router
import com.syvafen.android.fragment.BaseFragment
import com.syvafen.android.presentation.common.GenericSectionLayout
import com.raltatia.cobalt.presentation.view.ext.bind
import com.syvafen.android.utils.execute
import com.syvafen.android.view.ErrorView

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

abstract class GenericSectionFragment : BaseFragment(), CoroutineScope {

    companion object {
        private const val GENERIC_SECTION_LIST = "GenericSectionFragment.GENERIC_SECTION_LIST"
    }

    /**
     * A SupervisorJob keeps one failed child from cancelling the whole scope, so later loads in
     * this fragment can still start.
     */
    private val job: Job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    protected val linearLayout by bind<LinearLayout>(R.id.linear_layout)
    private val progressBar by bind<ProgressBar>(android.R.id.progress)
    private val errorView by bind<ErrorView>(R.id.error_view)
    private val stickyFooterView by bind<GenericSectionLayout>(R.id.sticky_footer_section)

    private var genericSectionList: GenericSectionList? = null
    private var fadeInAnimation: Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded once per fragment instance and reused for every animated success.
        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_generic_section, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved state wins over arguments, so a list loaded after creation survives recreation
        // instead of reverting to the argument list.
        val bundle = savedInstanceState ?: arguments

        genericSectionList = bundle?.getParcelable(GENERIC_SECTION_LIST)
        // When neither bundle holds a list, the sections are fetched instead.
        genericSectionList?.let {
            bindGenericSectionList(it)
        } ?: loadGenericSectionList()
    }

    override fun onDestroyView() {
        // Only the children are cancelled, not the job itself, so the scope stays usable if the
        // view is created again from the back stack.
        job.cancelChildren()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores null if nothing has been bound yet, which makes the next onViewCreated load
        // again.
        outState.putParcelable(GENERIC_SECTION_LIST, genericSectionList)
        super.onSaveInstanceState(outState)
    }

    open fun bindGenericSectionList(genericSectionList: GenericSectionList) {
        this.genericSectionList = genericSectionList
        supportActionBar.title = genericSectionList.title
        linearLayout.visibility = View.VISIBLE
        // The footer is bound before any redirect. Section inflation still runs after
        // `redirectTo()` finishes the activity.
        genericSectionList.stickyFooterSection?.bindStickyFooterSection()
        genericSectionList.redirectTo?.redirectTo()
        getViewFactory().inflateGenericSectionList(linearLayout, genericSectionList)
    }

    open fun loadGenericSectionList() {
        // With the default null Deferred nothing is loaded and no progress is shown.
        getGenericSectionList()?.let { genericSectionList ->
            onLoadingStart()
            execute(this as CoroutineScope, { genericSectionList.await() }, this::onLoadingSuccess, this::onLoadingError, this::onLoadingComplete)
        }
    }

    /**
     * Skips onLoadingStart and the fade, so content refreshes without a spinner. An error still
     * shows the error view, whose retry uses the non-silent load.
     */
    open fun loadGenericSectionListSilently() {
        getGenericSectionList()?.let { genericSectionList ->
            execute(this as CoroutineScope, { genericSectionList.await() }, { onLoadingSuccess(it, false) }, this::onLoadingError, this::onLoadingComplete)
        }
    }

    private fun GenericSection.bindStickyFooterSection() {
        stickyFooterView.viewFactory = getViewFactory()
        stickyFooterView.bindSection(this)
        stickyFooterView.visibility = View.VISIBLE
    }

    /**
     * Treats the string as a route: it opens the route, closes the host activity, and swaps the
     * transition for a fade.
     */
    private fun String.redirectTo() {
        Router.open(requireContext(), this)
        requireActivity().finish()
        requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun onLoadingStart() {
        // The spinner appears only when no content is visible, such as on a first load. A reload
        // over existing content keeps it hidden.
        progressBar.visibility = if (linearLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    private fun onLoadingError(t: Throwable) {
        onError()
        linearLayout.visibility = View.GONE
        stickyFooterView.visibility = View.GONE
        errorView.setError(t)
        errorView.visibility = View.VISIBLE
        // Retry calls the subclass hook and forces the spinner visible. It then reloads through
        // the normal path, where onLoadingStart shows the spinner again because the content is now
        // gone.
        errorView.setOnActionClickListener(object : ErrorView.OnActionClickListener {
            override fun onActionClick() {
                onReload()
                progressBar.visibility = View.VISIBLE
                errorView.visibility = View.GONE
                loadGenericSectionList()
            }
        })
    }

    private fun onLoadingComplete() {
        progressBar.visibility = View.GONE
    }

    /**
     * Used as the callback on the normal load path, so results there always fade in.
     */
    private fun onLoadingSuccess(genericSectionList: GenericSectionList) = onLoadingSuccess(genericSectionList, true)

    private fun onLoadingSuccess(genericSectionList: GenericSectionList, animate: Boolean) {
        bindGenericSectionList(genericSectionList)
        if (animate) {
            linearLayout.startAnimation(fadeInAnimation)
        }
        linearLayout.visibility = View.VISIBLE
    }

    /**
     * Subclasses override this to provide data. Null disables loading.
     */
    open fun getGenericSectionList(): Deferred<GenericSectionList>? = null

    abstract fun onError()

    abstract fun onReload()

    /**
     * A new factory is built on each call, for the footer and for the section list alike.
     */
    protected open fun getViewFactory(): GenericViewFactory = GenericViewFactory(requireActivity(), lifecycleRegistry = lifecycle)
}
