/*
 * Asks the user to rate the app, first through the platform's in-app review flow and, when
 * requesting that flow fails, through a custom dialog built from a supplied Alert. The opt-out
 * flags and the owner counter are read from RateAppRepository at construction. A rating attempt
 * records an opt-out for the user type, while declining or cancelling the dialog clears stored
 * preferences and sets a reminder. Whether the fallback dialog appears depends on the user type
 * string, the opt-out flags and, for owners, a persisted counter.
 */
package com.syvafen.android.presentation.rate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.repository.RateAppRepository
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.model.Alert
import com.raltatia.timber.Timber
import com.google.android.play.core.review.ReviewManagerFactory

class RateThisApp(private val activity: Activity) {

    companion object {
        private const val RATE_COUNT_OWNER = 5
    }

    private val rateAppRepository = RateAppRepository(activity)
    /**
     * Persisted owner counter, advanced and written back by shouldShowRateDialogForOwner; it is
     * the only field here that changes after construction.
     */
    private var countReviewsOwner = rateAppRepository.getCountReviewsOwner()
    /**
     * Both opt-out flags are read once here and are not refreshed when rateAttempt later writes an
     * opt-out through the repository.
     */
    private val optOutDriver = rateAppRepository.getOptOutDriver()
    private val optOutOwner = rateAppRepository.getOptOutOwner()

    init {
        rateAppRepository.printStatus()
    }

    fun rateApp() {
        try {
            // Prefers the market: scheme so a store app handles it; if no activity can, the same
            // id is opened as a web URL, whose own failure is not caught.
            activity.startActivity(buildRateIntent("market://details"))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(buildRateIntent("https://play.google.com/store/apps/details"))
        }
    }

    /**
     * Results arrive asynchronously. The fallback is considered only when requesting the flow
     * fails and an alert is given, so a null alert makes a failure do nothing. Once a launched
     * flow completes, the attempt is recorded whatever the user chose.
     */
    fun attemptToShowInAppReview(userBehavior: String, alert: Alert?) {
        val reviewManager = ReviewManagerFactory.create(activity)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                AnalyticsUtils.sendView("/rate/attempt")

                Timber.d("requestReviewFlow() isSuccessful")
                val reviewInfo = request.result

                val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener { rateAttempt(userBehavior) }
            } else {
                alert?.let {
                    Timber.d("requestReviewFlow() isNotSuccessful")
                    showFallbackRateDialogIfNeeded(userBehavior, it)
                }
            }
        }
    }

    private fun showFallbackRateDialogIfNeeded(user: String, alert: Alert) {
        if (shouldShowFallbackRateDialog(user)) {
            fallbackRateDialog(user, alert)
            AnalyticsUtils.sendView("/rate/prompt")
        }
    }

    private fun buildRateIntent(baseUrl: String): Intent {
        return Intent(
            Intent.ACTION_VIEW,
            Uri.parse("$baseUrl?id=com.zalnorex.voiturelib")
        )
    }

    /**
     * Only "driver" and "owner" can yield true, and any other string returns false; drivers get
     * the dialog whenever not opted out, with no counter.
     */
    private fun shouldShowFallbackRateDialog(user: String): Boolean {
        var show = false
        when (user) {
            "driver" ->
                if (!optOutDriver) {
                    show = true
                }
            "owner" ->
                show = shouldShowRateDialogForOwner()
        }
        return show
    }

    /**
     * Determines whether we should show the "rate this app" dialog
     * to an owner: once every fifth call, unless the owner opted out
     * @return `true` if it is time to show the rate dialog, `false` otherwise
     */
    private fun shouldShowRateDialogForOwner(): Boolean {
        if (!optOutOwner) {
            // Worked example: a stored count of 3 becomes 4, is written and gives false; the next
            // call reaches 5, resets to 0 and gives true. The count is written on every call that
            // is not opted out.
            if (++countReviewsOwner >= RATE_COUNT_OWNER) {
                countReviewsOwner = 0
            }
            rateAppRepository.writeCountReviewsOwner(countReviewsOwner)
            if (countReviewsOwner == 0) {
                return true
            }
        }
        return false
    }

    private fun fallbackRateDialog(user: String, alert: Alert) {
        val builder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_rate_app, null)
        // The inflated layout must hold TextViews with the platform title and content ids, or
        // these lookups give null and the text assignments below fail.
        val title = view.findViewById<TextView>(android.R.id.title)
        val content = view.findViewById<TextView>(android.R.id.content)

        title.text = alert.title
        content.text = alert.message

        builder.setView(view)

        // Positive choice opens the store page and records the attempt, which sets the opt-out for
        // this user type.
        builder.setPositiveButton(alert.positiveAction?.title) { _, _ ->
            rateApp() // open the app's Play Store page
            rateAttempt(user)
        }

        // Declining and cancelling run the same steps: stored preferences are cleared first, then
        // the reminder is set.
        builder.setNegativeButton(alert.negativeAction?.title) { _, _ ->
            rateAppRepository.clearSharedPreferences()
            rateAppRepository.setReminder(true) // remind later
            AnalyticsUtils.sendView("/rate/reminder")
        }

        builder.setOnCancelListener {
            rateAppRepository.clearSharedPreferences()
            rateAppRepository.setReminder(true) // remind later
            AnalyticsUtils.sendView("/rate/reminder")
        }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Shared by both success paths: completion of the in-app flow and the dialog's positive
     * button.
     */
    private fun rateAttempt(user: String) {
        rateAppRepository.setOptOut(user, true)
        AnalyticsUtils.sendView("/rate/attempt")
    }
}
