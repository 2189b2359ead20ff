/*
 * Shows an estimated amount and period in an inflated layout. On tap it reports to the analytics
 * callback and opens the configured alert as a dialog. Taps do nothing until setAlert installs the
 * click listener.
 */
package com.syvafen.android.presentation.owner.onboarding.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.raltatia.cobalt.presentation.view.ext.bind

class EstimatorPriceView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface AnalyticsCallback {
        fun onInfoClick()
    }

    var analyticsCallback: AnalyticsCallback? = null
    private val amountView: TextView by bind(R.id.estimator_amount)
    private val periodView: TextView by bind(R.id.estimator_period)
    private var alert: Alert? = null

    init {
        inflate(context, R.layout.view_estimator_price, this)
    }

    /**
     * Each call replaces the click listener. The tap is reported even when alert is null, and in
     * that case no dialog is shown.
     */
    fun setAlert(alert: Alert?) {
        this.alert = alert
        setOnClickListener {
            analyticsCallback?.onInfoClick()
            if (alert != null) AlertDialogBuilder.getAlertDialog(alert, context).show()
        }
    }

    fun setAmount(s: String?) {
        amountView.text = s
    }

    fun setPeriod(s: String?) {
        periodView.text = s
    }

}
