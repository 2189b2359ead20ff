/*
 * Hosts a profile registration wizard on top of FormActivity, driven by replies from
 * RegistrationRepository. Launch extras supply either an order id with its context or a prepared
 * RegistrationBody. onCreate reads these before the base class starts, and loadInitForm then uses
 * them to send or fetch the first step. Each later answer is wrapped in a RegistrationBody and
 * sent by moveNext, while an older step flow swaps fragments through onRegistrationChanged and
 * drives the shared action button through setButton. Intents delivered to the running activity can
 * flash a message and advance the wizard, and sendAnalytics builds a path for each step.
 */
package com.syvafen.android.presentation.registration

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.core.os.bundleOf

import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.form.StepName
import com.syvafen.android.data.model.registration.Registration
import com.syvafen.android.data.model.registration.RegistrationBody
import com.syvafen.android.data.model.registration.StepName as RegistrationStepName
import com.syvafen.android.data.repository.RegistrationRepository
import com.syvafen.android.presentation.common.form.FormActivity
import com.syvafen.android.presentation.registration.steps.AbstractRegistrationFragment
import com.syvafen.android.presentation.registration.steps.DefaultRegistrationFragment
import com.syvafen.android.presentation.registration.steps.GreetingsRegistrationFragment
import com.syvafen.android.presentation.registration.steps.LicenceRegistrationFragment
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.syvafen.android.utils.takeIfSuccessful
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.presentation.view.FlashView
import com.google.gson.Gson
import com.zalnorex.voiturelib.R

import java.util.Locale

class RegistrationActivity : FormActivity() {

    companion object {
        private const val ORDER_ID = "RegistrationActivity.ORDER_ID"
        private const val ORDER_CONTEXT = "RegistrationActivity.ORDER_CONTEXT"
        private const val REGISTRATION_BODY = "RegistrationActivity.REGISTRATION_BODY"

        @JvmStatic
        fun create(context: Context, orderId: Long?, orderContext: String?): Intent {
            val bundle = Bundle().apply {
                orderId?.let { putLong(ORDER_ID, it) }
                putString(ORDER_CONTEXT, orderContext)
            }
            return Intent(
                context,
                RegistrationActivity::class.java
            ).apply {
                putExtras(bundle)
            }
        }

        /**
         * Starts from a prepared body with no order id or context; with a null body, loadInitForm
         * fetches the wizard state instead.
         */
        fun create(context: Context, registrationBody: RegistrationBody?): Intent {
            return Intent(
                context,
                RegistrationActivity::class.java
            ).apply {
                putExtras(bundleOf(REGISTRATION_BODY to registrationBody))
            }
        }
    }

    private lateinit var registrationRepository: RegistrationRepository
    var orderId: Long? = null
        private set
    var orderContext: String? = null
        private set
    /**
     * Set only from the launch intent and read only by loadInitForm; moveNext builds its own body.
     */
    private var registrationBody: RegistrationBody? = null

    /** The older wizard's current step, which its step screens read; a step's answer replaces it. */
    var registration: Registration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields and the repository are set before super.onCreate, so anything the base
        // class triggers while it is being created already sees them.
        intent?.let {
            if (it.extras != null) {
                // orderId stays null when ORDER_ID was never put, as with the body-only create.
                orderId = if (it.hasExtra(ORDER_ID)) it.getLongExtra(ORDER_ID, -1) else null
                orderContext = intent.getStringExtra(ORDER_CONTEXT)
                registrationBody = intent.getParcelableExtra(REGISTRATION_BODY)
            }
        }

        registrationRepository = RegistrationRepository(this)
        super.onCreate(savedInstanceState)
    }

    override fun loadInitForm() {
        onStepLoadStart()
        // The initial reply goes to onSuccess/onError, whereas answers sent by moveNext go to the
        // fragment-level handlers.
        execute(this, {
            // Answers handed over at launch are sent first; a reply without a step (204) falls
            // back to asking where the wizard stands.
            registrationBody?.let { takeIfSuccessful(registrationRepository.putProfileWizard(it)) }
                ?: registrationRepository.getProfileWizard(orderId)
        }, this::onSuccess, this::onError)

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntentMessageAndStatus(intent)
    }

    /**
     * Only reached from onNewIntent. An intent has an effect only if its data URI carries both a
     * message and a status query parameter; if either is missing, the method returns silently.
     */
    private fun handleIntentMessageAndStatus(intent: Intent?) {
        intent ?: return
        val data: Uri? = intent.data

        if (data != null) {
            val message: String = data.getQueryParameter("message") ?: return
            val status = data.getQueryParameter("status") ?: return
            // The status matches a flash status name case-insensitively, but moving on needs
            // exactly lowercase "success". So an uppercase status can flash without advancing, and
            // an unmatched status shows no flash while the success check still runs.
            val flashStatus = FlashItem.Status.values().firstOrNull { it.name == status.uppercase(Locale.ENGLISH) }
            if (flashStatus != null) FlashView(this).showFlash(
                    message,
                    flashStatus
            )
            if (status == "success") {
                goToNextStep()
            }
        }
    }

    /**
     * The body carries the form values, the step's forwarding data (none for a null step), the
     * object type derived from orderId, and the supported custom steps and field types.
     */
    override fun moveNext(step: FormStep?, formValues: Map<String, Any?>) {
        val registrationBody = RegistrationBody(
                formValues,
                step?.forwardingData,
                RegistrationRepository.getObjectType(orderId),
                orderId,
                RegistrationRepository.supportedCustomSteps,
                RegistrationRepository.supportedFieldTypes)

        execute(this, {
            registrationRepository.putProfileWizard(registrationBody)
        }, this::onSuccessFragment, this::onErrorFragment)
    }

    /** Shows the step of the older wizard's registration the server answered. */
    fun onRegistrationChanged(registration: Registration) {
        this.registration = registration
        // The three licence steps share one fragment, and any step not listed falls through to the
        // default fragment.
        val step: AbstractRegistrationFragment = when (registration.stepName) {
            RegistrationStepName.GREETINGS -> GreetingsRegistrationFragment()
            RegistrationStepName.LICENCE_COUNTRY,
            RegistrationStepName.LICENCE_NUMBER,
            RegistrationStepName.LICENCE_ISSUE_DATE -> LicenceRegistrationFragment()
            else -> DefaultRegistrationFragment()
        }
        supportFragmentManager.beginTransaction().apply {
            if (step.isAnimated())
                setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit
                )
            replace(R.id.fragment_content, step)
        }.commitAllowingStateLoss()
    }

    /**
     * The older steps' button: their action text, a tap sent to the step shown, laid out for the
     * step (by its wire name) and progress.
     */
    fun setButton(text: CharSequence?, stepName: RegistrationStepName?, progress: Float?) {
        actionButton.text = text
        // The fragment is looked up at tap time, so the tap reaches whichever step is shown then;
        // if the container holds another fragment type, nothing happens.
        actionButton.setOnClickListener {
            (supportFragmentManager.findFragmentById(R.id.fragment_content) as? AbstractRegistrationFragment)
                ?.onActionButtonClick()
        }
        // Gson serialises the step name to its JSON string, so the layout receives the name as
        // sent over the wire; a null step passes null.
        setButtonsLayoutOrientation(stepName?.let { Gson().toJsonTree(it).asString }, progress)
    }

    override fun sendAnalytics(stepName: StepName, eventName: String?, analyticsValues: Map<String, Any?>?) {

        // orderId is sent under two keys, and caller values added next overwrite these on a key
        // clash.
        val values = hashMapOf<String, Any?>(
                "order_id" to orderId,
                "objectId" to orderId,
                "context" to orderContext
        )
        analyticsValues?.let(values::putAll)

        // Example: orderId 12, step name "phone" and event "done" give
        // "/order/registration/profile/phone/done"; with no order and no event the path is
        // "/registration/profile/phone".
        val path = StringBuilder().apply {
            orderId?.let {
                append("/order")
            }
            append("/registration/profile/")
            append(stepName.name())
            eventName?.let {
                append("/$it")
            }
        }.toString()
        AnalyticsUtils.sendViewWithValues(path, values)
    }
}
