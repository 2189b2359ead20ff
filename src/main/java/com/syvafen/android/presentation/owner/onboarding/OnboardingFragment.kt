/*
 * Inflates whichever layout resource id was passed to newInstance and, if that layout contains the
 * onboarding_feature_3 item, fills its description with text built by SpannedUtils from a string
 * and two text styles. Create the fragment through newInstance, because onCreateView reads the
 * layout id back from the arguments bundle and returns no view when there are none.
 */
package com.syvafen.android.presentation.owner.onboarding

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.syvafen.android.fragment.BaseFragment
import com.syvafen.android.presentation.common.BasicItemView
import com.syvafen.android.utils.SpannedUtils
import com.raltatia.cobalt.presentation.view.ext.mayBind

/**
 * Fragment for a basic onboarding page
 */
class OnboardingFragment : BaseFragment() {

    companion object {
        /**
         * Bundle key under which newInstance stores the layout id and onCreateView reads it back.
         */
        private const val LAYOUT_ID = "OnboardingFragment.LAYOUT_ID"

        @JvmStatic
        fun newInstance(@LayoutRes layoutId: Int) = OnboardingFragment().apply {
            val args = Bundle()
            args.putInt(LAYOUT_ID, layoutId)
            arguments = args
        }
    }

    /**
     * Declared nullable so layouts without the onboarding_feature_3 item can still use this
     * fragment.
     */
    private val rules3: BasicItemView? by mayBind(R.id.onboarding_feature_3)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No arguments means no layout id, so no view is created.
        val arguments = arguments ?: return null
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(arguments.getInt(LAYOUT_ID), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both safe calls leave the text untouched when the item or its description view is
        // missing.
        rules3?.descriptionView?.text = SpannedUtils.spannableSyvafenOpen(requireContext(),
                R.string.onboarding_feature_3_description,
                R.style.text_body_2_darkGrey,
                R.style.text_body_2_boldBlack)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
