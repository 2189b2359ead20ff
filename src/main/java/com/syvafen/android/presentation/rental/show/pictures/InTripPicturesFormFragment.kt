/*
 * Loads a pictures form for one rental from InTripPicturesRepository, builds its fields into a
 * layout through FormFieldController, and posts the entered values back when the action button is
 * tapped. In onViewCreated the rental id is read from the arguments. The form is then either
 * rebound from saved instance state or fetched, with a progress bar shown first and then the form
 * or an error view with retry. The toolbar up button and system back both show a confirmation
 * dialog whenever the controller is not empty. Activity and permission results are forwarded to
 * the controller, which also decides whether the action button is enabled.
 */
package com.syvafen.android.presentation.rental.show.pictures

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.pictures.InTripPicturesForm
import com.syvafen.android.data.model.pictures.InTripPicturesResponse
import com.syvafen.android.data.repository.InTripPicturesRepository
import com.syvafen.android.exception.ServerException
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.common.FormFieldController
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.NetworkUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.presentation.view.FlashView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Sets itself as the controller's formFieldInterface in bindForm, so the controller calls back
 * into getField, invalidateActionButtonState and onViewVisibilityChanged.
 */
class InTripPicturesFormFragment : BaseFragment(), FormFieldController.FormFieldInterface {

    /**
     * Assigned only in onViewCreated when arguments exist; load and the action button listener are
     * set up in the same block, so neither runs before it is assigned.
     */
    lateinit var repository: InTripPicturesRepository

    private val formFieldController = FormFieldController()

    /**
     * Last bound form, kept so onSaveInstanceState can store it and a recreated view can rebind
     * without a network call.
     */
    private var form: InTripPicturesForm? = null

    private val errorView: ErrorView by bind(R.id.error_view)
    private val progressBar: ProgressBar by bind(android.R.id.progress)
    private val actionButton: Button by bind(R.id.in_trip_pictures_action_button)
    private val toolbar: Toolbar by bind(R.id.toolbar)
    private val formRoot: ViewGroup by bind(R.id.profileverification_check_form)

    /**
     * Stays -1 until read in onViewCreated; Bundle.getLong gives 0 if the key is missing.
     */
    var rentalId: Long = -1

    override fun onSaveInstanceState(outState: Bundle) {
        // Null while the first load is still pending, in which case the restored view calls load
        // again.
        outState.putParcelable(FORM_RESPONSE, form)
        super.onSaveInstanceState(outState)
    }

    /**
     * Registered with the dispatcher in onViewCreated; with values entered it only shows the
     * dialog and keeps the fragment open.
     */
    private val onBackPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!formFieldController.isEmpty) {
                showAlertDialog()
            } else {
                if (isEnabled) {
                    // Disabling first makes the re-dispatched back press skip this callback and
                    // reach the next handler, instead of looping here.
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_in_trip_pictures_form,
            container,
            false
        ) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.title = ""
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Unlike system back, an empty form here finishes the activity directly without going
        // through the back dispatcher.
        toolbar.setNavigationOnClickListener {
            if (!formFieldController.isEmpty) {
                showAlertDialog()
            } else {
                requireActivity().finish()
            }
        }

        arguments?.apply {
            rentalId = getLong(RENTAL_ID)

            repository = InTripPicturesRepository(requireContext())

            // For example, after a rotation the form is rebound from the bundle and no request is
            // made.
            val savedForm: InTripPicturesForm? = savedInstanceState?.getParcelable(FORM_RESPONSE)
            if (savedForm == null) {
                load()
            } else {
                bindForm(savedForm)
            }

            actionButton.setOnClickListener {
                // Values are captured at click time, before the background call starts.
                val values = formFieldController.formValues

                execute(
                    this@InTripPicturesFormFragment,
                    {
                        Timber.i("Sending in-trip picture form values $values")
                        repository.postTripPicturesForm(rentalId, values)
                    },
                    { onSuccess(it) },
                    { onError(it) },
                )
            }

            // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressCallback)
        }
    }

    private fun showAlertDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.dashboard_rental_in_trip_pictures_request_alert_title)
            .setMessage(R.string.dashboard_rental_in_trip_pictures_request_alert_body)
            .setPositiveButton(R.string.dashboard_rental_in_trip_pictures_request_alert_close) { dialog, which ->
                Timber.i("Leaving the in-trip picture form while having values added")
                // Must happen before onBackPressed so the dispatcher does not route the press back
                // into this callback and reopen the dialog.
                onBackPressCallback.isEnabled = false
                AnalyticsUtils.sendViewWithObjectId("/rental/show/in_trip_photos/quit_warning/confirmed", rentalId)
                requireActivity().onBackPressed()
            }
            .setNegativeButton(R.string.dashboard_rental_in_trip_pictures_request_alert_cancel, null)
            .show()
    }

    private fun load() {
        // Shows the spinner and hides the action button until bindForm or onLoadingError swaps the
        // visible views.
        onLoadingStart()

        execute(
            this,
            { repository.getInTripPicturesForm(rentalId) },
            { bindForm(it) },
            { onLoadingError(it) }
        )
    }

    /**
     * Also used for restored forms, so it must rebuild every visible state itself: it shows the
     * form and button and hides the progress bar and error view.
     */
    private fun bindForm(form: InTripPicturesForm) {
        this.form = form

        actionButton.visibility = View.VISIBLE
        formRoot.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        errorView.visibility = View.GONE

        // The button label comes from the server form's action title, not from a string resource.
        actionButton.text = form.form.action.title

        formFieldController.apply {
            formFieldInterface = this@InTripPicturesFormFragment
            buildForm(formRoot, form.form, requireContext(), this@InTripPicturesFormFragment, false)
        }

        // Add the Note just after the Form.
        this.form?.form?.noteItem?.let { bindNoteItem(it) }
    }

    private fun bindNoteItem(item: ComponentItem) {
        // The fixed id lets the note view be found later by R.id.form_note_item.
        val view = ComponentViewFactory(requireContext()).createView(item).apply {
            id = R.id.form_note_item
        }

        // Added after buildForm has filled formRoot, so the note ends up below the fields.
        formRoot.addView(view)
    }

    private fun onLoadingStart() {
        Timber.d("onLoadingStart")

        progressBar.visibility = View.VISIBLE
        actionButton.visibility = View.GONE
    }

    /**
     * Shared with submit errors through onError, so a ServerException while loading also sets
     * RESULT_OK and finishes the activity before the error view is shown.
     */
    private fun onLoadingError(e: Throwable) {
        Timber.e(e, "onLoadingError " + e.localizedMessage)

        onError(e)

        actionButton.visibility = View.GONE
        formRoot.visibility = View.GONE

        errorView.apply {
            // The retry runs load, which shows the spinner, and hides the error view until the
            // next outcome.
            bindError(e, {
                load()
                progressBar.visibility = View.VISIBLE
                errorView.visibility = View.GONE
            })
            visibility = View.VISIBLE
        }
    }

    /**
     * Closes the activity with RESULT_OK only when the response carries a success item; without
     * one the form stays open unchanged.
     */
    fun onSuccess(response: InTripPicturesResponse) {
        response.success?.let {
            activity?.apply {
                FlashView(this).showFlash(it, FlashItem.Status.SUCCESS)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Handles both load and submit failures: it logs an offline view when there is no connection
     * and always flashes a message when attached.
     */
    fun onError(exception: Throwable) {
        if (!NetworkUtils.isInternetAvailable(requireContext())) {
            trackNoInternetConnection()
        }

        activity?.let {
            val errorMessage = ErrorMessageUtils.getErrorMessage(it, exception)
            FlashView(it).showFlash(errorMessage!!, FlashItem.Status.ERROR)
        }

        // Server errors end the screen with RESULT_OK, the same result code as a success.
        if (exception is ServerException) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    private fun trackNoInternetConnection() {
        AnalyticsUtils.sendViewWithObjectId("/rental/show/in_trip_photos/offline_error", rentalId)
    }

    override fun onViewVisibilityChanged(view: View) {
    }

    override fun getField(field: Field): View? {
        // Looks up the built view by the field's name only.
        return formFieldController.getField(field.name)
    }

    override fun invalidateActionButtonState() {
        // The controller decides enablement from the current field values; this just applies it to
        // the button.
        actionButton.isEnabled = formFieldController.isActionButtonEnabled
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        formFieldController.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread copies the array into an Array<String> for the controller's parameter type.
        formFieldController.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onDestroyView() {
        // Lets the controller release its view state before the fragment's own views are torn
        // down.
        formFieldController.onDestroyView()
        super.onDestroyView()
    }

    companion object {
        /**
         * Keys are prefixed with the class name so they don't collide with other entries in the
         * same bundles.
         */
        private const val RENTAL_ID = "InTripPicturesFormFragment.RENTAL_ID"
        private const val FORM_RESPONSE = "InTripPicturesFormFragment.FORM_RESPONSE"
    }

}
