/*
 * Shows one introduction page, choosing its layout from the position argument and showing or
 * hiding an open button. Visibility drives both playback and analytics: when the page becomes
 * visible and has a view, its animation restarts from the beginning and the matching callback
 * fires, and when it is hidden the animation pauses. Clicks on the open button go to the listener
 * set by the host, and the animation reference is dropped along with the view.
 */
package com.syvafen.android.presentation.search

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Optional
import com.airbnb.lottie.LottieAnimationView
import com.syvafen.android.R
import com.raltatia.cobalt.presentation.view.ext.mayBind

class OpenInfoFragment : Fragment() {

    /**
     * Found with findViewById, so it is null when the layout has no view with that id. It is
     * cleared in onDestroyView.
     */
    private var lottieAnimationView: LottieAnimationView? = null

    /**
     * Nullable, so a layout without the button leaves it null and the visibility update is
     * skipped.
     */
    private val openToggleButton: Button? by mayBind(R.id.openButton)

    private var position: Int = 0
    private var showOpenToggle: Boolean = false

    private var analyticsCallback: AnalyticsCallback? = null

    fun setAnalyticsCallback(analyticsCallback: AnalyticsCallback?) {
        this.analyticsCallback = analyticsCallback
    }

    interface AnalyticsCallback {
        fun onOpenOverview()
        fun onOpenAccess()
        fun onOpenReturn()
    }

    interface OnOpenButtonClickListener {
        fun onOpenButtonClick()
    }

    private var onOpenButtonClickListener: OnOpenButtonClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments fall back to position 0, the discover layout, and any position above 1
        // gets the drive layout.
        position = arguments?.getInt(ARG_POSITION, 0) ?: 0
        showOpenToggle = arguments?.getBoolean(ARG_SHOW_OPEN_TOGGLE) ?: false
        val layout: View = when (position) {
            0 -> inflater.inflate(R.layout.fragment_openinfo_discover, container, false)
            1 -> inflater.inflate(R.layout.fragment_openinfo_access, container, false)
            else -> inflater.inflate(R.layout.fragment_openinfo_drive, container, false)
        }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        lottieAnimationView = view.findViewById(R.id.lottie_view)
        lottieAnimationView?.setRenderMode(com.airbnb.lottie.RenderMode.HARDWARE)
        lottieAnimationView?.enableMergePathsForKitKatAndAbove(true)

        openToggleButton?.visibility = if (showOpenToggle) View.VISIBLE else View.GONE

        // A page that became current before its view existed starts its visit here.
        if (userVisibleHint) {
            setUserVisibleHint(true)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Before onViewCreated there is no animation view to play, so the visit is put off
            // until the check in onViewCreated.
            if (view == null) return
            // Resetting progress to 0 makes every return to the page replay the animation from the
            // start.
            lottieAnimationView?.progress = 0f
            lottieAnimationView?.playAnimation()

            // One analytics event per visit: position 0 reports overview, 1 reports access, and
            // any other position reports return.
            when (position) {
                0 -> analyticsCallback?.onOpenOverview()
                1 -> analyticsCallback?.onOpenAccess()
                else -> analyticsCallback?.onOpenReturn()
            }
        } else {
            lottieAnimationView?.pauseAnimation()
        }
    }

    /**
     * Optional lets ButterKnife bind layouts that have no openButton id without failing.
     */
    @Optional
    @OnClick(R.id.openButton)
    fun onOpenButtonClick() {
        onOpenButtonClickListener?.onOpenButtonClick()
    }

    fun setOnOpenButtonClickListener(listener: OnOpenButtonClickListener) {
        onOpenButtonClickListener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lottieAnimationView = null
    }

    companion object {

        private const val ARG_POSITION = "OpenInfoFragment.POSITION"
        private const val ARG_SHOW_OPEN_TOGGLE = "OpenInfoFragment.SHOW_OPEN_TOGGLE"

        fun create(position: Int, showOpenToggle: Boolean): OpenInfoFragment {
            val fragment = OpenInfoFragment()
            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            args.putBoolean(ARG_SHOW_OPEN_TOGGLE, showOpenToggle)
            fragment.arguments = args
            return fragment
        }
    }
}
