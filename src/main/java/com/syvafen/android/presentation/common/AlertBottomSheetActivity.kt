/*
 * Hosts an alert bottom sheet on its own screen. create builds an intent that carries the URL, and
 * onCreate shows AlertBottomSheetDialogFragment with that URL. The fragment's dismissal reaches
 * onDismiss, which finishes the activity.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class AlertBottomSheetActivity : AppCompatActivity(), DialogInterface.OnDismissListener {
    companion object {

        /*************************
         * Public API
         ************************/

        private const val URL = "AlertBottomSheetActivity.URL"
        private const val TAG_FRAGMENT = "AlertBottomSheetDialogFragment"

        fun create(
            context: Context,
            url: String
        ): Intent {
            return Intent(context, AlertBottomSheetActivity::class.java).putExtra(URL, url)
        }
    }

    /*************************
     * Activity
     ************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a URL there is nothing to show, so the activity closes at once.
        val url = intent.getStringExtra(URL) ?: return finish()

        // The fragment manager restores a shown sheet when the activity is recreated, so this tag
        // lookup stops a second sheet from stacking on top.
        if (supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) == null) {
            AlertBottomSheetDialogFragment.create(url)
                .show(supportFragmentManager, TAG_FRAGMENT)
        }
    }

    /*************************
     * DialogInterface.OnDismissListener
     ************************/

    override fun onDismiss(dialog: DialogInterface?) {
        finish()
    }
}
