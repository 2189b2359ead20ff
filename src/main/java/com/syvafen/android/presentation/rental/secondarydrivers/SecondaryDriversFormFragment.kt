/*
 * Shows a server-supplied form for adding a secondary driver to one rental and posts what the user
 * enters. Once the view exists, load fetches the form through the repository via execute, then
 * bindForm lays out its fields and optional note through FormFieldController, or bindError shows a
 * retry view. The action button sends the controller's current values with postNew; on success a
 * flash names the invited email and the activity closes, and on failure the server's message is
 * shown under the matching field or as a flash. The controller reports field changes back through
 * FormFieldInterface, which toggles the action button.
 */
package com.syvafen.android.presentation.rental.secondarydrivers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.VisibleForTesting
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.Form
import com.syvafen.android.data.repository.SecondaryDriversRepository
import com.syvafen.android.exception.ServerException
import com.syvafen.android.fragment.Focusable
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.common.FormFieldController
import com.syvafen.android.presentation.common.ProgressButton
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.util.KeyboardUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.presentation.view.FlashView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.material.textfield.TextInputLayout

class SecondaryDriversFormFragment : BaseFragment(), FormFieldController.FormFieldInterface,
    Focusable {

    private val errorView: ErrorView by bind(R.id.error_view)

    private val progressBar: ProgressBar by bind(android.R.id.progress)

    private val actionButton: ProgressButton by bind(R.id.sticky_footer_button)

    private val formView: ViewGroup by bind(R.id.form_container)

    private val footerView: View by bind(R.id.sticky_footer)

    private val formFieldController = FormFieldController()

    /**
     * Stays -1 until onCreate reads the argument that create stores; requireArguments throws if
     * the fragment was built without an arguments bundle.
     */
    private var rentalId: Long = -1
    private lateinit var secondaryDriversRepository: SecondaryDriversRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rentalId = requireArguments().getLong(ARG_RENTAL_ID)
        secondaryDriversRepository = SecondaryDriversRepository(requireContext())
        // Set before load can reach bindForm, so the controller can call getField and
        // invalidateActionButtonState while building the fields.
        formFieldController.formFieldInterface = this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_secondary_driver_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view starts a fresh fetch, and the click listener only posts whatever values
        // the controller holds at click time.
        load()
        actionButton.setOnClickListener {
            post()
        }
    }

    private fun post() {
        Timber.i("post")
        footerView.visibility = VISIBLE
        actionButton.startProgress()
        @Suppress("UNCHECKED_CAST")
        val formValues = formFieldController.formValues as Map<String, Any?>
        execute(
            {
                secondaryDriversRepository.postNew(rentalId, formValues)
                // Returning the sent values rather than the server reply lets onPostSuccess read
                // the "email" entry for its message.
                formValues
            },
            ::onPostSuccess,
            ::onPostError,
            {
                actionButton.stopProgress()
            }
        )
    }

    @VisibleForTesting
    fun onPostSuccess(requestData: Map<String, Any?>) {
        Timber.d("onPostSuccess")
        FlashView(requireContext())
            .showFlash(
                getString(
                    R.string.rental_secondary_drivers_invite_sent,
                    requestData["email"]
                ),
                FlashItem.Status.SUCCESS
            )
        requireActivity().finish()
    }

    @VisibleForTesting
    fun onPostError(error: Throwable) {
        Timber.e(error)
        // Every visibility is reset here because a failed post leaves the form, not the error
        // view, on screen.
        formView.visibility = VISIBLE
        errorView.visibility = GONE
        footerView.visibility = VISIBLE
        progressBar.visibility = GONE
        actionButton.isEnabled = true
        when (error) {
            is ServerException -> {
                // Only a ServerException whose attribute names a field drawn as a TextInputLayout
                // gets an inline error; for example, attribute "email" puts the message under the
                // email input, while a null attribute, an unknown name or another view type falls
                // back to a flash.
                when (val field = error.attribute?.let { formFieldController.getField(it) }) {
                    is TextInputLayout -> {
                        field.isErrorEnabled = true
                        field.error = error.localizedMessage
                    }
                    else -> {
                        showErrorDialog(error)
                    }
                }
            }
            else -> {
                showErrorDialog(error)
            }
        }
    }

    private fun showErrorDialog(error: Throwable) {
        val errorMessage = ErrorMessageUtils.getErrorMessage(requireContext(), error)
        // The non-null assertion throws if ErrorMessageUtils returns no message for this error.
        FlashView(requireContext())
            .showFlash(errorMessage!!, FlashItem.Status.ERROR)
    }

    private fun load() {
        Timber.i("load")
        errorView.visibility = GONE
        footerView.visibility = GONE
        progressBar.visibility = VISIBLE
        execute(
            {
                secondaryDriversRepository.getNew(rentalId)
            },
            ::bindForm,
            ::bindError,
            {
                progressBar.visibility = GONE
            }
        )
    }

    @VisibleForTesting
    fun bindForm(form: Form) {
        Timber.d("bindForm $form")
        errorView.visibility = GONE
        footerView.visibility = VISIBLE
        actionButton.text = form.action.title
        // buildForm adds the field views to formView first, so the note added next is appended
        // after every field.
        formFieldController.buildForm(formView, form, requireContext(), this)
        form.noteItem?.let { bindNoteItem(it) }
    }

    private fun bindNoteItem(noteItem: ComponentItem) {
        val noteView = ComponentViewFactory(requireContext()).createView(noteItem)
        // A fixed id gives the dynamically created note view a known handle inside the form.
        noteView.id = R.id.form_note_item
        formView.addView(noteView)
    }

    @VisibleForTesting
    fun bindError(error: Throwable) {
        Timber.e(error)
        footerView.visibility = GONE
        errorView.visibility = VISIBLE
        // The retry action runs load again, which hides this error view and shows the progress
        // bar.
        errorView.bindError(error, { load() })
    }

    companion object {
        private const val ARG_RENTAL_ID = "SecondaryDriversFormFragment.RENTAL_ID"

        fun create(rentalId: Long): SecondaryDriversFormFragment {
            val fragment = SecondaryDriversFormFragment()
            // Keeping the id in the arguments bundle means the framework restores it when the
            // fragment is recreated, and onCreate reads it back.
            fragment.arguments = bundleOf(ARG_RENTAL_ID to rentalId)
            return fragment
        }
    }

    override fun getField(field: Field): View? {
        return formFieldController.getField(field.name)
    }

    override fun invalidateActionButtonState() {
        // Called by the controller as fields change, so the button follows the controller's own
        // enable rule.
        actionButton.isEnabled = formFieldController.isActionButtonEnabled
    }

    override fun onFocus() {
        // Focus goes to the "email" field only; before the form is built getField finds nothing
        // and no keyboard opens.
        formFieldController.getField("email")?.let {
            KeyboardUtils.showKeyboard(requireActivity(), it)
        }
    }

    override fun onBlur() {
        // do nothing
    }

    override fun onViewVisibilityChanged(view: View) {
        // do nothing
    }
}
