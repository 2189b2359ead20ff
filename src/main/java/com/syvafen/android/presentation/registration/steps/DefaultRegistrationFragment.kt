/*
 * Standard form step that inflates fragment_registration_step and shows the form's subtitle and an
 * optional note. FormFieldController then builds the form's fields into the LinearLayout. The
 * action button label and header title come from the form's action title and title.
 */
package com.syvafen.android.presentation.registration.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.syvafen.android.R
import com.syvafen.android.data.model.registration.Registration
import com.raltatia.cobalt.model.NoteItem
import com.raltatia.cobalt.presentation.view.NoteView

open class DefaultRegistrationFragment : AbstractRegistrationFragment() {

    private lateinit var title: TextView
    private var noteView: NoteView? = null
    private lateinit var linearLayout: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = getView()
        if (view == null) {
            view = inflater.inflate(getLayout(), container, false)
        }
        bindViews(view!!)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_registration_step
    }

    override fun bindViews(view: View) {
        title = view.findViewById<View>(android.R.id.text1) as TextView
        noteView = view.findViewById<View>(R.id.note_view) as NoteView
        linearLayout = view.findViewById<View>(R.id.linear_layout) as LinearLayout
    }

    /**
     * Runs from the base onActivityCreated, after onCreateView has called bindViews, so the
     * lateinit views are set by now.
     */
    override fun bindRegistration(registration: Registration?) {
        super.bindRegistration(registration)

        title.text = registration?.form?.subtitle

        // The note is shown only when noteItem is a NoteItem; a null or any other value hides it.
        noteView?.run {
            (registration?.form?.noteItem as? NoteItem)?.let {
                setItem(it)
                visibility = View.VISIBLE
            } ?: run {
                visibility = View.GONE
            }
        }

        // If the registration or its form is null, the method returns here, so no fields are built
        // and the keyboard is not opened.
        formFieldController.buildForm(
            linearLayout,
            registration?.form ?: return,
            requireContext(),
            this,
            isCustomFormLayout()
        )

        formFieldController.openKeyboard(requireActivity())
    }

    override fun getActionText(registration: Registration): String? {
        return registration.form?.action?.title
    }

    /**
     * Subclasses return true to make buildForm use a custom form layout; the flag is passed
     * through unchanged.
     */
    open fun isCustomFormLayout(): Boolean {
        return false
    }

    override fun getHeaderTitle(registration: Registration): String? {
        return registration.form?.title
    }
}
