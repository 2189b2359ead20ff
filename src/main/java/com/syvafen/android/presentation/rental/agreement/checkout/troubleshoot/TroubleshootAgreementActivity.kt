/*
 * Hosts one troubleshoot fragment for a rental agreement. The three factory methods build the same
 * base intent and differ only in an action extra. bindAgreement reads that extra to pick the lock,
 * unlock or default troubleshoot fragment, and adds it at most once under its class-name tag.
 * Saving and step navigation do nothing here, so the hosted fragment drives the screen.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.troubleshoot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementActivity
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment

class TroubleshootAgreementActivity : AbstractAgreementActivity() {

    companion object {

        private const val TROUBLESHOOT_AGREEMENT_ACTION_EXTRA_KEY = "TroubleshootAgreementActivity.ACTION"
        /**
         * Default read back when the action extra is absent, as with plain create, which routes to
         * the general troubleshoot fragment.
         */
        private const val TROUBLESHOOT_AGREEMENT_UNDEFINED_CODE = -1
        private const val TROUBLESHOOT_AGREEMENT_UNLOCK_CODE = 0
        private const val TROUBLESHOOT_AGREEMENT_LOCK_CODE = 1

        /**
         * Creation of Troubleshoot Agreement activity.
         *
         * @param context application context.
         * @param bookingId booking id of the agreement.
         * @return an intent.
         */
        fun create(context: Context, bookingId: Long, agreementType: AgreementType): Intent {
            // Puts no action extra, so bindAgreement falls to its else branch.
            return AbstractAgreementActivity.create(context, TroubleshootAgreementActivity::class.java, bookingId, agreementType)
        }

        /**
         * Creation of Troubleshoot Agreement activity for lock operation
         *
         * @param context application context.
         * @param bookingId booking id of the agreement.
         * @return an intent.
         */
        fun createForLock(context: Context, bookingId: Long, agreementType: AgreementType): Intent {
            return AbstractAgreementActivity.create(context, TroubleshootAgreementActivity::class.java, bookingId, agreementType)
                .putExtra(TROUBLESHOOT_AGREEMENT_ACTION_EXTRA_KEY, TROUBLESHOOT_AGREEMENT_LOCK_CODE)

        }

        /**
         * Creation of Troubleshoot Agreement activity for unlock operation
         *
         * @param context application context.
         * @param bookingId booking id of the agreement.
         * @return an intent.
         */
        fun createForUnlock(context: Context, bookingId: Long, agreementType: AgreementType): Intent {
            return AbstractAgreementActivity.create(context, TroubleshootAgreementActivity::class.java, bookingId, agreementType)
                .putExtra(TROUBLESHOOT_AGREEMENT_ACTION_EXTRA_KEY, TROUBLESHOOT_AGREEMENT_UNLOCK_CODE)

        }

    }

    override fun bindAgreement(agreement: Agreement, savedInstanceState: Bundle?) {
        // Example: createForUnlock stores 0, which selects TroubleshootUnlockCheckoutFragment. An
        // intent from create has no extra, so it reads -1 and gets TroubleshootCheckoutFragment.
        val fragmentClassName = when(intent.getIntExtra(TROUBLESHOOT_AGREEMENT_ACTION_EXTRA_KEY, TROUBLESHOOT_AGREEMENT_UNDEFINED_CODE)) {
          TROUBLESHOOT_AGREEMENT_LOCK_CODE -> TroubleshootLockCheckoutFragment::class.java.name
          TROUBLESHOOT_AGREEMENT_UNLOCK_CODE -> TroubleshootUnlockCheckoutFragment::class.java.name
          else -> TroubleshootCheckoutFragment::class.java.name
      }

        val fragmentManager = supportFragmentManager
        // The class name doubles as the fragment tag. If the fragment manager already holds that
        // fragment, for example after recreation, no second copy is added.
        if (fragmentManager.findFragmentByTag(fragmentClassName) as AbstractAgreementFragment? == null) {
            // The fragment is built by name through the manager's fragment factory, so the chosen
            // class needs a constructor the factory can call.
            val fragment = fragmentManager.fragmentFactory.instantiate(classLoader, fragmentClassName) as AbstractAgreementFragment
            fragmentManager
              .beginTransaction()
              .replace(R.id.fragment_content, fragment, fragmentClassName)
              .commit()
        }
        // Content is shown whether a new fragment was committed or an existing one was found.
        setContentVisible(true)
    }

    /**
     * Nothing is persisted, but the callback still runs at once so any caller waiting on the save
     * can continue.
     */
    override fun saveAgreement(agreement: Agreement, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    /**
     * Not applicable
     */
    override fun moveToNext() {

    }

    /**
     * Not applicable
     */
    override fun moveToPrevious(missingDataMode: Boolean) {

    }

}
