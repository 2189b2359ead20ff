/*
 * Base fragment for one step of a multi-step form, built on classic Android views. After inflating
 * its layout it finds the subtitle, section container, scroll view and optional illustration. Once
 * the activity is created, it binds whatever the step carries: a form, greetings or sections. The
 * shared form field controller builds the fields into the section layout and is wired back to this
 * fragment for callbacks and activity results. Subclasses customize the screen through open hooks.
 */
package com.syvafen.android.presentation.common.form

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.Form
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.profileverification.Greetings
import com.syvafen.android.exception.ServerException
import com.syvafen.android.presentation.common.FormFieldController
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.raltatia.cobalt.presentation.view.ext.asHtml
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.google.android.material.textfield.TextInputLayout

@Suppress("TooManyFunctions")
open class ViewFormStepFragment : DefaultFormStepFragment(), FormFieldController.FormFieldInterface {

    lateinit var subtitleView: TextView
    private var illustrationView: ImageView? = null
    lateinit var sectionLayout: SectionLayout
    lateinit var scrollView: ScrollView

    @Suppress("LongMethod")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the existing root view when the fragment already has one instead of inflating
        // another.
        return view ?: inflater.inflate(getLayout(), container, false)
    }

    open fun getLayout(): Int {
        return R.layout.fragment_form_default
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so the lateinit views exist; binding goes form, then
        // greetings, then sections.
        formStep?.apply {
            form?.let { bindForm(it) }
            greetings?.let { bindGreetings(it) }
            sections?.let { bindSections(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subtitleView = view.findViewById(android.R.id.text1)
        sectionLayout = view.findViewById(R.id.section_layout)
        scrollView = view.findViewById(R.id.scroll_view)
        // The illustration is optional: if android.R.id.icon is missing or is not an ImageView,
        // this stays null and bindIllustration does nothing.
        illustrationView = view.findViewById<View>(android.R.id.icon) as? ImageView
        sectionLayout.setViewFactory(ComponentViewFactory(requireContext(), viewLifecycleOwner.lifecycle))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment as the controller's callback target before any form is bound.
        formFieldController.setFormFieldInterface(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        formFieldController.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewVisibilityChanged(view: View) {
    }

    override fun getField(field: Field): Any? {
        return null
    }

    override fun invalidateActionButtonState() {
        // The button's enabled state simply follows the controller's flag.
        actionButton.isEnabled = formFieldController.isActionButtonEnabled
    }

    open fun isCustomFormLayout(): Boolean {
        return false
    }

    open fun bindForm(form: Form) {
        subtitleView.setTextOrHide(form.subtitle)
        // Views are appended to sectionLayout in call order, so the description sits above the
        // fields and the note item comes last.
        bindDescription(form)
        bindFields(form)
        bindIllustration()
        form.noteItem?.let { bindNoteItem(it) }
    }

    open fun bindSections(sections: List<SectionItem>) {
        // Only the first section is bound and any others are ignored; an empty list leaves the
        // layout untouched.
        if (sections.isEmpty()) {
            return
        }
        val section = sections.first()
        sectionLayout.bindSection(section)
    }

    open fun bindIllustration() {
        illustrationView?.let {
            // With a drawable id the image is set and shown; without one, the image is hidden and
            // the subtitle's top padding becomes spacing_400.
            val visibility = getIllustrationResId()?.let {
                illustrationView?.setImageResource(it)
                View.VISIBLE
            } ?: kotlin.run {
                subtitleView.setPadding(
                        subtitleView.paddingLeft,
                        requireContext().resources.getDimensionPixelSize(R.dimen.spacing_400),
                        subtitleView.paddingRight,
                        subtitleView.paddingBottom
                )
                View.GONE
            }
            it.visibility = visibility
        }
    }

    @DrawableRes
    open fun getIllustrationResId(): Int? {
        return null
    }

    @CallSuper
    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        if (throwable is ServerException) {
            val attribute = throwable.attribute
            // The error's attribute names the field to look up. A TextInputLayout shows the
            // message inline, while any other result falls back to a dialog plus a scroll to the
            // bottom.
            val field = formFieldController.getField(attribute.orEmpty())
            if (field is TextInputLayout) {
                field.isErrorEnabled = true
                field.error = throwable.localizedMessage
            } else {
                showErrorDialog(throwable)
                scrollView.fullScroll(View.FOCUS_DOWN)
            }
        } else {
            showErrorDialog(throwable)
        }
    }

    open fun bindFields(form: Form) {
        with(formFieldController) {
            buildForm(sectionLayout, form, requireContext(), this@ViewFormStepFragment, isCustomFormLayout())
            hideKeyboard(requireActivity())
        }
    }

    private fun bindDescription(form: Form) {
        form.description?.let { description ->
            val textView = layoutInflater.inflate(R.layout.view_form_description_text, sectionLayout, false) as TextView
            textView.text = description.asHtml()
            sectionLayout.addView(textView)
        }
    }

    open fun bindNoteItem(componentItem: ComponentItem) {
        // This factory is created without a lifecycle, unlike the one given to sectionLayout. The
        // note gets the fixed id form_note_item and is preceded by a spacer view.
        val view = ComponentViewFactory(requireContext()).createView(componentItem, sectionLayout).apply {
            id = R.id.form_note_item
        }
        val space = layoutInflater.inflate(R.layout.view_form_space, sectionLayout, false) as Space
        sectionLayout.addView(space)
        sectionLayout.addView(view)
    }

    open fun bindGreetings(greetings: Greetings) {}

    /**
     * Both helpers cast the host activity to FormActivity, so any other host throws a
     * ClassCastException.
     */
    protected fun setProgressBarVisibility(visibility: Int) {
        (activity as FormActivity).setProgressBarVisibility(visibility)
    }

    protected fun setLoading(loading: Boolean) {
        (activity as FormActivity).setLoading(loading)
    }
}
