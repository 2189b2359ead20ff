/*
 * Makes a BasicItemView open an OpenInfoDialog when tapped, but only for items that carry a url.
 * bindAction attaches the click listener. onItemClick skips the click while the last dialog is
 * still added, and otherwise builds a fresh dialog with the current analytics callback and shows
 * it on the hosting FragmentActivity.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import androidx.fragment.app.FragmentActivity
import android.util.AttributeSet
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.search.OpenInfoDialog
import com.syvafen.android.presentation.search.OpenInfoFragment

class OpenBasicItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.openBasicItemViewStyle)
    : BasicItemView(context, attrs, defStyleAttr) {

    // region Properties

    var analyticsOpenDialogCallback: OpenInfoFragment.AnalyticsCallback? = null

    /**
     * Holds the last dialog built by onItemClick; it is read only to ignore clicks while that
     * dialog is still added.
     */
    private var openInfoDialog: OpenInfoDialog? = null

    // endregion

    // region Actions

    override fun bindAction() {
        // The url only decides whether the listener is attached; it is not passed to the dialog.
        val url = basicItem?.url
        if (url != null) {
            setOnClickListener {
                onItemClick()
            }
        }
    }

    private fun onItemClick() {
        // Each click while no dialog is shown builds a new dialog and stores it, replacing the previous reference.
        if (openInfoDialog?.isAdded == true) return
        OpenInfoDialog.create(false)
                .also {
                    // The callback is read at click time, so a callback assigned after binding
                    // still reaches the dialogs built later.
                    it.analyticsCallback = analyticsOpenDialogCallback
                    openInfoDialog = it
                }
                .also {
                    // A dialog that was just created is not yet visible, so this check passes.
                    // When the context is not a FragmentActivity, the dialog is stored but never
                    // shown.
                    if (openInfoDialog?.isVisible != true) {
                        (context as? FragmentActivity)
                                ?.also {
                                    openInfoDialog?.show(it.supportFragmentManager, null)
                                }
                    }
                }
    }

    // endregion

}
