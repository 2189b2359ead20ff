/*
 * Shows one illustration, title and description taken from its arguments. Callers build the Bundle
 * with createArgs and pass it to create. onCreateView copies the values into fields, and
 * onViewCreated puts them into the views.
 */
package com.syvafen.android.presentation.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.bind

class BifurcationInfoFragment : Fragment() {

    companion object {
        // Creation helpers
        fun create(bundle: Bundle): BifurcationInfoFragment = BifurcationInfoFragment().apply {
            arguments = bundle
        }

        // Arguments
        private const val ILLUSTRATION = "BifurcationInfoFragment.ILLUSTRATION"
        private const val TITLE = "BifurcationInfoFragment.TITLE"
        private const val DESCRIPTION = "BifurcationInfoFragment.DESCRIPTION"

        /**
         * A null illustration is stored as a null entry, which getInt later reads as the default
         * 0.
         */
        fun createArgs(illustration: Int?, title: String, description: String) = bundleOf(
            ILLUSTRATION to illustration,
            TITLE to title,
            DESCRIPTION to description
        )
    }

    private var illustrationId: Int = 0
    private var title: String? = null
    private var description: String? = null

    private val illustrationView: ImageView by bind(R.id.illustration)
    private val titleView: TextView by bind(android.R.id.title)
    private val descriptionView: TextView by bind(android.R.id.text1)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reading here, before inflation, means the fields are set by the time onViewCreated binds
        // them. A missing key gives 0 or null.
        illustrationId = requireArguments().getInt(ILLUSTRATION, 0)
        title = requireArguments().getString(TITLE)
        description = requireArguments().getString(DESCRIPTION)
        return inflater.inflate(R.layout.fragment_bifurcation_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView.text = title
        descriptionView.text = description
        // An id of 0 leaves the ImageView without a drawable, so a null illustration shows no
        // image.
        illustrationView.setImageResource(illustrationId)
    }
}
