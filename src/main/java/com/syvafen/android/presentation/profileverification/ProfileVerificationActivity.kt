/*
 * Runs a step-by-step profile verification flow, showing one step fragment at a time inside
 * fragment_content under a header, a progress toolbar and a bottom action button.
 * bindProfileVerification looks at the step kind. A STATUS step hands off to
 * CompletedProfileVerificationActivity and finishes this activity. Any other kind swaps in the
 * fragment mapped from stepName and then refreshes the progress bar. The first entry in
 * supportFragmentManager.fragments is treated as the current step: it receives activity results,
 * decides whether the button is enabled, and handles button clicks unless an ActionOverride is
 * set. Each step swap disables the content and button through onStepLoadStart, and onStepLoadStop
 * re-enables them once the transaction commits.
 */
package com.syvafen.android.presentation.profileverification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.data.model.profileverification.StepKind
import com.syvafen.android.data.model.profileverification.StepName
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.common.ProgressHeaderToolbar
import com.syvafen.android.presentation.profileverification.steps.AbstractProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.AdditionalDocsProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.CheckProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.DocumentProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.FaceProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.GreetingsProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.LicenseProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.QuestionsProfileVerificationFragment
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.timber.Timber

class ProfileVerificationActivity : AbstractProfileVerificationActivity() {

    /**
     * Lets the current step take over the bottom button; while one is set, its title is the button
     * label and its onClick replaces the fragment's onActionButtonClick.
     */
    interface ActionOverride {

        val title: CharSequence?

        fun onClick()
    }

    /**
     * Visibility of this button follows the load, error and step states set in onLoadStart,
     * onInitiated and bindError; its enabled state follows step loading.
     */
    val actionButton: Button by bind(R.id.bottom_bar_next)
    private val actionNotice: TextView by bind(R.id.bottom_bar_label)
    private val fragmentContent: ViewGroup by bind(R.id.fragment_content)
    private val headerProgressToolbar: ProgressHeaderToolbar by bind(R.id.toolbar)
    private val headerTitleView: TextView by bind(R.id.profileverification_header_title)
    private val headerSubtitleView: TextView by bind(R.id.profileverification_header_subtitle)
    private val errorView: ErrorView by bind(R.id.error_view)
    private val progressBarView: View by bind(android.R.id.progress)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profileverification)
        // The listener sends clicks to actionOverride when one is set, otherwise to the current
        // step fragment.
        actionButton.setOnClickListener(actionButtonClickListener)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_profileverification, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true consumes the restart item; other items fall through to the superclass.
        return if (item.itemId == R.id.menu_restart) {
            restart()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActionBarReady(actionBar: ActionBar) {
        super.onActionBarReady(actionBar)
        actionBar.setDisplayShowTitleEnabled(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes the result on to the first attached fragment, the current step, so a step that
        // launched another activity can receive its result.
        supportFragmentManager.fragments[0]?.also {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onProfileVerificationChanged(profileVerification: ProfileVerification) {
        // Later binds pass isFirst false, so moving to a new step can slide in when the fragment
        // allows animation.
        bindProfileVerification(profileVerification, false)
    }

    fun setHeaderTitle(title: CharSequence?) {
        headerTitleView.setTextOrHide(title)
    }

    fun setHeaderSubtitle(subtitle: CharSequence?) {
        headerSubtitleView.setTextOrHide(subtitle)
    }

    fun setActionText(text: CharSequence?) {
        actionButton.setTextOrHide(text)
    }

    fun setActionNotice(text: CharSequence?) {
        actionNotice.setTextOrHide(text)
    }

    /**
     * Clearing the override sets the label back to what the current fragment's getActionText
     * returns for the held profileVerification; if none is held, the label is left unchanged.
     */
    fun setActionOverride(actionOverride: ActionOverride?) {
        this.actionOverride = actionOverride

        if (actionOverride != null) {
            setActionText(actionOverride.title)
        } else {
            profileVerification?.let {
                setActionText(
                    (supportFragmentManager.fragments[0] as? AbstractProfileVerificationFragment)?.getActionText(
                        it
                    )
                )
            }
        }
    }

    override fun onProfileVerificationRestart() {
        super.onProfileVerificationRestart()
        // Removes every attached fragment in one synchronous commitNow, so no old step is present
        // before the header, texts and progress are cleared.
        supportFragmentManager.beginTransaction().also { ft ->
            supportFragmentManager.fragments.forEach {
                ft.remove(it)
            }
        }.commitNow()

        setHeaderTitle(null)
        setHeaderSubtitle(null)
        setActionText(null)
        setActionNotice(null)
        // Progress 0 of 0 is the same empty state onStepChanged uses when there is no step total.
        headerProgressToolbar.setProgress(0, 0)
    }

    override fun onLoadStart() {
        Timber.v("onLoadStart")
        progressBarView.visibility = View.VISIBLE
        actionButton.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    fun onStepLoadStart() {
        Timber.v("onStepLoadStart")
        // Disables every view under the step container and the button until onStepLoadStop runs on
        // commit.
        setViewEnabled(fragmentContent, false)
        actionButton.isEnabled = false
        headerProgressToolbar.setLoading(true)
    }

    fun onStepLoadStop() {
        Timber.v("onStepLoadStop")
        setViewEnabled(fragmentContent, true)
        headerProgressToolbar.setLoading(false)

        // The button's enabled state comes from the fragment's isActionButtonEnabled; if the first
        // fragment is not a step fragment, the button stays disabled from onStepLoadStart.
        supportFragmentManager.fragments[0].also {
            (it as? AbstractProfileVerificationFragment)?.let { target ->
                actionButton.isEnabled = target.isActionButtonEnabled()
            }
        }
    }

    /**
     * Works depth-first through all descendants; the root group itself is not toggled, only its
     * children.
     */
    private fun setViewEnabled(viewGroup: ViewGroup, enabled: Boolean) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            child.isEnabled = enabled

            if (child is ViewGroup) {
                setViewEnabled(child, enabled)
            }
        }
    }

    override fun bindProfileVerification(profileVerification: ProfileVerification, isFirst: Boolean) {
        super.bindProfileVerification(profileVerification, isFirst)

        Timber.i("bindProfileVerification $profileVerification isFirst $isFirst")

        // STATUS leaves this activity; every other kind shows a step fragment.
        when (profileVerification.stepKind) {
            StepKind.STATUS -> onStatus(profileVerification, isFirst)
            else -> onInitiated(profileVerification, isFirst)
        }

        // Runs on both paths, including after onStatus has called finish.
        onStepChanged()
    }

    private fun onInitiated(profileVerification: ProfileVerification, isFirst: Boolean) {
        Timber.i("onInitiated $profileVerification isFirst $isFirst")
        errorView.visibility = View.GONE
        actionButton.visibility = View.VISIBLE
        progressBarView.visibility = View.GONE

        moveTo(profileVerification.stepName, isFirst)
    }

    private fun onStatus(profileVerification: ProfileVerification, isFirst: Boolean) {
        Timber.i("onStatus $profileVerification")
        startActivity(
            CompletedProfileVerificationActivity.create(
                this,
                profileVerification
            )
        )
        // The fade replaces the default transition only when the status comes from the very first
        // bind, so opening straight into a completed state cross-fades.
        if (isFirst) {
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        finish()
    }

    override fun bindError(error: Throwable) {
        Timber.e(error)
        // Retry simply calls load() again, which goes back through onLoadStart.
        errorView.bindError(error) {
            load()
        }
        errorView.visibility = View.VISIBLE
        actionButton.visibility = View.GONE
        progressBarView.visibility = View.GONE
    }

    private var currentStepName: StepName? = null

    private fun moveTo(stepName: StepName?, isFirst: Boolean) {
        Timber.d("moveTo $stepName isFirst $isFirst")
        // Recorded before the lookup, so an unmapped step still updates currentStepName.
        currentStepName = stepName

        // A null or unmapped stepName returns here before onStepLoadStart, so the previous
        // fragment stays and nothing is disabled.
        val klass = stepsMap[stepName] ?: return
        // The class name is also the fragment tag, so an existing instance of that step is reused
        // instead of creating a second one.
        val fragment = (supportFragmentManager.findFragmentByTag(klass.name)
            ?: Fragment.instantiate(this, klass.name)) as AbstractProfileVerificationFragment

        onStepLoadStart()
        supportFragmentManager.beginTransaction().also {
            // For example, the first bind shows GREETINGS with no animation, while a later move to
            // LICENSE slides left if that fragment's isAnimated returns true.
            if (!isFirst && fragment.isAnimated()) {
                it.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit
                )
            }
            it.replace(R.id.fragment_content, fragment, klass.name)
            @Suppress("ExplicitMethodReferenceUsage")
            it.runOnCommit {
                onStepLoadStop()
            }
        }.commitAllowingStateLoss()
    }

    private fun onStepChanged() {
        Timber.d("onStepChanged $profileVerification")
        // With stepNumber 2 and stepTotal 5 this shows 2 of 5; a stepTotal of 0 or no held
        // profileVerification resets it to 0 of 0.
        profileVerification?.takeIf { it.stepTotal > 0 }?.let {
            headerProgressToolbar.setProgress(it.stepNumber, it.stepTotal)
        } ?: headerProgressToolbar.setProgress(0, 0)
    }

    private var actionOverride: ActionOverride? = null

    private val actionButtonClickListener = View.OnClickListener {
        // Because the override is checked first, a step that sets one fully replaces its own
        // onActionButtonClick until it clears the override.
        actionOverride.also {
            if (it == null) {
                supportFragmentManager.fragments[0].also { it1 ->
                    (it1 as? AbstractProfileVerificationFragment)?.also { fragment ->
                        fragment.onActionButtonClick()
                    }
                }
            } else {
                it.onClick()
            }
        }
    }

    /**
     * Each StepName maps to one fragment class, and moveTo uses the class name as the fragment
     * tag; STATUS-kind steps are not looked up here.
     */
    private val stepsMap = mapOf(
        StepName.GREETINGS to GreetingsProfileVerificationFragment::class.java,
        StepName.LICENSE to LicenseProfileVerificationFragment::class.java,
        StepName.ID_DOCUMENT to DocumentProfileVerificationFragment::class.java,
        StepName.FACE to FaceProfileVerificationFragment::class.java,
        StepName.PROFILE to CheckProfileVerificationFragment::class.java,
        StepName.QUESTIONS to QuestionsProfileVerificationFragment::class.java,
        StepName.ADDITIONAL_DOCS to AdditionalDocsProfileVerificationFragment::class.java
    )

    companion object {

        // Delegates to the inherited create helper, passing this class so the intent targets this
        // activity.
        fun create(context: Context, profileVerification: ProfileVerification) =
            create(
                context,
                ProfileVerificationActivity::class.java,
                profileVerification
            )
    }
}
