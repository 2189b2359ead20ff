/*
 * Base class for the steps of a profile verification flow hosted by ProfileVerificationActivity.
 * When the activity is created, it takes the activity's action button and current
 * ProfileVerification. It then lets the subclass bind that ProfileVerification and pushes the
 * step's title, subtitle, notice and action text into the activity. Subclasses move forward
 * through moveNext. moveNext signals load start, runs a suspending request and hands the returned
 * ProfileVerification back to the activity.
 */
package com.syvafen.android.presentation.profileverification.steps

import android.os.Bundle
import android.widget.Button
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.profileverification.ProfileVerificationActivity
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.view.ext.asHtml
import com.raltatia.timber.Timber
import com.google.android.material.dialog.MaterialAlertDialogBuilder

abstract class AbstractProfileVerificationFragment : BaseFragment() {
    lateinit var actionButton: Button
    protected lateinit var profileVerification: ProfileVerification

    /**
     * Both fields are set before bindProfileVerification and the header getters run, because those
     * read them. Subclass onStart code also relies on them having been set here. Hosting the
     * fragment in any other activity fails the cast.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val pvActivity = requireActivity() as ProfileVerificationActivity
        actionButton = pvActivity.actionButton
        // If the activity has no profileVerification, the step stops with IllegalStateException
        // instead of binding to nothing.
        profileVerification =
                pvActivity.profileVerification ?: throw IllegalStateException("No profileVerification found.")
        bindProfileVerification(profileVerification, savedInstanceState)
        pvActivity.setHeaderTitle(getTitle(profileVerification))
        pvActivity.setHeaderSubtitle(getSubtitle(profileVerification))
        pvActivity.setActionNotice(getActionNotice(profileVerification))
        pvActivity.setActionText(getActionText(profileVerification))
    }

    /**
     * Does nothing by default. Steps that have an action override it.
     */
    open fun onActionButtonClick() {
    }

    /**
     * On success, the new ProfileVerification goes to the activity. The Throwable handler shows
     * the error dialog and re-enables the button so the user can retry. The last lambda reports
     * the end of loading to the activity.
     */
    protected fun moveNext(newProfileVerification: suspend () -> ProfileVerification) {
        onLoadStart()
        execute(
            { newProfileVerification() },
            { onProfileVerificationChanged(it) },
            {
                showErrorDialog(it)
                // unlock action
                actionButton.isEnabled = true
            },
            { onLoadStop() })
    }

    protected fun setActionOverride(override: ProfileVerificationActivity.ActionOverride?) {
        (requireActivity() as ProfileVerificationActivity).setActionOverride(override)
    }

    private fun onLoadStart() {
        (requireActivity() as ProfileVerificationActivity).onStepLoadStart()
    }

    private fun onLoadStop() {
        (requireActivity() as ProfileVerificationActivity).onStepLoadStop()
    }

    fun onProfileVerificationChanged(profileVerification: ProfileVerification) {
        Timber.d("onProfileVerificationChanged $profileVerification")
        (requireActivity() as ProfileVerificationActivity).onProfileVerificationChanged(profileVerification)
    }

    abstract fun bindProfileVerification(
        profileVerification: ProfileVerification,
        savedInstanceState: Bundle?
    )

    /**
     * These header getters return null by default. Each subclass returns text only for the parts
     * it fills.
     */
    open fun getTitle(profileVerification: ProfileVerification): CharSequence? = null

    open fun getSubtitle(profileVerification: ProfileVerification): CharSequence? = null

    open fun getActionNotice(profileVerification: ProfileVerification): CharSequence? = null

    open fun isActionButtonEnabled(): Boolean = false

    open fun getActionText(profileVerification: ProfileVerification): CharSequence? = null

    open fun isAnimated(): Boolean = true

    protected fun showErrorDialog(throwable: Throwable) {
        Timber.e(throwable, "showErrorDialog ${throwable.message}")
        val errorMessage = ErrorMessageUtils.getErrorMessage(requireContext(), throwable).asHtml()
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(errorMessage)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
