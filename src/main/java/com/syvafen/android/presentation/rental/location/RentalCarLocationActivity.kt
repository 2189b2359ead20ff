/*
 * Hosts the rental car location screen, opened either by an intent from create or by a deep link
 * whose path carries the rental id. onCreate resolves the rental id and agreement type, closes the
 * screen if either is missing, and otherwise attaches a RentalCarLocationFragment once. The
 * options menu has a help entry that opens the rental help home. The action bar subtitle shows the
 * rental number when the number came in as an extra.
 */
package com.syvafen.android.presentation.rental.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.help.HelpSource
import com.syvafen.android.presentation.help.home.HelpHomeActivity
import com.raltatia.timber.Timber

class RentalCarLocationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        val intent = intent
        val rentalId = getRentalId(intent)
        if (rentalId != null) {
            val agreementType = intent.getSerializableExtra(RentalCarLocationActivity.Companion.AGREEMENT_TYPE_EXTRA) as AgreementType?
            if (agreementType == null) {
                finish()
                return
            }

            // The tag check stops a second fragment from being added after recreation, because the
            // fragment manager restores the existing one from savedInstanceState.
            if (supportFragmentManager.findFragmentByTag("RentalCarLocationActivity") == null) {
                setFragment(
                    RentalCarLocationFragment.create(rentalId, agreementType),
                    "RentalCarLocationActivity"
                )
            }
        } else {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.common_help, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the help item as handled. Every other item falls through to the
        // base class.
        if (item.itemId == R.id.menu_help) {
            showHelp()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    // Without an extra, the rental id is read from the second path segment of the deep link.
    private fun getRentalId(intent: Intent): Long? {
        // -1 marks a missing extra, so an extra whose value is -1 is treated the same as no extra
        // at all.
        var rentalId: Long? = intent.getLongExtra(RentalCarLocationActivity.Companion.RENTAL_ID_EXTRA, -1L)
        if (rentalId == -1L) {
            val uri = intent.data
            rentalId = null
            if (uri == null) {
                Timber.w("No uri found")
                return null
            } else {
                // For a path like /rentals/42 the segments are [rentals, 42], so index 1 gives 42.
                // A path with fewer than two segments yields null and takes the failure branch.
                val rentalIdSegment = uri.pathSegments.getOrNull(1)
                if (rentalIdSegment != null && TextUtils.isDigitsOnly(rentalIdSegment)) {
                    rentalId = rentalIdSegment.toLong()
                } else {
                    Timber.w("Can't parse rentalIdSegment: $rentalIdSegment")
                    this.finish()
                }
            }
        }

        return rentalId
    }

    override fun onActionBarReady(actionBar: ActionBar) {
        super.onActionBarReady(actionBar)
        val rentalId =
            intent.getLongExtra(RentalCarLocationActivity.Companion.RENTAL_ID_EXTRA, -1L)
        if (rentalId != -1L) {
            actionBar.subtitle = "#$rentalId"
        }
    }

    private fun showHelp() {
        startActivity(HelpHomeActivity.create(this, HelpSource.RENTAL))
    }

    companion object {
        private const val RENTAL_ID_EXTRA = "RentalCarLocationActivity.RENTAL_ID"
        private const val AGREEMENT_TYPE_EXTRA = "RentalCarLocationActivity.AGREEMENT_TYPE"

        /**
         * The agreement type travels as a Serializable extra, and onCreate reads it back with
         * getSerializableExtra.
         */
        fun create(context: Context, rentalId: Long, agreementType: AgreementType): Intent {
            return Intent(context, RentalCarLocationActivity::class.java)
                .putExtra(RENTAL_ID_EXTRA, rentalId)
                .putExtra(AGREEMENT_TYPE_EXTRA, agreementType)
        }
    }
}
