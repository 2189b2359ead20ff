/*
 * Profile verification step that asks for extra documents described by the server form. It
 * inflates the shared form layout and hands its form container to the base form fragment, which
 * builds the fields. When the action is clicked, it sends the values with putAdditionalDocs. It
 * also keeps a newly shown field in view by scrolling to it once its layout animation has ended.
 */
package com.syvafen.android.presentation.profileverification.steps

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.data.repository.ProfileVerificationRepository
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ScrollUtils
import com.raltatia.cobalt.presentation.view.ext.bind

class AdditionalDocsProfileVerificationFragment : AbstractFormProfileVerificationFragment() {
    private val scrollView: NestedScrollView by bind(R.id.scroll_view)
    private val formView: ViewGroup by bind(R.id.profileverification_check_form)

    override fun onStart() {
        super.onStart()
        // If the form or its fields are missing, this gives an empty list, and the view event is
        // still sent with no document names.
        val documentNames = profileVerification.form?.fields?.map { it.name } ?: listOf()
        val screenName = "/profile_verification/manual/additional_docs"
        AnalyticsUtils.sendView(
            screenName = screenName,
            objectId = profileVerification.id,
            properties = hashMapOf(
                "documents_required" to documentNames
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profileverification_form, container, false)
    }

    override fun getTitle(profileVerification: ProfileVerification): CharSequence? =
            profileVerification.form?.title

    override fun getActionText(profileVerification: ProfileVerification): CharSequence? =
            profileVerification.form?.action?.title

    override fun getFormParentView(): ViewGroup {
        return formView
    }

    override fun onViewVisibilityChanged(view: View) {
        // scroll to the shown view once the layout transition has ended
        if (view.visibility == View.VISIBLE) {
            // A fresh listener is added each time a view is shown. It removes itself at the first
            // endTransition, so each shown view gets one scroll, made after the layout has
            // settled.
            this.formView.layoutTransition.addTransitionListener(object : LayoutTransition.TransitionListener {
                override fun startTransition(
                    transition: LayoutTransition,
                    container: ViewGroup,
                    child: View,
                    transitionType: Int,
                ) {}
                override fun endTransition(
                    transition: LayoutTransition,
                    container: ViewGroup,
                    child: View,
                    transitionType: Int,
                ) {
                    // The listener is removed before scrolling, so later transitions in the same
                    // container do not trigger another scroll.
                    this@AdditionalDocsProfileVerificationFragment.formView.layoutTransition.removeTransitionListener(
                        this
                    )
                    ScrollUtils.requestScrollTo(scrollView, view, true)
                }
            })
        }
    }

    override fun onActionButtonClick() {
        // Form values are read at click time, before the suspending call starts, so the request
        // carries what was on screen when the button was pressed.
        val formData = getFormValues()
        val profileVerificationRepository = ProfileVerificationRepository(requireContext())
        // next step
        moveNext {
            profileVerificationRepository.putAdditionalDocs(profileVerification.id, formData)
        }
    }
}
