/*
 * Fetches the current announcement and shows it either as a full-screen activity or as a dialog,
 * remembering for each alert identifier whether the user has dismissed it. loadAnnouncement runs
 * the repository call tied to the lifecycle owner and keeps the job so that onPause can cancel it.
 * The response then picks how to present the alert from its fullscreen flag. Opt-out flags are
 * kept in the "announcements" shared preferences under "opt_out_" plus the identifier; setOptOut
 * writes them and they are read before dialogs are shown.
 */
package com.syvafen.android.presentation.announcement

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.announcement.Announcement
import com.syvafen.android.data.repository.AnnouncementRepository
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.AlertAction
import com.raltatia.router.Router
import com.raltatia.timber.Timber
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Job
import retrofit2.Response

class AnnouncementController(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
) {
    fun loadAnnouncement(): Job {
        val announcementRepository =
            AnnouncementRepository(context)

        // The returned job is also stored in loadJob. A second call replaces the stored job, so
        // onPause can only cancel the latest one.
        return lifecycleOwner.execute(
            doAsync = { announcementRepository.getAnnouncement() },
            onSuccess = ::onResponse,
            onError = ::onError
        ).also { loadJob = it }
    }

    private var loadJob: Job? = null

    /** Cancels the announcement load still running (the older main screen calls it when finishing). */
    fun onPause() {
        loadJob?.cancel()
    }

    fun showAnnouncementMediumIfNeeded(alert: Alert, fragmentActivity: FragmentActivity, variant: Int?) {
        val announcementMediumFragment: Fragment? =
            fragmentActivity.supportFragmentManager.findFragmentByTag("announcement_medium")
        val optOutAnnouncement = getOptOutAnnouncement(alert)

        // Shows the medium announcement only when all three hold: no fragment is attached under
        // the same tag, the alert is not opted out, and the fragment manager has not saved its
        // state. Showing a dialog fragment after the state is saved throws.
        if (announcementMediumFragment == null && !optOutAnnouncement && !fragmentActivity.supportFragmentManager.isStateSaved) {
            AnnouncementMediumFragment.create(alert, variant)
                .show(fragmentActivity.supportFragmentManager, "announcement_medium")
        }
    }

    private fun onError(thr: Throwable) {
        Timber.e(thr, "Error getting the announcement")
    }

    /**
     * A missing body or a missing alert shows nothing. Only the dialog path consults the opt-out
     * flag; the full-screen path does not.
     */
    private fun onResponse(response: Response<Announcement>) {
        response.body()?.let {
            it.alert?.let { alert ->
                if (alert.fullscreen) {
                    showAnnouncementFullscreen(it)
                } else {
                    showAnnouncementDialogIfNeeded(alert)
                }
            }
        }
    }

    private fun getOptOutAnnouncement(alert: Alert): Boolean =
        context.getSharedPreferences("announcements", Context.MODE_PRIVATE).getBoolean("opt_out_" + alert.identifier, false)

    private fun showAnnouncementDialogIfNeeded(alert: Alert) {
        if (!getOptOutAnnouncement(alert)) {
            showAnnouncementDialog(alert)
        }
    }

    private fun showAnnouncementFullscreen(announcement: Announcement) {
        context.startActivity(AnnouncementActivity.create(context, announcement))
    }

    private fun showAnnouncementDialog(alert: Alert) {
        AlertDialog.Builder(context).apply {
            val view = LayoutInflater.from(this@AnnouncementController.context).inflate(R.layout.dialog_announcement, null)
            val title = view.findViewById<TextView>(android.R.id.title)
            val message = view.findViewById<TextView>(android.R.id.content)
            val image = view.findViewById<ImageView>(R.id.dialog_announcement_image)

            if (alert.imageUrl != null) {
                Picasso.get().load(alert.imageUrl).into(image)
            } else {
                image.visibility = View.GONE
            }

            title.text = alert.title
            message.text = alert.message

            setView(view)
            setPositiveButton(alert.positiveAction?.title) { _, _ -> onAlertActionClick(alert.identifier, alert.positiveAction) }
            setNegativeButton(alert.negativeAction?.title) { _, _ -> onAlertActionClick(alert.identifier, alert.negativeAction) }
            // Cancelling the dialog and tapping either button both set the opt-out flag. After
            // that, later responses with the same identifier no longer show the dialog.
            setOnCancelListener { setOptOut(context, alert.identifier, true) }
            create().apply {
                show()
                val res = this@AnnouncementController.context.resources
                // On tablets the window width is set to a fixed dimension; phones keep the default
                // width.
                if (res.getBoolean(R.bool.isTablet)) {
                    window?.setLayout(res.getDimensionPixelSize(R.dimen.grid_size_2500), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
    }

    private fun onAlertActionClick(identifier: String?, action: AlertAction?) {
        // Opens the action's url through the router when there is one. The alert is marked as
        // opted out in every case, even when the action has no url or is null.
        action?.url?.also { Router.open(context, it) }
        setOptOut(context, identifier, true)
    }

    companion object {
        fun setOptOut(context: Context, identifier: String?, state: Boolean) {
            context.getSharedPreferences("announcements", Context.MODE_PRIVATE).edit().apply {
                // A null identifier turns into the text "null" inside the key, as with any string
                // concatenation in Kotlin.
                putBoolean("opt_out_" + identifier, state)
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a read straight after this sees the new value.
                apply()
            }
        }
    }
}
