/*
 * Builds the two pages of the new car bifurcation for a pager. getItem creates a
 * BifurcationPageFragment whose arguments carry that page's subtitle, estimate and message.
 * getPageTitle gives the matching button label. Only the current page is resumed. The page
 * fragment reads its texts from its arguments once its view exists, so the FragmentManager can
 * recreate it without the adapter.
 */
package com.syvafen.android.presentation.newcarform

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.estimator.InfoBifurcation

/**
 * The two choices of the new car bifurcation: page 0 lists the car with the connected ("open")
 * offer, page 1 without it (standard). Each page shows the choice's estimated earnings and its
 * message from the estimator's [InfoBifurcation].
 */
class BifurcationAdapter(
    fragmentManager: FragmentManager,
    private val context: Context,
    private val infoBifurcation: InfoBifurcation,
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * getItem and getPageTitle treat position 0 as the open choice and every other position as the
     * standard one. A larger count would therefore repeat the standard page.
     */
    override fun getCount(): Int = 2

    /**
     * FragmentPagerAdapter calls this only when it has no fragment attached for the position. The
     * texts are therefore taken from infoBifurcation when a page is first created.
     */
    override fun getItem(position: Int): Fragment = if (position == 0) {
        BifurcationPageFragment.create(
            context.getString(R.string.car_new_bifurcation_with_open_subtitle_alt),
            infoBifurcation.open,
            infoBifurcation.openMessage,
        )
    } else {
        BifurcationPageFragment.create(
            context.getString(R.string.car_new_bifurcation_without_open_subtitle_alt),
            infoBifurcation.standard,
            infoBifurcation.standardMessage,
        )
    }

    override fun getPageTitle(position: Int): CharSequence = context.getString(
        if (position == 0) R.string.car_new_bifurcation_with_open_button else R.string.car_new_bifurcation_without_open_button
    )

    /** One bifurcation choice: its title, its estimated earnings and its message. */
    class BifurcationPageFragment : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_new_car_form_bifurcation_page, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // This throws if the fragment was built without create. Keeping the texts in the
            // arguments lets them survive the fragment being recreated.
            val args = requireArguments()
            view.findViewById<TextView>(android.R.id.title).text = args.getString(ARG_TITLE)
            view.findViewById<TextView>(android.R.id.text1).text = args.getString(ARG_ESTIMATE)
            view.findViewById<TextView>(android.R.id.text2).text = args.getString(ARG_MESSAGE)
        }

        companion object {
            private const val ARG_TITLE = "BifurcationPageFragment.TITLE"
            private const val ARG_ESTIMATE = "BifurcationPageFragment.ESTIMATE"
            private const val ARG_MESSAGE = "BifurcationPageFragment.MESSAGE"

            fun create(title: String, estimate: String, message: String) = BifurcationPageFragment().apply {
                arguments = bundleOf(ARG_TITLE to title, ARG_ESTIMATE to estimate, ARG_MESSAGE to message)
            }
        }
    }
}
