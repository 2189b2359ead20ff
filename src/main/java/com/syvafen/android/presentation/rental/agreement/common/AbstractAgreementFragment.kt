/*
 * Base for agreement step fragments that take all data and host controls from the attached
 * Callback, which must be the host context. On view creation it binds the callback's agreement
 * when the callback reports ready, then fires the step analytics hook with the rental id.
 * Subclasses reshape the agreement through assemble and save it via the callback, then either
 * rebind or move to the next step once the save completes. Child pages are swapped into a content
 * frame, and onBackPressed unwinds their back stack.
 */
package com.syvafen.android.presentation.rental.agreement.common

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.presentation.BaseFragment
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.timber.Timber

abstract class AbstractAgreementFragment : BaseFragment {

    /**
     * Set in onAttach and cleared in onDetach, so every accessor going through requireCallback
     * works only while the fragment is attached.
     */
    private var callback: Callback? = null

    constructor()

    @Suppress("unused")
    constructor(layoutId: Int) : super(layoutId)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast at attach time if the host does not implement Callback, because every step
        // depends on it for data and button control.
        if (context is Callback) {
            callback = context
        } else {
            throw IllegalStateException("Activity must implements Callbacks.")
        }
    }

    override fun onDetach() {
        // Cleared before calling super, so the fragment keeps no reference to the host once it
        // detaches.
        callback = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the callback is not ready, binding is skipped here, but the analytics event below is
        // still sent.
        if (requireCallback().isReady) {
            bindAgreement(requireCallback().agreement)
        }
        trackAnalyticsStepEvent(requireCallback().rentalId)
    }

    open fun requireCallback(): Callback {
        // This cast of the nullable field throws when it is called while detached, such as before
        // onAttach or after onDetach.
        return callback as Callback
    }

    open fun onPrimaryButtonClick() {
        Timber.v("onPrimaryButtonClick")
    }

    abstract fun bindAgreement(agreement: Agreement)

    open fun onSecondaryButtonClick(buttonItem: ButtonItem?) {
        Timber.v("onSecondaryButtonClick")
    }

    open fun onBackPressed(): Boolean {
        // Pops one child page pushed by addFragment; false tells the caller that the back press
        // was not consumed here.
        return if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            true
        } else {
            false
        }
    }

    open fun isBackButtonEnabled() = true

    /**
     * No-op by default; onViewCreated calls it once per view creation.
     */
    open fun trackAnalyticsStepEvent(rentalId: Long) {}

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Agreement helper methods
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected val agreement: Agreement
        get() = requireCallback().agreement

    /**
     * These getters read the callback on every access, so they return the callback's current
     * values rather than a copy taken earlier.
     */
    val rentalId: Long
        get() = requireCallback().rentalId

    protected val agreementType: AgreementType
        get() = requireCallback().agreementType

    /**
     * Used to alter the agreement before saving. Alteration may be required if the only a part of the agreement data
     * needs to saved for the current step.
     */
    open fun assemble(agreement: Agreement): Agreement {
        return agreement
    }

    protected fun dispatchAgreementChanged(agreement: Agreement) {
        // Saves the given instance and rebinds with that same instance once the save completes.
        requireCallback().saveAgreement(agreement) {
            bindAgreement(agreement)
        }
    }

    protected fun assembleAndSave() {
        // The completion lambda reads the agreement property again when it runs, so the rebind
        // uses the callback's agreement at that moment, not the assembled copy.
        val assembledAgreement = assemble(agreement)
        requireCallback().saveAgreement(assembledAgreement) {
            bindAgreement(agreement)
        }
    }

    protected fun assembleAndNext() {
        val assembledAgreement = assemble(agreement)
        // moveToNext runs only inside the save completion, so the step advances after saving has
        // finished.
        requireCallback().saveAgreement(assembledAgreement) {
            requireCallback().moveToNext()
        }
    }

    /**
     * Updates the current version of the agreement.
     */
    fun saveAgreement(agreement: Agreement, onComplete: () -> Unit) {
        requireCallback().saveAgreement(agreement, onComplete)
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Fragment helper methods
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected fun addFragment(fragment: Fragment, fragmentTag: String? = fragment.javaClass.simpleName) {
        // Already added...
        if (childFragmentManager.findFragmentByTag(fragmentTag) != null) {
            return
        }

        // The first page goes in without animation and without a back-stack entry, so
        // onBackPressed cannot pop it. Later pages slide in and are pushed under their tag.
        val isFirstPage = childFragmentManager.fragments.isEmpty()
        childFragmentManager.beginTransaction()
            .apply {
                if (!isFirstPage) {
                    setCustomAnimations(
                        R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit
                    )
                }
                replace(R.id.content_frame, fragment, fragmentTag)
                if (!isFirstPage) {
                    addToBackStack(fragmentTag)
                }
                setPrimaryNavigationFragment(fragment)
            }
            .commit()

        // We need immediately have access to the current fragment
        if (isFirstPage) {
            // Only the first commit runs synchronously, so getCurrentFragment sees that page at
            // once; later commits stay asynchronous.
            childFragmentManager.executePendingTransactions()
        }
    }

    protected fun getCurrentFragment(): Fragment? {
        // Returns the last child fragment in the manager's list, or null before any page has been
        // added.
        return childFragmentManager.fragments.lastOrNull()
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Debug helpers
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected fun logI(message: String) {
        requireCallback().logI(message)
    }

    protected fun logW(message: String) {
        requireCallback().logW(message)
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Callback action
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    interface Callback {

        /**
         * Implementation should return true when ready to be used.
         */
        val isReady: Boolean
            get() = true

        /**
         * Returns the agreement data object that will be altered.
         */
        val agreement: Agreement

        /**
         * Returns the rental identifier, if know.
         */
        val rentalId: Long

        /**
         * Returns the agreement type.
         */
        val agreementType: AgreementType

        /**
         * Executed when fragments wants to save the associated agreement.
         *
         * The given agreement should replace the current agreement in memory.
         */
        fun saveAgreement(agreement: Agreement, onComplete: (() -> Unit)?)

        fun moveToPrevious(withAnimation: Boolean)

        fun moveToNext()

        fun setButtonsEnabled(enabled: Boolean)

        fun setButtonBarVisible(visible: Boolean)

        /**
         * A drawableRes of 0 is the default when no icon is given.
         */
        fun setPrimaryButton(label: Int, drawableRes: Int = 0)

        fun setPrimaryButton(buttonItem: ButtonItem)

        fun setPrimaryButtonEnabled(enabled: Boolean)

        fun setSecondaryButton(label: Int)

        fun setSecondaryButton(buttonItem: ButtonItem)

        fun setSecondaryButton(label: Int, drawable: Int)

        fun hideSecondaryButton()

        fun showFooterInstruction(
            @StringRes labelRes: Int,
            icon: IconConfiguration?
        )

        fun hideFooterInstruction()

        fun setTopAppBarTitle(title: String)

        /**
         * Default no-op, so hosts may leave the status bar colour and top bar actions unchanged.
         */
        fun setStatusBarColor(@ColorRes colorRes: Int) {}

        fun resetTopAppBarActions() {}

        fun flattenToolbar()

        fun setNavigationVisible(visible: Boolean)

        fun logI(message: String)

        fun logW(message: String)
    }
}
