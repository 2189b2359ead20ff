/*
 * Screen that shows a rental's help content. Callers build its intent with create, which stores
 * the rental id. onCreate reads the id back and installs the help fragment only if one is not
 * already present.
 */
package com.syvafen.android.presentation.rental.show

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity

/**
 * Hosts a [RentalShowHelpFragment] with the help of the [BaseActivity].
 *
 * @constructor Creates an [RentalShowHelpActivity].
 */
class RentalShowHelpActivity : BaseActivity() {

    companion object {
        private const val RENTAL_SHOW_HELP_FRAGMENT_TAG = "RentalShowHelpFragment"
        /**
         * Intent extra key written by create and read back in onCreate.
         */
        private const val RENTAL_ID = "RentalShowHelpActivity.RENTAL_ID"

        /**
         * Helper to create a [Intent] for the [RentalShowHelpActivity].
         */
        fun create(context: Context, rentalId: Long): Intent =
            Intent(context, RentalShowHelpActivity::class.java).apply {
                putExtra(RENTAL_ID, rentalId)
            }
    }

    /**
     * @see BaseActivity.onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        // A missing extra yields -1, which is passed on to the fragment unchanged.
        val rentalId = intent.getLongExtra(RENTAL_ID, -1L)

        // Looking up the tag first keeps a recreated activity from adding a second fragment over
        // the one the fragment manager restored.
        supportFragmentManager.findFragmentByTag(RENTAL_SHOW_HELP_FRAGMENT_TAG)
            ?: setFragment(
                RentalShowHelpFragment.create(rentalId),
                RENTAL_SHOW_HELP_FRAGMENT_TAG
            )
    }
}
