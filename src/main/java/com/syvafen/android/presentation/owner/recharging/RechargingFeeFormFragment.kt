/*
 * Loads a recharging fee form for one rental from the server, renders it, and submits it. On view
 * creation the fragment reads the rental id from its arguments and creates the repository. It then
 * either restores a form saved in the instance state or fetches one. The form is rendered into
 * formRoot by FormFieldController, with an optional note component added after it. The action
 * button posts the controller's current values; a success message or a ServerException sets
 * RESULT_OK and finishes the host activity.
 */
package com.syvafen.android.presentation.owner.recharging

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.recharging.RechargingFeeForm
import com.syvafen.android.data.model.recharging.RechargingFeeRequestResponse
import com.syvafen.android.data.repository.RechargingFeesRepository
import com.syvafen.android.exception.ServerException
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.common.FormFieldController
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.presentation.view.FlashView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber

/**
 * Implements FormFieldInterface so the controller can call back to look up field values and to
 * refresh the action button's enabled state.
 */
class RechargingFeeFormFragment : BaseFragment(), FormFieldController.FormFieldInterface {
    companion object {
        private const val FORM_RESPONSE = "RechargingFeeFormFragment.FORM_RESPONSE"
        private const val RENTAL_ID = "RechargingFeeFormFragment.RENTAL_ID"
    }

    /**
     * Assigned in onViewCreated only when arguments exist; without arguments no load is started
     * and no click listener is set, so this stays uninitialized.
     */
    lateinit var repository: RechargingFeesRepository
    private val errorView: ErrorView by bind(R.id.error_view)
    private val progressBar: ProgressBar by bind(android.R.id.progress)
    private val actionButton: Button by bind(R.id.recharging_action_button)
    private val toolbar: Toolbar by bind(R.id.toolbar)
    private val formRoot: ViewGroup by bind(R.id.profileverification_check_form)
    /**
     * Stays 0 if the arguments lack the RENTAL_ID key, because getLong returns 0 for a missing
     * key.
     */
    var rentalId: Long = 0
    private val formFieldController = FormFieldController()
    /**
     * Set only by bindForm, so it is uninitialized while loading or after a load error.
     */
    private lateinit var form: RechargingFeeForm

    override fun onSaveInstanceState(outState: Bundle) {
        // The form is only available once loading has succeeded
        if (::form.isInitialized) {
            // Saving the loaded form lets a recreated view rebuild it without fetching again.
            outState.putParcelable(FORM_RESPONSE, form)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_recharging_form, container, false) as ViewGroup

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.title = ""
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Up navigation finishes the whole host activity instead of popping this fragment.
        toolbar.setNavigationOnClickListener { requireActivity().finish() }
        (arguments)?.let { argument ->
            rentalId = argument.getLong(RENTAL_ID)
            repository = RechargingFeesRepository(requireContext())
            // A restored form skips the network call and the loading state entirely.
            val savedForm = savedInstanceState?.getParcelable<RechargingFeeForm>(FORM_RESPONSE)
            if (savedForm == null) {
                load()
            } else {
                bindForm(savedForm)
            }
            actionButton.setOnClickListener {
                // Values are read at click time, so edits made after the form was built are
                // included.
                val formValues = formFieldController.formValues
                execute(
                    { repository.postFeeRequest(rentalId, formValues) },
                    ::onSuccess,
                    ::onError
                )
            }
        }
    }

    private fun load() {
        onLoadingStart()
        execute(
            { repository.getRentalRechargingFeesForm(rentalId) },
            ::bindForm,
            ::onLoadingError
        )
    }

    /**
     * The controller's interface is set before buildForm, so a callback raised during building
     * already reaches this fragment.
     */
    fun bindForm(form: RechargingFeeForm) {
        this.form = form
        actionButton.visibility = VISIBLE
        formRoot.visibility = VISIBLE
        progressBar.visibility = GONE
        errorView.visibility = GONE
        actionButton.text = this.form.form.action.title
        formFieldController.setFormFieldInterface(this)
        formFieldController.buildForm(
            formRoot, this.form.form, requireContext(),
            this, false
        )
        // The note is added after buildForm has filled formRoot, so it appears below the fields.
        form.form.noteItem?.let { bindNoteItem(it) }
    }

    private fun bindNoteItem(item: ComponentItem) {
        val view = ComponentViewFactory(requireContext()).createView(item)
        view.id = R.id.form_note_item
        formRoot.addView(view)
    }

    private fun onLoadingStart() {
        Timber.d("onLoadingStart")
        progressBar.visibility = VISIBLE
        actionButton.visibility = GONE
    }

    /**
     * onError flashes the message and, for a ServerException, finishes the activity; otherwise the
     * form is hidden and errorView offers a retry that calls load again.
     */
    fun onLoadingError(e: Throwable) {
        Timber.e(e, "onLoadingError ${e.localizedMessage}")
        onError(e)
        actionButton.visibility = GONE
        formRoot.visibility = GONE
        errorView.bindError(e) {
            load()
            progressBar.visibility = VISIBLE
            errorView.visibility = GONE
        }
        errorView.visibility = VISIBLE
    }

    fun onSuccess(response: RechargingFeeRequestResponse) {
        // A null success message produces no flash and leaves the activity open.
        response.success?.let { message ->
            activity?.let { activity ->
                (FlashView(activity)).showFlash(message, FlashItem.Status.SUCCESS)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }

    fun onError(exception: Throwable) {
        activity?.let { activity ->
            val message = ErrorMessageUtils.getErrorMessage(activity, exception)!!
            (FlashView(activity)).showFlash(message, FlashItem.Status.ERROR)
        }
        // A ServerException closes the screen with RESULT_OK, the same result as a successful
        // request; other errors leave the form open for another attempt.
        if (exception is ServerException) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    /**
     * Values are looked up by field name, so fields with the same name share one value.
     */
    override fun getField(field: Field): Any? {
        return formFieldController.getField(field.name)
    }

    /**
     * The enabled state follows the controller's isActionButtonEnabled.
     */
    override fun invalidateActionButtonState() {
        actionButton.isEnabled = formFieldController.isActionButtonEnabled
    }

    override fun onViewVisibilityChanged(view: View) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded unfiltered; the controller receives every request code.
        formFieldController.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        formFieldController.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroyView() {
        // The controller is released before the superclass tears down the view.
        formFieldController.onDestroyView()
        super.onDestroyView()
    }
}
