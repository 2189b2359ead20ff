/*
 * Loads a server-defined fee form for one rental, renders it through FormFieldController and posts
 * the entered values back. onViewCreated reads the rental id from the arguments and creates the
 * repository. It then either fetches the form (load, which leads to bindForm or onLoadingError) or
 * rebinds a form restored from saved state. The action button sends the controller's values and
 * routes the reply to onSuccess or onError. The bound form lives in the form field, which
 * onSaveInstanceState parcels so a recreated fragment can skip the fetch.
 */
package com.syvafen.android.presentation.owner.mess

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.mess.MessFeeForm
import com.syvafen.android.data.model.mess.MessFeeRequestResponse
import com.syvafen.android.data.repository.MessFeesRepository
import com.syvafen.android.exception.ServerException
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.common.FormFieldController
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.presentation.view.FlashView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber

class MessFormFragment : BaseFragment(), FormFieldController.FormFieldInterface {

    /**
     * Assigned only inside the arguments block of onViewCreated; load and the button listener are
     * wired in that same block, so neither runs before it is set.
     */
    lateinit var repository: MessFeesRepository

    private val errorView: ErrorView by bind(R.id.error_view)
    private val progressBar: ProgressBar by bind(android.R.id.progress)
    private val actionButton: Button by bind(R.id.mess_action_button)
    private val toolbar: Toolbar by bind(R.id.toolbar)
    private val formRoot: ViewGroup by bind(R.id.profileverification_check_form)

    private val formFieldController = FormFieldController()
    private lateinit var form: MessFeeForm
    /**
     * Stays 0 until onViewCreated reads the arguments; Bundle.getLong also yields 0 when the key
     * is absent.
     */
    private var rentalId: Long = 0

    override fun onSaveInstanceState(outState: Bundle) {
        // form is set only by bindForm, so state saved while loading or after an error stores
        // nothing and the form is fetched again on restore.
        if (::form.isInitialized) {
            outState.putParcelable(KEY_SECURITY_DEPOSIT_RESPONSE, form)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mess_form, container, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The up arrow finishes the whole activity instead of popping a back stack.
        toolbar.title = ""
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { requireActivity().finish() }

        arguments?.let {
            rentalId = it.getLong(KEY_RENTAL_ID)
            repository = MessFeesRepository(requireContext())

            // The form is fetched unless a parceled form was saved; that form is bound instead.
            val savedForm = savedInstanceState?.getParcelable<MessFeeForm>(KEY_SECURITY_DEPOSIT_RESPONSE)
            if (savedForm == null) {
                load()
            } else {
                bindForm(savedForm)
            }

            actionButton.setOnClickListener {
                // Values are read at click time, so edits made after binding are included in the
                // request.
                val formValues = formFieldController.formValues
                execute(
                    { repository.postFeeRequest(rentalId, formValues) },
                    ::onSuccess, ::onError
                )
            }
        }
    }

    private fun load() {
        onLoadingStart()
        // A successful fetch goes straight to bindForm; any failure goes to onLoadingError.
        execute({ repository.getRentalMessFeesForm(rentalId) }, ::bindForm, ::onLoadingError)
    }

    @VisibleForTesting
    internal fun bindForm(form: MessFeeForm) {
        // Keeping the form here is what lets onSaveInstanceState parcel it later.
        this.form = form

        actionButton.visibility = View.VISIBLE
        formRoot.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        errorView.visibility = View.GONE

        actionButton.text = form.form.action.title

        // The interface is set before buildForm, so any callbacks the controller makes while
        // building reach this fragment.
        formFieldController.setFormFieldInterface(this)
        formFieldController.buildForm(formRoot, form.form, requireContext(), this, false)
    }

    private fun onLoadingStart() {
        Timber.d("onLoadingStart")
        progressBar.visibility = View.VISIBLE
        actionButton.visibility = View.GONE
    }

    @VisibleForTesting
    internal fun onLoadingError(e: Throwable) {
        Timber.e(e, "onLoadingError " + e.localizedMessage)
        // onError shows the flash message and, for a ServerException, finishes the activity; the
        // error view below matters only for other exceptions.
        onError(e)

        actionButton.visibility = View.GONE

        formRoot.visibility = View.GONE
        // The retry lambda reloads, which shows the progress bar through onLoadingStart, and hides
        // the error view until the outcome is known.
        errorView.bindError(e, {
            load()
            progressBar.visibility = View.VISIBLE
            errorView.visibility = View.GONE
        })
        errorView.visibility = View.VISIBLE
    }

    fun onSuccess(messFeeRequestResponse: MessFeeRequestResponse) {
        // The flash, result and finish happen only when success is non-null; a null success leaves
        // the screen unchanged.
        messFeeRequestResponse.success?.let {
            activity?.apply {
                FlashView(this).showFlash(it, FlashItem.Status.SUCCESS)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    fun onError(exception: Throwable) {
        activity?.let {
            val errorMessage = ErrorMessageUtils.getErrorMessage(it, exception)
            val flashView = FlashView(it)
            flashView.showFlash(errorMessage, FlashItem.Status.ERROR)
        }
        // A ServerException also closes the screen with RESULT_OK; other errors keep it open for
        // another attempt.
        if (exception is ServerException) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    override fun getField(field: Field): Any? {
        // Looks up the current value by field name only.
        return formFieldController.getField(field.name)
    }

    override fun onViewVisibilityChanged(view: View) {}

    override fun invalidateActionButtonState() {
        // The enabled state is recomputed from the controller each time it asks.
        actionButton.isEnabled = formFieldController.isActionButtonEnabled
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so that activities started by form widgets deliver their results back to the
        // controller.
        formFieldController.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread copies Array<out String> into a plain Array<String>.
        formFieldController.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onDestroyView() {
        // The controller is torn down before the superclass destroys the view hierarchy.
        formFieldController.onDestroyView()
        super.onDestroyView()
    }

    companion object {

        private const val KEY_RENTAL_ID = "MessFormFragment.RENTAL_ID"
        private const val KEY_SECURITY_DEPOSIT_RESPONSE = "MessFormFragment.FORM_RESPONSE"
    }
}
