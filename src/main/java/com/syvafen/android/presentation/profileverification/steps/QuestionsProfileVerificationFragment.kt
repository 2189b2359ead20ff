/*
 * Shows the manual questions form of profile verification. The title and the button text come from
 * the verification's form, and the parent class fills formView with fields. The action button
 * sends the collected values to the repository and moves the flow on. When a view inside the form
 * becomes visible, the screen waits for formView's layout animation to end and then scrolls that
 * view into sight.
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
import com.raltatia.timber.Timber

class QuestionsProfileVerificationFragment : AbstractFormProfileVerificationFragment() {
    private val scrollView: NestedScrollView by bind(R.id.scroll_view)
    private val formView: ViewGroup by bind(R.id.profileverification_check_form)

    override fun onStart() {
        super.onStart()
        AnalyticsUtils.sendViewWithObjectId(
                "/profile_verification/manual/questions",
                profileVerification.id
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profileverification_form, container, false)
    }

    override fun getTitle(profileVerification: ProfileVerification): CharSequence? {
        return profileVerification.form?.title
    }

    override fun getActionText(profileVerification: ProfileVerification): CharSequence? {
        return profileVerification.form?.action?.title
    }

    /**
     * The parent class builds the question fields inside this view, and the visibility handling
     * below watches it.
     */
    override fun getFormParentView() = formView

    /**
     * Relies on formView having a LayoutTransition. A new one-shot listener is added each time a
     * view becomes visible, and hiding a view does nothing.
     */
    override fun onViewVisibilityChanged(view: View) {
        if (View.VISIBLE == view.visibility) {
            // Scrolling immediately would use positions from the middle of the animation. Waiting
            // for the end lets the scroll target the view's final place.
            formView.layoutTransition.addTransitionListener(object : LayoutTransition.TransitionListener {
                override fun startTransition(transition: LayoutTransition?, container: ViewGroup?, transitionView: View?, transitionType: Int) {
                    // Only the end of the transition matters
                }

                override fun endTransition(transition: LayoutTransition, container: ViewGroup?, transitionView: View?, transitionType: Int) {
                    // Removing itself keeps the listener one-shot. Without this, every later
                    // transition in the form would scroll back to this view.
                    formView.layoutTransition.removeTransitionListener(this) // Clean up
                    ScrollUtils.requestScrollTo(scrollView, view, true)
                }
            })
        }
    }

    override fun onActionButtonClick() {
        // The form values are gathered from the fields that the parent class built inside
        // formView.
        val request = getFormValues()

        Timber.d("response: $request")

        val repository = ProfileVerificationRepository(requireContext())
        moveNext {
            repository.putQuestions(
                    profileVerification.id,
                    request
            )
        }
    }
}
