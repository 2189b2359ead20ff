/*
 * Base fragment for one step of the registration flow hosted by RegistrationActivity. When the
 * activity is created, it takes the current Registration from the activity, first pushing back its
 * own restored copy if it has one. It lets subclasses bind that registration, then sets the
 * activity's action button, header title and progress. On submit, moveNext collects form values
 * from FormFieldController into a RegistrationBody and sends it through RegistrationRepository on
 * a main-thread coroutine scope. A 204 finishes the activity, another successful body is handed to
 * the activity as the next step, and failures appear either on the matching field or in an error
 * dialog.
 */
package com.syvafen.android.presentation.registration.steps

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.material.textfield.TextInputLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.registration.Registration
import com.syvafen.android.data.model.registration.RegistrationBody
import com.syvafen.android.data.model.registration.StepName
import com.syvafen.android.data.repository.RegistrationRepository
import com.syvafen.android.exception.ServerException
import com.syvafen.android.fragment.BaseFragment
import com.syvafen.android.presentation.common.FormFieldController
import com.syvafen.android.presentation.registration.RegistrationActivity
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ErrorAlertUtils
import com.syvafen.android.utils.execute
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import retrofit2.Response
import kotlin.coroutines.CoroutineContext

/**
 * The fragment is its own CoroutineScope, so requests started by moveNext run on Dispatchers.Main
 * under this fragment's job.
 */
abstract class AbstractRegistrationFragment : BaseFragment(), FormFieldController.FormFieldInterface, CoroutineScope {

    private var orderId: Long? = null
    private var orderContext: String? = null

    protected val formFieldController = FormFieldController()
    private var registration: Registration? = null
    lateinit var actionButton: Button
    /**
     * A SupervisorJob keeps one failed child from cancelling the scope, and onDestroyView cancels
     * only the children, so the scope can still launch requests if the view is created again.
     */
    private val job: Job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is only set on recreation; onActivityCreated later writes the restored copy into
        // the activity before reading it back.
        savedInstanceState?.let {
            registration = it.getParcelable(REGISTRATION)
        }
        formFieldController.setFormFieldInterface(this)
    }

    open fun isAnimated() = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // An existing fragment view is reused instead of inflating a second one; bindViews runs in
        // both cases.
        var view = getView()
        if (view == null) {
            view = inflater.inflate(getLayout(), container, false)
        }
        bindViews(view!!)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val registrationActivity = (requireActivity() as RegistrationActivity)
        actionButton = registrationActivity.actionButton

        // The fragment's saved copy takes priority over the activity's; if neither has a
        // registration, error() throws IllegalStateException.
        if (registration != null) {
            registrationActivity.registration = registration!!
        }
        // These order values are read before bindRegistration, because sendAnalytics uses them.
        orderContext = registrationActivity.orderContext
        orderId = registrationActivity.orderId
        val currentRegistration = registrationActivity.registration ?: error("No registration found.")
        registration = currentRegistration
        bindRegistration(registration)

        registrationActivity.setButton(
            getActionText(currentRegistration),
            registrationActivity.registration?.stepName,
            registrationActivity.registration?.progressValue
        )

        registrationActivity.setHeaderTitle(getHeaderTitle(currentRegistration))
        registrationActivity.setProgress(getRegistrationProgress(currentRegistration))
    }

    override fun onResume() {
        super.onResume()
        formFieldController.openKeyboard(requireActivity())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        formFieldController.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        // Cancelling in-flight requests keeps onResponse and onError from touching views after
        // they are destroyed.
        job.cancelChildren()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the registration so that onCreate can restore it when the fragment is recreated.
        outState.putParcelable(REGISTRATION, registration)
    }

    abstract fun getLayout(): Int

    abstract fun bindViews(view: View)

    open fun bindRegistration(registration: Registration?) {
        sendAnalytics(registration?.stepName)
    }

    open fun getActionText(registration: Registration): CharSequence? = null

    open fun getHeaderTitle(registration: Registration): CharSequence? = null

    open fun onActionButtonClick() {
        moveNext(registration)
    }

    /**
     * Returns a new mutable map, so overrides can add or drop keys without changing the
     * controller's own values.
     */
    open fun getFormValues(): MutableMap<String, Any?> = formFieldController.formValues.toMutableMap()

    /**
     * This relies on orderId having been set in onActivityCreated. forwardingData from the current
     * registration is sent back along with the form values.
     */
    protected fun moveNext(registration: Registration?) {
        onLoadStart()
        val forwardingData = registration?.forwardingData
        val body =
            RegistrationBody(
                getFormValues(), forwardingData, RegistrationRepository.getObjectType(orderId), orderId,
                RegistrationRepository.supportedCustomSteps,
                RegistrationRepository.supportedFieldTypes
            )
        // The repository call is passed to execute together with onResponse and onError as the
        // result handlers.
        execute(this as CoroutineScope, {
            val repository = RegistrationRepository(requireContext())
            repository.putRegistration(body)
        }, ::onResponse, ::onError)
    }


    private fun onResponse(response: Response<Registration>) {
        onLoadStop()
        // A 204 carries no body, so the flow is treated as complete and the activity finishes with
        // RESULT_OK.
        if (response.code() == 204) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()

        } else if (response.isSuccessful) {
            // A successful response with a null body only clears the loading state and does not
            // change the step.
            response.body()?.let {
                onRegistrationChanged(it)
            }
        } else {
            // The error body is parsed into a plain Exception, not a ServerException, so onError
            // always takes the dialog branch for it.
            onError(Gson().fromJson(response.errorBody()?.string(), Exception::class.java))
        }
    }

    /**
     * First re-enables the button and stops loading. A ServerException whose attribute maps to a
     * TextInputLayout gets its message shown inline. If no field is found, a dialog is shown. A
     * field that is found but is not a TextInputLayout gets no message at all.
     */
    open fun onError(throwable: Throwable) {
        enableButton()

        if (throwable is ServerException) {
            val fields = throwable.attribute?.let(formFieldController::getField)
            if (fields == null) {
                showErrorDialog(throwable)
            } else if (fields is TextInputLayout) {
                fields.isErrorEnabled = true
                fields.error = throwable.localizedMessage
            }
        } else {
            showErrorDialog(throwable)
        }
    }

    private fun enableButton() {
        actionButton.isEnabled = true
        onLoadStop()
    }

    /**
     * Tells the activity a request has started; onLoadStop undoes this on every response and,
     * through enableButton, on every error.
     */
    open fun onLoadStart() {
        (requireActivity() as RegistrationActivity).onStepLoadStart()
        // Clear previous errors on every text input before submitting
        for ((key, value) in formFieldController.fieldViews) {
            if (value is TextInputLayout) {
                value.isErrorEnabled = false
            }
        }
    }

    private fun onLoadStop() {
        (requireActivity() as RegistrationActivity).onStepLoadStop()
    }

    private fun getRegistrationProgress(registration: Registration) = registration.progressValue

    override fun getField(field: Field): Any? = null

    private fun onRegistrationChanged(registration: Registration) {
        (requireActivity() as RegistrationActivity).onRegistrationChanged(registration)
    }

    override fun onViewVisibilityChanged(view: View) {
    }

    override fun invalidateActionButtonState() {
    }

    /**
     * Uses the nullable context, so it can be called whether or not the fragment is still
     * attached.
     */
    private fun showErrorDialog(e: Throwable) {
        ErrorAlertUtils.getErrorAlert(context, e).show()
    }

    companion object {
        private const val REGISTRATION = "AbstractRegistrationFragment.REGISTRATION"
    }

    /**
     * Example: with orderId 42 and a step named PHONE, the path is
     * /order/registration/profile/phone; with no order it is /registration/profile/phone. A null
     * step name appends the text null. Both order_id and objectId carry the same orderId.
     */
    private fun sendAnalytics(stepName: StepName?) {
        val params = hashMapOf<String, Any?>(
            "order_id" to orderId,
            "objectId" to orderId,
            "context" to orderContext
        )
        val path = StringBuilder()
        if (orderId != null) {
            path.append("/order")
        }

        path.append("/registration/profile/")
        path.append(stepName?.name?.lowercase())
        AnalyticsUtils.sendViewWithValues(path.toString(), params)
    }
}
