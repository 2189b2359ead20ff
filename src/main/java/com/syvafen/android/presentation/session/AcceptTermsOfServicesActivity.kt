/*
 * Shows a terms-of-service announcement for an imported account, then signs up through the session
 * manager and reports the outcome as an activity result. onCreate reads the extras written by
 * create and starts loadAnnouncement, which keeps a progress bar up until onTOSResponse shows the
 * announcement or onTOSLoadError shows a retryable error. sendValidation is public and keeps its
 * subscription in a shared CompositeSubscription that onDestroy clears. A session with an API
 * token ends in RESULT_OK and a confirmation fragment; a session without one finishes with result
 * code 1.
 */
package com.syvafen.android.presentation.session

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBar
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.announcement.Announcement
import com.syvafen.android.data.model.session.Session
import com.syvafen.android.data.repository.UserImportTermsOfServicesAnnouncementRepository
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.announcement.AnnouncementFragment
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ErrorAlertUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class AcceptTermsOfServicesActivity : BaseActivity() {

    companion object {

        /**
         * The extra keys are private constants, so callers must go through this builder and
         * getSession rather than raw keys.
         */
        fun create(context: Context, session: Session, firebaseToken: String?): Intent {
            return Intent(context, AcceptTermsOfServicesActivity::class.java)
                .putExtra(SESSION, session)
                .putExtra(FIREBASE_TOKEN, firebaseToken)
        }

        private const val SESSION =
            "AcceptTermsOfServicesActivity.SESSION"
        private const val FIREBASE_TOKEN =
            "AcceptTermsOfServicesActivity.FIREBASE_TOKEN"

        /**
         * On API 33 and up the typed getParcelableExtra is tried first; any Throwable it raises is
         * logged and the untyped call with a safe cast is used instead. The trailing !! throws a
         * NullPointerException when the intent is null or holds no Session, so callers get either
         * a non-null session or a crash.
         */
        fun getSession(intent: Intent?): Session = intent?.let {
            @Suppress("TooGenericExceptionCaught", "UNCHECKED_CAST")
            val session = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelableExtra(SESSION, Session::class.java)
                } else {
                    it.getParcelableExtra<Parcelable>(SESSION) as? Session
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                it.getParcelableExtra<Parcelable>(SESSION) as? Session
            }
            session
        }!!
    }

    private var session: Session? = null
    private var firebaseToken: String? = null
    private val progress by bind<ProgressBar>(android.R.id.progress)
    private val errorView by bind<ErrorView>(R.id.error_view)
    /**
     * Holds the sign-up subscription so onDestroy can drop it; clear() unsubscribes its members
     * but leaves the container usable.
     */
    private val subscriptions = CompositeSubscription()
    lateinit var sessionManager: SessionManager

    lateinit var userImportTermsOfServicesAnnouncementRepository: UserImportTermsOfServicesAnnouncementRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager.getInstance()
        userImportTermsOfServicesAnnouncementRepository =
            UserImportTermsOfServicesAnnouncementRepository(this)
        // This is the same fallback as getSession, but here the result stays nullable instead of
        // throwing.
        @Suppress("TooGenericExceptionCaught")
        session = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(SESSION, Session::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>(SESSION) as? Session
            }
        } catch (e: Throwable) {
            Timber.e(e, "Error while trying to use new getParcelable method")
            intent.getParcelableExtra<Parcelable>(SESSION) as? Session
        }
        firebaseToken = intent.getStringExtra(FIREBASE_TOKEN)
        // The layout is set before loadAnnouncement because progress, which that method shows, is
        // bound to a view id inside it.
        setContentView(R.layout.activity_accept_tos)
        loadAnnouncement()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes a sign-up still in flight, so its callbacks do not run against a destroyed
        // activity.
        subscriptions.clear()
    }

    override fun onActionBarReady(actionBar: ActionBar) {
        super.onActionBarReady(actionBar)
        actionBar.setDisplayShowTitleEnabled(false)
    }

    /**
     * Sign-up runs on the io scheduler and delivers on the main thread; the optional onError runs
     * after the alert is shown and the error is logged.
     */
    fun sendValidation(onError: ((Throwable) -> Unit)?) {
        subscriptions.add(sessionManager.signUpFirebase(this, firebaseToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<Session>() {
                override fun onSuccess(session: Session) {
                    // Skips delivery if this subscriber was already unsubscribed, for example by
                    // onDestroy clearing the composite.
                    if (isUnsubscribed) {
                        return
                    }
                    // A present apiToken is the success case, and the returned session goes back
                    // under the same SESSION key that getSession reads. A null token is treated as
                    // a failed import.
                    if (session.apiToken != null) {
                        setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra(
                                SESSION,
                                session
                            )
                        )
                        AnalyticsUtils.sendView("/signup/google/confirm")
                        setFragment(UserImportedConfirmationFragment(), null)
                    } else {
                        AnalyticsUtils.sendView("/signup/import/google/fail")
                        onImportError(session)
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorAlertUtils.getErrorAlert(this@AcceptTermsOfServicesActivity, e).show()
                    Timber.e(e)
                    onError?.invoke(e)
                }
            })
        )
    }

    private fun loadAnnouncement() {
        progress.visibility = View.VISIBLE

        // The repository call is passed with success and failure callbacks, and whichever one runs
        // hides the progress bar.
        execute({
            userImportTermsOfServicesAnnouncementRepository.getTermsOfServices()
        }, ::onTOSResponse, ::onTOSLoadError)
    }

    internal fun onTOSResponse(announcement: Announcement) {
        AnalyticsUtils.sendView("/signup/import/google/terms_viewed")

        progress.visibility = View.GONE
        setFragment(
            AnnouncementFragment().apply { arguments = AnnouncementFragment.createArgs(announcement, null) },
            null,
        )
    }

    private fun onTOSLoadError(e: Throwable) {
        progress.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        // The retry lambda calls loadAnnouncement again, which shows the progress bar and repeats
        // the request.
        errorView.bindError(e, { loadAnnouncement() })
    }

    private fun onImportError(session: Session) {
        val data = Intent()
        data.putExtra(SESSION, session)
        // Result code 1 equals Activity.RESULT_FIRST_USER, so callers can tell this failure apart
        // from RESULT_OK (-1) and RESULT_CANCELED (0); the session still travels with it.
        setResult(1, data)
        finish()
    }
}
