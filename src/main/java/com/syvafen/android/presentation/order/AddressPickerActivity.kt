/*
 * Hosts the address picker as an activity that returns a result. Callers build the launch intent
 * with createIntent, whose extras are passed unchanged to the hosted fragment, and read the picked
 * place back with getResult. The fragment reports back through its callback methods, and each one
 * sets the result and finishes. A picked prediction returns RESULT_OK with the place in the
 * intent. Choosing the current location returns RESULT_OK with no data. Leaving by Up, or leaving
 * without a choice, stays RESULT_CANCELED.
 */
package com.syvafen.android.presentation.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.AutoCompleteResult
import com.syvafen.android.fragment.AddressPickerFragment
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.util.KeyboardUtils

class AddressPickerActivity : BaseActivity(),
    AddressPickerFragment.AddressPickerFragmentCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_picker)

        // Set as the default so that leaving by back without a choice reports a cancel.
        setResult(Activity.RESULT_CANCELED)
        setFragment(AddressPickerFragment.create(intent.extras), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            KeyboardUtils.hideKeyboard(this)
            setResult(Activity.RESULT_CANCELED)
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPredictionSelected(place: AutoCompleteResult) {
        KeyboardUtils.hideKeyboard(this)

        val intent = Intent().putExtras(bundleOf(PREDICTION to place))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCurrentLocationSelected() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        private const val PREDICTION = "AddressPickerActivity.PREDICTION"

        fun createIntent(
            context: Context,
            isDeparture: Boolean,
            initialQuery: String?,
            useCurrentLocation: Boolean = false
        ): Intent =
            Intent(context, AddressPickerActivity::class.java)
                .putExtras(
                    AddressPickerFragment.createArgs(
                        isDeparture,
                        initialQuery,
                        useCurrentLocation
                    )
                )

        /**
         * Throws IllegalStateException when the intent is null or carries no AutoCompleteResult,
         * so a RESULT_OK coming from the current-location choice, which has no data, must not be
         * passed here.
         */
        fun getResult(intent: Intent?): AutoCompleteResult =
            when (val place = intent?.getParcelableExtra<Parcelable>(PREDICTION)) {
                is AutoCompleteResult -> place
                else -> throw IllegalStateException("No AutoCompleteResult")
            }
    }
}
