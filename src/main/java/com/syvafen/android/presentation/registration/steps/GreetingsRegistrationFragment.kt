/*
 * Greeting step with no form fields: it shows the greetings body text and takes the action button
 * label and header title from the greetings section.
 */
package com.syvafen.android.presentation.registration.steps

import android.view.View
import android.widget.TextView
import com.syvafen.android.R
import com.syvafen.android.data.model.registration.Registration

class GreetingsRegistrationFragment : AbstractRegistrationFragment() {

    private lateinit var body: TextView
    override fun getLayout() = R.layout.fragment_registration_greetings

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindViews(view: View) {
        body = view.findViewById<View>(android.R.id.text1) as TextView
    }

    override fun isAnimated() = false

    override fun getActionText(registration: Registration): String? =
        registration.greetings?.action?.title

    override fun getHeaderTitle(registration: Registration): String? =
        registration.greetings?.title

    override fun bindRegistration(registration: Registration?) {
        super.bindRegistration(registration)

        // A null registration or greetings section sets the body text to null.
        body.text = registration?.greetings?.body
    }
}
