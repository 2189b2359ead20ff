/*
 * Builds one onboarding page from the position stored in its arguments. Position 0 inflates the
 * first screen layout, and any other position inflates the second. Position 1 also gets a
 * formatted subtitle, and each resume reports an analytics view for that step.
 */
package com.syvafen.android.presentation.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.SpannedUtils.spannableSyvafenOpen
import com.raltatia.cobalt.presentation.view.ext.bind

class AppOnboardingScreenFragment : Fragment() {

    companion object {
        private const val KEY_POSITION = "AppOnboardingScreenFragment.POSITION"

        /**
         * The fragment manager keeps and restores arguments, so the position survives recreation
         * where a constructor value would not.
         */
        fun create(position: Int): AppOnboardingScreenFragment {
            val fragment = AppOnboardingScreenFragment()

            val bundle = Bundle()
            bundle.putInt(KEY_POSITION, position)
            fragment.arguments = bundle

            return fragment
        }
    }

    private val subtitleView: TextView by bind(R.id.onboarding_subtitle)

    private var position = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read here because onViewCreated and onResume run after onCreateView and both depend on
        // it. Missing arguments fall back to the first screen.
        position = arguments?.getInt(KEY_POSITION, 0) ?: 0

        val layoutResId = if (position == 0) {
            R.layout.fragment_app_onboarding_screen_1
        } else {
            R.layout.fragment_app_onboarding_screen_2
        }
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the second screen's subtitle is replaced with the spannable text.
        if (position == 1) {
            buildOpenInfoSpannable()
        }
    }

    override fun onResume() {
        super.onResume()

        if (position == 0) {
            AnalyticsUtils.sendView("/onboarding/step1")
        } else {
            AnalyticsUtils.sendView("/onboarding/step2")
        }
    }

    private fun buildOpenInfoSpannable() {
        subtitleView.text = spannableSyvafenOpen(requireContext(), R.string.onboarding_screen_2_subtitle)
    }
}
