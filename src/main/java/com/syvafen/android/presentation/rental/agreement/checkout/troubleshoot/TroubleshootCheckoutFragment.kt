/*
 * Shows the dashboard reached after the checkout lock step, with lock and unlock buttons. Each
 * button opens TroubleshootAgreementActivity in its own mode, but only while the time since the
 * lock step completed is within a window. The windows come from the agreement's checkout
 * troubleshoot settings, or else from the fallbacks of 10 minutes for unlock and 15 for lock.
 * Outside the window, the button logs a timeframe-error view and shows a generic error dialog.
 * assemble leaves the agreement unchanged.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.troubleshoot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.fragment.dialog.MaterialDialogFragment
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import java.util.Date
import java.util.concurrent.TimeUnit

class TroubleshootCheckoutFragment : AbstractAgreementFragment() {

  companion object {

    /**
     * 600,000 ms, used when the agreement gives no unlock window.
     */
    private val TROUBLESHOOT_UNLOCK_TRIMEFRAME_FALLBACK = TimeUnit.MINUTES.toMillis(10)
    /**
     * 900,000 ms, used when the agreement gives no lock window.
     */
    private val TROUBLESHOOT_LOCK_TRIMEFRAME_FALLBACK = TimeUnit.MINUTES.toMillis(15)
  }

  private val unlockMessageView by bind<TextView>(R.id.checkout_unlock_troubleshoot_message)
  private val lockButton by bind<View>(R.id.checkout_lock_troubleshoot_lock)
  private val unlockButton by bind<View>(R.id.checkout_lock_troubleshoot_unlock)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    logI("lock_troubleshoot_checkout")
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_open_lock_troubleshoot, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    lockButton.setOnClickListener { onLockClick() }
    unlockButton.setOnClickListener { onUnlockClick() }
  }

  override fun assemble(agreement: Agreement): Agreement {
    // does nothing for the moment
    return agreement
  }

  override fun trackAnalyticsStepEvent(rentalId: Long) {
    AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/post_lock_dashboard", rentalId, agreementType)
  }

  override fun bindAgreement(agreement: Agreement) {
    // Converts milliseconds to whole minutes by integer division for the message. For example, the
    // fallback 600000 gives 10, and 90000 gives 1 because the remainder is dropped.
    val unlockTimeFrame = getUnlockTimeFrame() / 60000
    unlockMessageView.text = getString(R.string.agreement_open_completed_troubleshoot_unlock_message,unlockTimeFrame)
  }

  private fun onLockClick() {
    Timber.d("onLockClick")
    // The analytics event differs by outcome: the lock path is logged on success and the
    // timeframe_error path on refusal.
    if (canLock()) {
        startActivity(TroubleshootAgreementActivity.createForLock(requireActivity(), rentalId, agreementType))
        AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/post_lock_dashboard/lock", rentalId, agreementType)
    } else {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/post_lock_dashboard/locking/timeframe_error", rentalId, agreementType)
        displayError()
    }
  }

  private fun onUnlockClick() {
    Timber.d("onUnlockClick")
    if (canUnlock()) {
      startActivity(TroubleshootAgreementActivity.createForUnlock(requireActivity(), rentalId, agreementType))
      AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/post_lock_dashboard/unlock", rentalId, agreementType)
    } else {
      AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/post_lock_dashboard/unlocking/timeframe_error", rentalId, agreementType)
      displayError()
    }
  }

  private fun displayError() {
      Timber.d("displayError")
    // The dialog shows the default error text, not a message specific to the timeframe.
    MaterialDialogFragment.create(0, getString(R.string.error_default), getString(R.string.shared_ok), null, null)
      .show(childFragmentManager, "ErrorDialog")
  }

  /**
   * The bound is inclusive. If the lock completed 14 minutes ago, 840000 ≤ 900000 allows it; at 16
   * minutes, 960000 exceeds the fallback and it is refused. If the device clock is behind
   * completedAt, the delta is negative and the check passes.
   */
  private fun canLock(): Boolean {
    // Reading checkoutLockCompletedAt throws if the checkout, its lock step or completedAt is
    // missing.
    val deltaMs = System.currentTimeMillis() - checkoutLockCompletedAt.time
    return deltaMs <= getLockTimeFrame()
  }

  private fun canUnlock(): Boolean {
    val deltaMs = System.currentTimeMillis() - checkoutLockCompletedAt.time
   return deltaMs <= getUnlockTimeFrame()
  }

  private fun getUnlockTimeFrame(): Long {
      // Null when the checkout, its troubleshoot section or the value is absent, which triggers
      // the fallback.
      val apiValue = agreement.checkout?.troubleshoot?.unlockTimeframeMs
      val result = apiValue ?: TROUBLESHOOT_UNLOCK_TRIMEFRAME_FALLBACK
      Timber.i("Troubleshoot unlock timeframe: API=$apiValue fallback=$TROUBLESHOOT_UNLOCK_TRIMEFRAME_FALLBACK")
      return result
  }

  private fun getLockTimeFrame(): Long {
    val apiValue = agreement.checkout?.troubleshoot?.lockTimeframeMs
    val result = apiValue ?: TROUBLESHOOT_LOCK_TRIMEFRAME_FALLBACK
    Timber.i("Troubleshoot lock timeframe: API=$apiValue fallback=$TROUBLESHOOT_LOCK_TRIMEFRAME_FALLBACK")
    return result
  }

  /**
   * Recomputed on each access from the current agreement, so it follows any replacement of that
   * agreement.
   */
  private val checkoutLockCompletedAt: Date
    get() = agreement.checkout!!.steps.lock!!.completedAt!!




}
