/*
 * Shows a bottom-sheet alert whose whole content comes from the query parameters of one URL.
 * create stores the URL in the arguments, and onViewCreated parses it into a title, a message and
 * up to two buttons, each with an optional routing action. onBottomSheetBehaviorReady opens the
 * sheet fully, and onDismiss forwards the dismissal to a host activity that listens for it, such
 * as AlertBottomSheetActivity.
 */
package com.syvafen.android.presentation.common

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ButtonView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.router.Router
import com.google.android.material.bottomsheet.BottomSheetBehavior

class AlertBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {
    companion object {

        /*************************
         * Public API
         ************************/

        private const val URL = "AlertBottomSheetDialogFragment.URL"

        fun create(url: String) = AlertBottomSheetDialogFragment().apply {
            arguments = bundleOf(URL to url)
        }
    }

    private val titleView: TextView by bind(android.R.id.title)
    private val contentView: com.raltatia.cobalt.presentation.view.TextView by bind(android.R.id.content)
    private val primaryButton: ButtonView by bind(R.id.bottom_bar_buttonPrimary)
    private val secondaryButton: ButtonView by bind(R.id.bottom_bar_buttonSecondary)
    private val scrollView: NestedScrollView by bind(R.id.scroll_view)
    private val bottomBar: View by bind(R.id.bottom_bar)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_bottomsheet, container, false)

    override fun onBottomSheetBehaviorReady(bottomSheetBehavior: BottomSheetBehavior<FrameLayout>) {
        // The sheet opens fully, and skipCollapsed makes a downward drag hide it instead of
        // stopping at a collapsed height.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.skipCollapsed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val uri = Uri.parse(requireArguments().getString(URL))

        // Each value is read from the URL query, and an absent parameter gives null. For example
        // "?title=Hi&positive_button_title=OK" shows the title Hi, an OK button that only
        // dismisses, and no secondary button.
        val title = uri.getQueryParameter("title")
        val message = uri.getQueryParameter("message")
        val positiveAction = uri.getQueryParameter("positive_action")
        val negativeAction = uri.getQueryParameter("negative_action")
        val positiveButtonTitle = uri.getQueryParameter("positive_button_title")
        val negativeButtonTitle = uri.getQueryParameter("negative_button_title")
        titleView.text = title
        contentView.setTextOrHide(message)

        // A button appears only when its title parameter is present. Its click dismisses first and
        // then opens the action through Router when one is given.
        if (positiveButtonTitle != null) {
            primaryButton.text = positiveButtonTitle
            primaryButton.setOnClickListener {
                dismiss()
                if (positiveAction != null) Router.open(requireContext(), positiveAction)
            }
        } else {
            primaryButton.isVisible = false
        }
        if (negativeButtonTitle != null) {
            secondaryButton.text = negativeButtonTitle
            secondaryButton.setOnClickListener {
                dismiss()
                if (negativeAction != null) Router.open(requireContext(), negativeAction)
            }
        } else {
            secondaryButton.isVisible = false
        }

        // This waits until after layout so that canScrollVertically reflects the real content
        // height. The bottom bar is selected when the view cannot scroll further down, either
        // because it is at the end or because the content fits.
        scrollView.post {
            bottomBar.isSelected = !scrollView.canScrollVertically(1)
            scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { scrollView, _, _, _, _ ->
                bottomBar.isSelected = !scrollView.canScrollVertically(1)
            })
        }
    }

    /**
     * Passes the dismissal to the host activity when that activity implements the listener, which
     * lets AlertBottomSheetActivity finish together with the sheet.
     */
    override fun onDismiss(dialog: DialogInterface) {
        (activity as? DialogInterface.OnDismissListener)?.onDismiss(dialog)
        super.onDismiss(dialog)
    }
}
