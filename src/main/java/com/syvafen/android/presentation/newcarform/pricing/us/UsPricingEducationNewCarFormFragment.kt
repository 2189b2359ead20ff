/*
 * Shows the US pricing education composable for a new-car form step, filled with the step's
 * subtitle and description, and handles the server reply when the step is submitted. Tapping the
 * button logs an analytics path and opens the smart pricing explanation for a US car. A 204 reply
 * ends the form: the car id is read from the step, a success view is logged, the end screen opens,
 * and the host activity finishes. Any other reply goes to the base class. Both analytics calls
 * cast the host to NewCarFormActivity, so any other host throws.
 */
package com.syvafen.android.presentation.newcarform.pricing.us

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.presentation.common.form.ComposeFormStepFragment
import com.syvafen.android.presentation.newcarform.NewCarFormActivity
import com.syvafen.android.presentation.newcarform.end.NewCarFormEndActivity
import com.syvafen.android.presentation.newcarform.pricing.smartpricing.UnderstandSmartPricingActivity
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.theme.CobaltTheme

import java.net.HttpURLConnection

import retrofit2.Response

/**
 * New car form step showing the US pricing education screen.
 */
class UsPricingEducationNewCarFormFragment : ComposeFormStepFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The view is built in code, so the inflater and container go unused.
        return ComposeView(requireContext()).apply {

            // Disposes the composition when the view tree's lifecycle owner is destroyed, rather
            // than on detach.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            setContent {
                CobaltTheme {
                    // A null form gives a null title and description, so only the fixed rows show.
                    // The click lambda is remembered with the fragment as key, so recompositions
                    // reuse the same instance.
                    UsPricingEducation(
                        title = form?.subtitle,
                        description = form?.description,
                        onClick = ActionType.ClickableAction.Override(
                            remember(this@UsPricingEducationNewCarFormFragment) {
                                {
                                    // The tracking event is sent before the new activity starts.
                                    sendTrackingEvent("/car/new/step/us_pricing_education/hiw/clicked")
                                    startActivity(
                                        UnderstandSmartPricingActivity.create(context = requireContext(), isUSCar = true)
                                    )
                                }
                            }
                        )
                    )
                }
            }
        }
    }

    /**
     * A 204 reply means the submitted step has no follow-up content, so this fragment completes
     * the flow itself.
     */
    override fun onSuccess(response: Response<FormStep>) {
        // Loading is stopped before the branch, so both paths clear it.
        onLoadStop()

        // If code 204
        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
            // A null objectIdentifier fails here with "carId is null", before any navigation or
            // analytics.
            val carId = requireNotNull(formStep?.objectIdentifier) { "carId is null" }.toLong()

            val intent = NewCarFormEndActivity.create(
                context = requireContext(),
                carId = carId,
                actionStatus = NewCarFormEndActivity.Companion.NewCarFormStatus.SUCCESS,
                isInFirstTimeCarForm = true,
                isUnifiedNewCarForm = true,
            )
            AnalyticsUtils.sendViewWithValues(
                event = "/car/new/success",
                values = (activity as NewCarFormActivity).getAnalyticValues()
            )
            startActivity(intent)
            // Finishing the form activity keeps Back from returning to the completed form.
            requireActivity().finish()
        } else {
            // Any other status, such as 200, goes to the base class.
            super.onSuccess(response)
        }
    }

    /**
     * The path is sent as the event name, together with the host activity's analytic values.
     */
    private fun sendTrackingEvent(path: String) {
        AnalyticsUtils.sendViewWithValues(
            event = path,
            values = (activity as NewCarFormActivity).getAnalyticValues()
        )
    }
}
