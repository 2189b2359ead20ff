/*
 * Opens a car's calendar page in an authenticated web view, started through an Intent whose
 * arguments carry the car id and a checklist flag. create() packs both into a Bundle for
 * BaseWebViewActivity, and onCreate reads them back into fields before calling openUrl(). getUrl()
 * builds the page address from those same fields. The action bar title and an analytics view are
 * set in later lifecycle steps.
 */
package com.syvafen.android.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.BaseWebViewActivity
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.util.AnalyticsUtils

class CalendarShowFragment : AuthenticatedWebViewFragment() {

    /**
     * -1 stands for "no car", the same default used when the argument is absent.
     */
    private var carId: Long = -1L
    private var fromChecklist = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extraCarId: Long = requireArguments().getLong(CAR_ID, -1L)
        // With no car id argument, both fields keep their defaults and openUrl() is never called.
        if (extraCarId != -1L) {
            carId = extraCarId
            fromChecklist = requireArguments().getBoolean(FROM_CHECKLIST)
            openUrl()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        supportActionBar.setTitle(R.string.calendar_show_title)
    }

    override fun getUrl(): String {
        // The base URL's existing path is kept and segments are appended after it, so carId 42
        // with fromChecklist true adds /dashboard/cars/42/calendar?from_checklist=true.
        return Uri.parse(EndpointManager.webviewBaseUrl)
            .buildUpon()
            .run {
                appendPath("dashboard")
                appendPath("cars")
                appendPath(carId.toString())
                appendPath("calendar")
                if (fromChecklist) {
                    appendQueryParameter("from_checklist", "true")
                }
                build().toString()
            }

    }

    override fun onStart() {
        super.onStart()
        AnalyticsUtils.sendView("/dashboard/calendar/show")
    }

    companion object {

        private const val CAR_ID = "CalendarShowFragment.CAR_ID"
        private const val FROM_CHECKLIST = "CalendarShowFragment.FROM_CHECKLIST"

        fun create(applicationContext: Context, carId: Long, fromChecklist: Boolean): Intent {
            return BaseWebViewActivity.create(
                applicationContext,
                CalendarShowFragment::class.java,
                bundleOf(CAR_ID to carId, FROM_CHECKLIST to fromChecklist),
                false
            )
        }
    }
}
