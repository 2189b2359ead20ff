/*
 * Runs a multi-step form in one activity. Each FormStep names a fragment class, and moveTo either
 * reuses the fragment registered under the step's tag or creates it, then swaps it into the
 * content container. Subclasses supply loadInitForm and moveNext. loadInitForm runs only when the
 * container is still empty after creation, and again from the error view's retry. Responses go to
 * the current DefaultFormStepFragment through onSuccessFragment and onErrorFragment, while
 * onSuccess stops loading and moves straight to the returned step. Back pops one step at a time
 * until a single entry remains, then finishes with a canceled result.
 */
package com.syvafen.android.presentation.common.form

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Space
import androidx.activity.addCallback
import androidx.appcompat.widget.LinearLayoutCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.form.StepName
import com.syvafen.android.data.model.form.StepName.Common.Greetings
import com.syvafen.android.data.model.form.StepName.NewCarForm.Bifurcation
import com.syvafen.android.data.model.form.StepName.Registration.PhoneNumber
import com.syvafen.android.data.model.form.StepName.Registration.PhoneNumberVerification
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.common.ProgressHeaderView
import com.raltatia.cobalt.model.Action
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.presentation.view.FlashView
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router
import com.raltatia.timber.Timber
import retrofit2.Response
import java.util.Locale

abstract class FormActivity : BaseActivity() {

    /**
     * Set by moveTo as soon as a step has a name, even when that step has no fragment to show.
     */
    private var currentStepName: StepName? = null

    val actionButton: Button by bind(R.id.bottom_bar_next)
    val secondaryActionButton: Button by bind(R.id.form_secondary_action)
    val errorView: ErrorView by bind(R.id.error_view)
    /**
     * Step tags listed here are placed in the container without a back-stack entry, so back skips
     * past them.
     */
    open val stepExcludedFromBackstack: Array<String> = arrayOf()

    private val spaceButton: Space by bind(R.id.button_space)
    private val buttonsLayout: SectionLayout by bind(R.id.bottom_bar_layout)
    private val progressHeaderView: ProgressHeaderView by bind(R.id.progress_header)
    /**
     * Null when the container is empty or holds another fragment type; every method that forwards
     * through it then does nothing.
     */
    private val currentFragment: DefaultFormStepFragment?
        get() =
            supportFragmentManager.findFragmentById(R.id.fragment_content) as? DefaultFormStepFragment
    protected val formStep: FormStep?
        get() = currentFragment?.formStep

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form)

        actionButton.setOnClickListener {
            // Takes the first fragment the manager holds rather than the container lookup; the
            // click is ignored unless that fragment is a form step.
            val currentFormFragment = supportFragmentManager.fragments[0]
            if (currentFormFragment is DefaultFormStepFragment) {
                currentFormFragment.onActionButtonClick()
            }
        }

        // At one entry or none, the first step is showing, so back leaves with RESULT_CANCELED.
        // Otherwise the step is told it is being left before its entry is popped, and the button
        // is re-enabled because a pending load may have disabled it.
        onBackPressedDispatcher.addCallback(this) {
            if (supportFragmentManager.backStackEntryCount <= 1) {
                finishCanceled()
            } else {
                actionButton.isEnabled = true
                (
                    supportFragmentManager.findFragmentById(R.id.fragment_content) as
                            DefaultFormStepFragment
                    ).onStepBack()
                supportFragmentManager.popBackStack()
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // After recreation the fragment manager restores the last step into the container, so the
        // initial form loads only on a fresh start.
        if (supportFragmentManager.findFragmentById(R.id.fragment_content) == null) {
            loadInitForm()
        }
    }

    override fun onResume() {
        super.onResume()

        // Handles a returning link whose query holds message and status; if either is missing,
        // nothing happens and the data is kept.
        intent.data?.let {
            val message = it.getQueryParameter("message") ?: return
            val statusValue = it.getQueryParameter("status") ?: return
            // An English locale keeps uppercasing stable on any device, so "success" becomes
            // SUCCESS. A value with no matching constant returns here, like a missing parameter.
            val status = runCatching {
                java.lang.Enum.valueOf(FlashItem.Status::class.java, statusValue.uppercase(Locale.ENGLISH))
            }.getOrNull() ?: return
            FlashView(this).showFlash(message, status)
            // Clearing the data stops a later resume from showing the flash again or advancing a
            // second time.
            intent.data = null

            if (status == FlashItem.Status.SUCCESS) {
                goToNextStep()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow cancels the whole form, whereas back only pops a step.
            android.R.id.home -> {
                finishCanceled()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Paired with onStepLoadStop: the button stays disabled and the header shows loading until the
     * stop call.
     */
    fun onStepLoadStart() {
        Timber.v("onStepLoadStart")
        errorView.visibility = View.GONE
        actionButton.isEnabled = false
        progressHeaderView.setLoading(true)
    }

    fun onStepLoadStop() {
        Timber.v("onStepLoadStop")
        actionButton.isEnabled = true
        progressHeaderView.setLoading(false)
    }

    @SuppressLint("RestrictedApi")
    fun moveTo(newStep: FormStep?) {
        // Returns silently if the step, its name or its fragment class name is missing.
        newStep ?: return
        val stepName = newStep.stepName ?: return
        currentStepName = stepName
        val fragmentPath = stepName.fragmentName?.name ?: return
        val stepTag = stepName.name()
        val newFragmentStep =
            (
                supportFragmentManager.findFragmentByTag(stepTag)
                    ?: supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentPath)
                ) as DefaultFormStepFragment
        // The step is assigned before the transaction is committed, on both reused and new
        // fragments.
        newFragmentStep.formStep = newStep
        onStepLoadStart()
        supportFragmentManager.beginTransaction().apply {
            if (newFragmentStep.isAnimated)
            // setting animation transitions
                setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit
                )
            replace(R.id.fragment_content, newFragmentStep, stepTag)
            // Tags that are not excluded push an entry named by the step, and back pops them in
            // order.
            if (!stepExcludedFromBackstack.contains(stepTag))
                addToBackStack(stepTag)
        }.commitAllowingStateLoss()
        // Commits run asynchronously, so the button is re-enabled before the new fragment is
        // actually shown.
        onStepLoadStop()
    }

    /**
     * Both analytics hooks do nothing unless a subclass overrides them.
     */
    open fun sendAnalytics(stepName: StepName, label: String?, properties: Map<String, Any?>?) {
    }

    open fun sendAnalytics(eventName: String, label: String? = null, properties: Map<String, Any?>? = null) {
    }

    fun setButtonsLayoutOrientation(stepName: String?, progress: Float?) {
        // The greeting and bifurcation steps, and a progress of exactly 1.0, hide the secondary
        // button with its spacer and lay out horizontally. A secondary button with text on any
        // other step except the phone-number pair stacks vertically. For example, progress 0.5
        // with text "Skip" on PhoneNumber stays horizontal with both buttons visible.
        buttonsLayout.orientation =
            if (stepName == Greetings().name() ||
                stepName == Bifurcation().name() ||
                progress == 1.0f
            ) {
                setSecondaryActionVisibility(View.GONE)
                LinearLayoutCompat.HORIZONTAL
            } else if (secondaryActionButton.text.isNotEmpty() &&
                stepName != PhoneNumber().name() &&
                stepName != PhoneNumberVerification().name()
            ) {
                setSecondaryActionVisibility(View.VISIBLE)
                LinearLayoutCompat.VERTICAL
            } else {
                if (secondaryActionButton.text.isEmpty())
                    // INVISIBLE keeps its layout space, so the primary button does not shift.
                    setSecondaryActionVisibility(View.INVISIBLE)
                else
                    setSecondaryActionVisibility(View.VISIBLE)
                LinearLayoutCompat.HORIZONTAL
            }
        buttonsLayout.visibility = View.VISIBLE
    }

    open fun onResponse(response: Response<FormStep>) {
    }

    /**
     * Lets the fragment decide what a response means; onSuccess instead moves straight to the
     * given step.
     */
    fun onSuccessFragment(response: Response<FormStep>) {
        currentFragment?.onSuccess(response)
    }

    open fun onSuccess(formStep: FormStep) {
        onStepLoadStop()
        moveTo(formStep)
    }

    fun onErrorFragment(throwable: Throwable) {
        currentFragment?.onError(throwable)
    }

    fun bindAction(action: Action) {
        with(actionButton) {
            visibility = View.VISIBLE
            text = action.title
            // Replaces the listener set in onCreate, and it remains for later steps until bound
            // again. Without a url it advances through the current fragment, as the default click
            // does.
            setOnClickListener {
                val url = action.url
                if (url != null) {
                    Router.open(this@FormActivity, url)
                } else {
                    goToNextStep()
                }
            }
        }
    }

    fun bindSecondaryAction(secondaryAction: Action) {
        with(secondaryActionButton) {
            visibility = View.VISIBLE
            text = secondaryAction.title
            setOnClickListener {
                val url = secondaryAction.url
                if (url != null) {
                    Router.open(this@FormActivity, url)
                } else {
                    onSecondaryActionButtonClick()
                }
            }
        }
    }

    fun setHeaderTitle(title: CharSequence?) {
        progressHeaderView.setTitle(title)
    }

    fun setProgress(progress: Float) {
        // Converts a fraction to a truncated percent, so 0.456 gives 45.
        progressHeaderView.setProgress((progress * 100).toInt())
    }

    fun setProgressBarVisibility(visibility: Int) {
        progressHeaderView.setProgressVisibility(visibility)
    }

    fun setLoading(isLoading: Boolean) {
        progressHeaderView.setLoading(isLoading)
    }

    fun onError(error: Throwable) {
        Timber.e(error)
        onStepLoadStop()
        errorView.visibility = View.VISIBLE
        // Retry reloads the initial form rather than the step that failed.
        errorView.bindError(error) {
            loadInitForm()
        }
    }

    abstract fun moveNext(formStep: FormStep?, formData: Map<String, Any?>)
    abstract fun loadInitForm()

    fun clearSecondaryAction() {
        // Empty text makes setButtonsLayoutOrientation treat the secondary action as absent.
        secondaryActionButton.text = ""
    }

    fun goToNextStep() {
        val fragment = currentFragment
        fragment?.onActionButtonClick()
    }

    private fun setSecondaryActionVisibility(visibility: Int) {
        secondaryActionButton.visibility = visibility
        // The spacer follows the button, so the gap disappears along with it.
        spaceButton.visibility = visibility
    }

    private fun onSecondaryActionButtonClick() {
        currentFragment?.onSecondaryActionButtonClick()
    }

    private fun finishCanceled() {
        // An empty Intent is returned as the result data.
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }
}
