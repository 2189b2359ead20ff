/*
 * Runs a face check for one rental. It asks the repository for a new verification, launches the
 * capture SDK with the returned token, reports the finished capture through the repository, then
 * polls the verification state every three seconds while it stays PROCESSING. The current
 * verification lives in faceVerification, which is saved across recreation and redrawn on resume.
 * processFaceVerificationState maps each state to the views. ACCEPTED opens the rental screen
 * after two seconds, REJECTED offers a retake, and any failure shows an error view whose retry
 * re-runs the step that failed.
 */
package com.syvafen.android.presentation.faceverification

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.core.view.isVisible

import com.syvafen.android.data.model.faceverification.CheckKind
import com.syvafen.android.data.model.faceverification.FaceVerification
import com.syvafen.android.data.repository.FaceVerificationRepository
import com.syvafen.android.domain.router.Routes
import com.syvafen.android.exception.ServerException
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.rental.show.RentalShowActivity
import com.syvafen.android.utils.execute
import com.syvafen.android.utils.FlowPoller
import com.syvafen.android.utils.getLongExtraOrNull
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.raltatia.cobalt.presentation.view.CircleProgressBar
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router
import com.raltatia.timber.Timber
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.Ixsafen
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.IxsafenFactory
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.ui.camera.face.stepbuilder.FaceCaptureStepBuilder
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import com.ixsafen.android.sdk.capture.upload.Captures

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job

class FaceVerificationActivity : BaseActivity() {

    companion object {

        /**
         * Key for the rental id extra that create() puts on the launching intent.
         */
        private const val RENTAL_ID = "FaceVerificationActivity.RENTAL_ID"
        /**
         * Key under which faceVerification is stored in the saved instance state.
         */
        private const val FACE_VERIFICATION = "FaceVerificationActivity.FACE_VERIFICATION"

        /**
         * 3 seconds, so 3000 ms between two state requests of the result poller.
         */
        private val POLLING_DELAY = TimeUnit.SECONDS.toMillis(3)

        /**
         * The only way shown to build the launch intent. onCreate finishes the activity when the
         * rental id extra is absent.
         */
        fun create(context: Context, rentalId: Long): Intent {
            return Intent(context, FaceVerificationActivity::class.java)
                .putExtra(RENTAL_ID, rentalId)
        }
    }

    private val progressView by bind<ProgressBar>(android.R.id.progress)
    private val circleProgressTextView by bind<TextView>(android.R.id.text1)
    private val circleProgressBarView by bind<CircleProgressBar>(com.zalnorex.voiturelib.R.id.circle_progress_bar)
    private val buttonView by bind<Button>(com.zalnorex.voiturelib.R.id.button_retake_selfie)
    private val errorView by bind<ErrorView>(com.zalnorex.voiturelib.R.id.error_view)

    private lateinit var faceVerificationRepository: FaceVerificationRepository
    private lateinit var ixsafen: Ixsafen
    /**
     * Stays -1 until onCreate copies the rental id from the intent. It is passed to
     * faceVerificationNew.
     */
    private var rentalId: Long = -1
    /**
     * Latest verification received or restored. It stays null until the first server response or a
     * restore.
     */
    private var faceVerification: FaceVerification? = null
    /**
     * Job of the running result poller. It is cancelled in onPause and replaced on each new start.
     */
    private var pollResultJob: Job? = null
    /**
     * Posts the delayed move to the rental screen on the main thread. onDestroy clears it so no
     * navigation fires after the activity is gone.
     */
    private val finishActivityHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.zalnorex.voiturelib.R.layout.activity_face_verification)
        // let returns Unit when the extra exists, so the run branch only runs when the extra is
        // missing.
        intent.getLongExtraOrNull(RENTAL_ID)?.let { rentalId = it } ?: run {
            Timber.e("No rental id")
            finish()
        }
        faceVerificationRepository = FaceVerificationRepository(this)
        ixsafen = IxsafenFactory.create(this).client
        circleProgressTextView.movementMethod = ScrollingMovementMethod()
        // The retake relaunches the same intent, so the new instance gets the same rental id and
        // starts with no saved state.
        buttonView.setOnClickListener {
            // Restart the activity to take a new selfie
            finish()
            startActivity(intent)
        }

        // A fresh launch requests a new verification, while a recreation redraws the stored one.
        if (savedInstanceState == null) {
            newFaceVerification()
        } else {
            // From API 33 the typed getParcelable is used. If it throws, the untyped deprecated
            // call is tried instead.
            val faceVerificationFromSavedInstance = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getParcelable(FACE_VERIFICATION, FaceVerification::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    savedInstanceState.getParcelable(FACE_VERIFICATION) as? FaceVerification
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(FACE_VERIFICATION) as? FaceVerification
            }
            faceVerification = faceVerificationFromSavedInstance
            // With nothing saved, for example when the activity was recreated before the first
            // response, a new verification is requested.
            faceVerification?.let(::processFaceVerificationState) ?: newFaceVerification()
        }
    }

    override fun onDestroy() {
        // Drops a pending ACCEPTED navigation.
        finishActivityHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onActionBarReady(actionBar: ActionBar) {
        super.onActionBarReady(actionBar)
        actionBar.setDisplayShowTitleEnabled(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1 is the request code passed to ixsafen.startActivityForResult in
        // onFaceVerificationNewSuccess.
        if (requestCode == 1) {
            // The SDK reports exactly one outcome: completed capture, user exit, or error.
            ixsafen.handleActivityResult(resultCode, data, object : Ixsafen.IxsafenResultListener {
                override fun userCompleted(captures: Captures) {
                    faceVerificationSelfieUploaded()
                }

                override fun userExited(exitCode: ExitCode) {
                    Timber.i("handleActivityResult userExited exitCode=${exitCode.name}")
                    finish()
                }

                override fun onError(exception: IxsafenException) {
                    Timber.e(exception, "handleActivityResult onError")
                    // Qualified so it calls the activity's private onError with a retry, not this
                    // listener's own onError.
                    this@FaceVerificationActivity.onError(exception, ::newFaceVerification)
                }
            })
        }
    }

    override fun onPause() {
        // Polling only runs while visible. onResume restarts it if the state is still PROCESSING.
        pollResultJob?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Redraws the stored state after returning, for example from the SDK screen. It does
        // nothing before the first response.
        faceVerification?.let(::processFaceVerificationState)
        if (faceVerification?.state == FaceVerification.State.PROCESSING) {
            startCircleProgress()
            startFaceVerificationResultPoller()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // May store null if no verification was received yet. onCreate then requests a new one.
        outState.putParcelable(FACE_VERIFICATION, faceVerification)
        super.onSaveInstanceState(outState)
    }

    /**
     * Called when the SDK reports a completed capture. execute runs the block and hands its result
     * or throwable to the two callbacks after it.
     */
    fun faceVerificationSelfieUploaded() {
        startCircleProgress()
        execute(
            {
                // The failure goes to onFaceVerificationSelfieUploadedError, whose retry calls
                // this method again.
                require(faceVerification != null) { "FaceVerification is null" }

                // A null kind defaults to PHOTO, as in onFaceVerificationNewSuccess, so the patch
                // call matches the capture step that was launched.
                when (faceVerification?.checkKind ?: CheckKind.PHOTO) {
                    CheckKind.PHOTO -> faceVerificationRepository.patchFaceVerificationSelfie()
                    CheckKind.MOTION -> faceVerificationRepository.patchFaceVerificationMotion()
                }
            },
            ::onFaceVerificationSelfieUploadedSuccess,
            ::onFaceVerificationSelfieUploadedError
        )
    }

    fun onFaceVerificationNewSuccess(faceVerification: FaceVerification) {
        Timber.i("onFaceVerificationNewSuccess")

        progressView.isVisible = false

        this.faceVerification = faceVerification

        // Throws IllegalArgumentException if the server sent no SDK token.
        val sdkToken = requireNotNull(faceVerification.mobileSdkToken) { "MobileSDKToken is null" }
        val checkKind = faceVerification.checkKind ?: CheckKind.PHOTO

        val step: FlowStep = when (checkKind) {
            CheckKind.PHOTO -> FaceCaptureStepBuilder
                .forPhoto()
                .withIntro(true)
                .build()

            CheckKind.MOTION -> FaceCaptureStepBuilder
                .forMotion()
                .withAudio(true)
                .build()
        }
        // Request code 1 is what onActivityResult checks for.
        ixsafen.startActivityForResult(
            this, 1, IxsafenConfig.builder(this)
                .withCustomFlow(arrayOf(step))
                .withSDKToken(sdkToken)
                .build()
        )
    }

    fun onFaceVerificationSelfieUploadedSuccess(faceVerification: FaceVerification) {
        Timber.i("onFaceVerificationSelfieUploadedSuccess")
        // The patch result is drawn immediately below, and the poller then keeps it current.
        startCircleProgress()
        startFaceVerificationResultPoller()

        processFaceVerificationState(faceVerification)
    }

    fun onFaceVerificationSelfieUploadedError(throwable: Throwable) {
        Timber.e(throwable, "onFaceVerificationSelfieUploadedErrors")
        onError(throwable, ::faceVerificationSelfieUploaded)
    }

    private fun startFaceVerificationResultPoller() {
        // Kept so onPause stops it and a later start replaces it rather than adding a second one.
        pollResultJob?.cancel()
        // poll comes from FlowPoller and is called with the activity as receiver. Only its job is
        // kept so it can be cancelled.
        pollResultJob = with(FlowPoller) {
            this@FaceVerificationActivity.poll(
                { faceVerificationRepository.getFaceVerificationState() },
                POLLING_DELAY,
                { poller, _, fv ->
                    processFaceVerificationState(fv)

                    // Any state other than PROCESSING is final for polling. For example, a
                    // REJECTED response draws the retake view and then stops the poller.
                    if (fv.state != FaceVerification.State.PROCESSING) {
                        poller.close()
                    }
                },
                { _, throwable ->
                    Timber.e(throwable, "FaceVerificationResult Poller Error")
                }
            )
        }.job
    }

    private fun processFaceVerificationState(faceVerification: FaceVerification) {
        Timber.i("processFaceVerificationState")
        // Stored first so onSaveInstanceState and onResume see the newest state.
        this.faceVerification = faceVerification
        when (faceVerification.state) {
            FaceVerification.State.PROCESSING -> {
                circleProgressTextView.isVisible = true
                circleProgressTextView.text = faceVerification.message
            }

            FaceVerification.State.ACCEPTED -> {
                circleProgressBarView.onSuccess()
                circleProgressTextView.isVisible = true
                circleProgressTextView.text = faceVerification.message

                // Clears earlier posts so a repeated ACCEPTED, from a poll and then from onResume,
                // schedules only one navigation, 2000 ms after the last one.
                finishActivityHandler.removeCallbacksAndMessages(null)
                finishActivityHandler.postDelayed({
                    startActivity(RentalShowActivity.create(this, faceVerification.rentalId))
                    finish()
                }, 2_000)
            }

            // onNonAcceptedState draws the rejection message and the retake button.
            FaceVerification.State.REJECTED -> {
                onNonAcceptedState(faceVerification.message)
            }

            else -> Timber.w("Unmanaged state: ${faceVerification.state}")
        }
    }

    fun newFaceVerification() {
        // Resets the screen to the plain spinner while the request runs.
        errorView.isVisible = false
        progressView.isVisible = true
        circleProgressTextView.isVisible = false
        circleProgressBarView.isVisible = false
        buttonView.isVisible = false

        execute(
            {
                faceVerificationRepository.faceVerificationNew(rentalId)
            },
            ::onFaceVerificationNewSuccess,
            ::onFaceVerificationError
        )
    }

    fun onFaceVerificationError(throwable: Throwable) {
        Timber.e(throwable, "onFaceVerificationError")

        // A ServerException that carries an alert is shown as a dialog. Every other failure gets
        // the error view with a retry of newFaceVerification.
        val serverException = throwable as? ServerException
        serverException?.let {
            val alert = it.alert
            if (alert != null) {
                progressView.isVisible = false
                showErrorAlertDialog(alert)
                return
            }
        }
        onError(throwable, ::newFaceVerification)
    }

    private fun showErrorAlertDialog(alert: Alert) {
        // Shared by the click and dismiss listeners. When the chosen path is the
        // faceVerificationsNew route, closing the dialog must not finish the activity that is
        // restarting.
        var restarting = false
        val alertDialog = AlertDialogBuilder.getAlertDialog(alert, this, object : AlertDialogBuilder.ActionCallBack {
            override fun onClick(path: String?) {
                path?.let {
                    if (Router.isRoute(it, Routes::faceVerificationsNew)) {
                        restarting = true
                        newFaceVerification()
                    } else {
                        Router.open(this@FaceVerificationActivity, it)
                    }
                }
                // A null path, or any other route that was opened, ends this screen.
                if (!restarting) finish()
            }
        }, null)

        // Dismissal without a restart, such as a back press, also finishes the activity.
        alertDialog.setOnDismissListener {
            if (!restarting) finish()
        }
        alertDialog.show()
    }

    /**
     * Switches from the plain spinner or error view to the animated circle and its message.
     */
    private fun startCircleProgress() {
        errorView.isVisible = false
        progressView.isVisible = false
        circleProgressBarView.isVisible = true
        circleProgressBarView.start()
        circleProgressTextView.isVisible = true
    }

    /**
     * retry is the step that failed, such as a new request, an upload patch or a new request after
     * an SDK error. It runs when the user acts on the error view.
     */
    private fun onError(throwable: Throwable, retry: () -> Unit) {
        circleProgressBarView.isVisible = false
        circleProgressTextView.isVisible = false
        progressView.isVisible = false
        errorView.isVisible = true
        errorView.bindError(throwable, {
            retry()
        })
    }

    /**
     * Used for REJECTED. The circle shows its error look next to the message, and the retake
     * button becomes visible.
     */
    private fun onNonAcceptedState(alertMessage: String?) {
        buttonView.isVisible = true
        circleProgressBarView.isVisible = true
        circleProgressBarView.onError()
        circleProgressTextView.isVisible = true
        circleProgressTextView.text = alertMessage
    }
}
