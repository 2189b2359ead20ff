/*
 * Shows a greetings step of a form on top of the base step screen, using its own layout. The
 * header title and action come from the step's greetings, and the greetings subtitle and body fill
 * two text views.
 */
package com.syvafen.android.presentation.common.form

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.profileverification.Greetings
import com.raltatia.cobalt.model.Action

open class GreetingsFragment : ViewFormStepFragment() {

    private lateinit var subtitle: TextView
    private lateinit var body: TextView

    override fun getLayout() = R.layout.fragment_greetings

    override val isAnimated = false

    override fun getHeaderTitle(formStep: FormStep): String? {
        return formStep.greetings?.title
    }

    override fun getAction(formStep: FormStep): Action? {
        return formStep.greetings?.action
    }

    /**
     * The base onActivityCreated calls this after onViewCreated has assigned subtitle and body, so
     * both lateinit views are set by then.
     */
    override fun bindGreetings(greetings: Greetings) {
        super.bindGreetings(greetings)
        subtitle.text = greetings.subtitle
        body.text = greetings.body
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subtitle = view.findViewById(android.R.id.text1)
        body = view.findViewById(android.R.id.text2)
    }
}
