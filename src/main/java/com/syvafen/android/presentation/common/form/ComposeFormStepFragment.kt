/*
 * Builds a Compose view for one form step and wires the host's action button to pass that step's
 * form data to the form activity. The same state holder and step are used by both the rendered
 * fields and the click handler.
 */
package com.syvafen.android.presentation.common.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import com.syvafen.android.presentation.common.fields.FormState
import com.raltatia.cobalt.presentation.theme.CobaltTheme

open class ComposeFormStepFragment : DefaultFormStepFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = requireContext()
        val view = ComposeView(context)
        view.setContent {
            // The holder is remembered, so it survives recomposition. The click handler reads
            // state.value at click time, so it submits whatever the form holds at that moment.
            val state = remember { mutableStateOf(FormState()) }
            CobaltTheme {
                // When formStep is null, nothing is drawn and this block sets no listener on the
                // button.
                formStep?.let { step ->
                    // Submits the current form data when the action button is clicked
                    actionButton.setOnClickListener {
                        onLoadStart()
                        formActivity?.moveNext(step, state.value.data)
                    }
                    FormStepFragment(step, state.value)
                }
            }
        }
        return view
    }

    override fun onError(throwable: Throwable) {
        super.onError(throwable)

        showErrorDialog(throwable)
    }
}
