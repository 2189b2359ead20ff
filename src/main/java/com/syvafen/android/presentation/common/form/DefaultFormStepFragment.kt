/*
 * Base bottom-sheet fragment for one step of a multi-step form hosted by FormActivity. Once the
 * activity exists, it takes the step's Form, borrows the host's action buttons, and binds the
 * host's actions, header title, progress and button orientation, then reports the step name to
 * analytics. A primary click sends the step and the values from FormFieldController to the host
 * through moveNext. The outcome arrives through onSuccess or onError, and each of them ends the
 * loading state. formStep must be set before onActivityCreated and is kept across recreation
 * through the saved state.
 */
package com.syvafen.android.presentation.common.form

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.Button
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Form
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.form.StepName
import com.syvafen.android.exception.ServerException
import com.syvafen.android.presentation.common.BaseBottomSheetDialogFragment
import com.syvafen.android.presentation.common.FormFieldController
import com.syvafen.android.util.ErrorAlertUtils
import com.raltatia.cobalt.model.Action
import com.raltatia.timber.Timber
import com.google.android.material.textfield.TextInputLayout
import retrofit2.Response
import java.net.HttpURLConnection

abstract class DefaultFormStepFragment : BaseBottomSheetDialogFragment() {

    /**
     * Set by the code that creates the fragment; onCreate restores it from the saved state and
     * onSaveInstanceState writes it back.
     */
    var formStep: FormStep? = null

    var form: Form? = null
        private set
    var formActivity: FormActivity? = null
        private set
    /**
     * Both buttons are assigned only when the host is a FormActivity, so enableButton and onError
     * need such a host.
     */
    lateinit var actionButton: Button
    lateinit var secondaryActionButton: Button
    val formFieldController = FormFieldController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // API 33 and later use the typed getParcelable; older versions use the untyped,
            // deprecated one.
            formStep = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(EXTRA_FORM_STEP, FormStep::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(EXTRA_FORM_STEP)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // let returns the non-null Unit from bindActivity, so the exception is thrown only when
        // formStep is null.
        formStep?.let { formStep ->
            if (requireActivity() is FormActivity) {
                val formActivity = requireActivity() as FormActivity
                actionButton = formActivity.actionButton
                secondaryActionButton = formActivity.secondaryActionButton
            }
            form = formStep.form
            bindActivity(formStep)
        }
            ?: throw IllegalStateException("No formStep found.")
    }

    open fun onActionButtonClick() {
        moveNext(formStep)
    }

    open fun onSecondaryActionButtonClick() {
        // Nothing to do
    }

    open fun onStepBack() {
        // Nothing to do
    }

    open fun onError(throwable: Throwable) {
        Timber.e(throwable)
        enableButton()
        onLoadStop()
    }

    protected fun enableButton() {
        actionButton.isEnabled = true
    }

    open fun getAction(formStep: FormStep): Action? = formStep.form?.action

    open fun getSecondaryAction(formStep: FormStep): Action? = formStep.form?.secondaryAction

    open fun getHeaderTitle(formStep: FormStep): String? = formStep.form?.title

    open fun onSuccess(response: Response<FormStep>) {
        onLoadStop()

        // A 204 reply ends the form: the host gets RESULT_OK and finishes. It is checked before
        // isSuccessful because 204 also counts as successful.
        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
            formActivity?.run {
                setResult(Activity.RESULT_OK)
                onResponse(response)
                finish()
            }
        } else if (response.isSuccessful) {
            // A successful reply with no body leaves the current step shown.
            response.body()?.let { onFormStepChanged(it) }
        } else {
            // Any non-2xx code shows the generic default error, not the server's message.
            ErrorAlertUtils.getErrorAlert(
                context,
                ServerException(requireContext().getString(R.string.error_default))
            )
                .show()
        }
    }

    open val isAnimated: Boolean
        get() = true

    protected fun onLoadStop() {
        formActivity?.onStepLoadStop()
    }

    private fun bindActivity(formStep: FormStep) {
        // Without a FormActivity host, formActivity stays null, so every formActivity?. call in
        // this class does nothing.
        if (requireActivity() !is FormActivity) return
        val formActivity = requireActivity() as FormActivity
        this.formActivity = formActivity

        formStep.stepName?.let { sendAnalytics(it) }
        getAction(formStep)?.let { formActivity.bindAction(it) }
        // When the step has no secondary action, the host's secondary action is cleared.
        getSecondaryAction(formStep)?.let { formActivity.bindSecondaryAction(it) }
            ?: formActivity.clearSecondaryAction()

        // This listener removes itself on the first layout pass, so the orientation is set once,
        // after the button has been laid out.
        formActivity.actionButton.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                formActivity.actionButton.viewTreeObserver.removeOnGlobalLayoutListener(this)

                formActivity.setButtonsLayoutOrientation(formStep.stepName?.name(), formStep.progressValue)
            }
        })
        formActivity.setHeaderTitle(getHeaderTitle(formStep))
        // A missing progress value shows as 0.
        formActivity.setProgress(getFormStepProgress(formStep) ?: 0f)
    }

    private fun getFormStepProgress(formStep: FormStep): Float? {
        return formStep.progressValue
    }

    protected fun onFormStepChanged(formStep: FormStep) {
        Timber.d("onFormStepChanged $formStep")
        // Unchecked cast: this throws ClassCastException if the host is not a FormActivity.
        val formActivity = requireActivity() as FormActivity
        formActivity.moveTo(formStep)
    }

    open fun sendAnalytics(stepName: StepName) {
        sendAnalytics(stepName, null, null)
    }

    open fun sendAnalytics(eventName: String) {
        formActivity?.sendAnalytics(eventName)
    }

    open fun sendAnalytics(stepName: StepName, action: String?, extras: Map<String, Any?>?) {
        formActivity?.sendAnalytics(stepName, action, extras)
    }

    open fun moveNext(formStep: FormStep?) {
        onLoadStart()
        formActivity?.moveNext(formStep, formValues)
    }

    /**
     * Defaults to the controller's collected values; subclasses may send other data to moveNext.
     */
    open val formValues: Map<String, Any?>
        get() = formFieldController.formValues

    open fun onLoadStart() {
        formActivity?.onStepLoadStart()
        // Turns off the error display on each TextInputLayout before a new request, so errors from
        // an earlier attempt disappear.
        formFieldController.fieldViews.values.forEach {
            if (it is TextInputLayout) {
                it.isErrorEnabled = false
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_FORM_STEP, formStep)
    }

    override fun onDestroy() {
        // The host reference is released so the fragment does not keep a destroyed activity.
        formActivity = null
        super.onDestroy()
    }

    protected fun showErrorDialog(throwable: Throwable) {
        Timber.e(throwable, "showErrorDialog")
        ErrorAlertUtils.getErrorAlert(context, throwable).show()
    }

    companion object {
        private const val EXTRA_FORM_STEP = "DefaultFormStepFragment.EXTRA_FORM_STEP"
    }
}
