/*
 * Runs a guided photo walkaround: it goes through a list of WalkaroundStep entries, shows each
 * step's cardinal-point instruction over a live camera preview, and stores one photo per step in
 * that step's destination file. A shutter tap captures into a temporary file in the destination's
 * folder. On an IO thread that file is renamed to the destination and a local broadcast announces
 * its path, then the main thread moves to the next step. The camera is connected on resume, after
 * a runtime permission request where one is needed, and released on pause. The result is RESULT_OK
 * only when the last step's photo is taken; every other exit reports RESULT_CANCELED.
 */
package com.syvafen.android.presentation.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.data.model.camera.Cardinal;
import com.syvafen.android.data.model.camera.WalkaroundStep;
import com.syvafen.android.domain.camera.CameraUtils;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.ExifUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WalkaroundCameraActivity extends BaseActivity {

    private static final String TAG = LogUtil.makeLogTag(WalkaroundCameraActivity.class);

    /**
     * Action of the local broadcast sent after each photo is moved into place; the extra stored
     * under ACTION_PHOTO_TAKEN_PATH holds the destination File.
     */
    private static final String ACTION_PHOTO_TAKEN =
            "WalkaroundCameraActivity.ACTION_PHOTO_TAKEN";
    public static final String ACTION_PHOTO_TAKEN_PATH =
            "WalkaroundCameraActivity.PHOTO_TAKEN_PATH";

    /**
     * These keys are used both in the launch Intent and in the saved instance state bundle.
     */
    private static final String EXTRA_STEPS =
            "WalkaroundCameraActivity.STEPS";
    private static final String EXTRA_CURRENT_STEP =
            "WalkaroundCameraActivity.CURRENT_STEP";
    private static final String EXTRA_SHOW_INSTRUCTIONS =
            "WalkaroundCameraActivity.SHOW_INSTRUCTIONS";
    private static final String EXTRA_SHOW_RETAKE_INSTRUCTIONS =
            "WalkaroundCameraActivity.SHOW_RETAKE_INSTRUCTIONS";

    private static final int REQUEST_CAMERA_PERMISSION = 1;

    // Camera utils
    private CameraController mCameraController;
    private CameraPreview mPreview;
    private CameraPreviewLayout mPreviewLayout;
    private OrientationController mOrientationController;
    private WalkaroundUIController mUIController;
    private FlashModeController mFlashModeController;

    // Utils
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private Subscription mCameraSubscription;

    /**
     * Cleared only when camera permission is denied, so the resume that follows the permission
     * dialog neither connects nor asks again while the activity finishes.
     */
    private boolean mConnectCameraOnResume = true;

    // Data
    private int mCurrentPosition;
    private ArrayList<WalkaroundStep> mSteps;
    private WalkaroundStep mCurrentStep;
    /**
     * Temporary capture target for the current step, created in the destination file's folder; it
     * is null if creation failed, which makes the shutter do nothing.
     */
    private File mTmpFile;
    private View mContent;

    private final UIController.ActionListener mBottomBarListener =
            new UIController.ActionListener() {

                @Override
                public void onShutterClick() {
                    WalkaroundCameraActivity.this.takePicture();
                }

                @Override
                public void onCancelClick() {
                    // The pending temporary file of the unfinished step is removed before leaving;
                    // photos already renamed for earlier steps stay in place.
                    if (mTmpFile != null) {
                        mTmpFile.delete();
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onRetakeClick() {
                    //Not handled
                }

                @Override
                public void onDoneClick() {
                    //Not handled
                }
            };

    /**
     * Without the retake flag in the Intent, onCreate falls back to its default of true and shows
     * the retake instruction.
     */
    public static Intent createIntent(
            Context context,
            ArrayList<WalkaroundStep> steps,
            boolean showInstructions
    ) {
        Intent intent = new Intent(context, WalkaroundCameraActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_STEPS, steps);
        intent.putExtra(EXTRA_SHOW_INSTRUCTIONS, showInstructions);
        return intent;
    }

    public static Intent createIntent(
            Context context,
            ArrayList<WalkaroundStep> steps,
            boolean showInstructions,
            boolean showRetakeInstructions
    ) {
        Intent intent = createIntent(context, steps, showInstructions);
        intent.putExtra(EXTRA_SHOW_RETAKE_INSTRUCTIONS, showRetakeInstructions);
        return intent;
    }

    /**
     * Builds one step per file, pairing the file at index i with Cardinal.POINTS[i].
     */
    public static Intent createIntent(
            Context context,
            List<File> files,
            boolean showInstructions,
            boolean showRetakeInstructions
    ) {
        ArrayList<WalkaroundStep> steps = getWalkaroundSteps(files);
        return createIntent(context, steps, showInstructions, showRetakeInstructions);
    }

    @NonNull
    private static ArrayList<WalkaroundStep> getWalkaroundSteps(List<File> files) {
        ArrayList<WalkaroundStep> steps = new ArrayList<>();
        // Position i takes Cardinal.POINTS[i], so the list may hold no more files than that array
        // has entries.
        for (int i = 0, size = files.size(); i < size; i++) {
            File file = files.get(i);
            @Cardinal int point = Cardinal.POINTS[i];
            steps.add(new WalkaroundStep(file, point));
        }
        return steps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // Set up front so that any exit other than finishing the last step reports a cancel,
        // including back presses and the early return below.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();

        // Without steps there is nothing to photograph, so the activity ends before any view or
        // controller is created.
        if (!intent.hasExtra(EXTRA_STEPS)) {
            finish();
            return;
        }

        boolean showInstructions = false;
        boolean showRetakeInstructions = false;

        // On first launch the steps and flags come from the Intent and the walk starts at step 0.
        // After recreation the saved steps and position are restored and both instruction flags
        // stay false, so the overlays are not shown again.
        if (savedInstanceState == null) {
            mSteps = intent.getParcelableArrayListExtra(EXTRA_STEPS);
            mCurrentPosition = 0;
            showInstructions = intent.getBooleanExtra(EXTRA_SHOW_INSTRUCTIONS, true);
            showRetakeInstructions = intent.getBooleanExtra(EXTRA_SHOW_RETAKE_INSTRUCTIONS, true);
        } else {
            mSteps = savedInstanceState.getParcelableArrayList(EXTRA_STEPS);
            mCurrentPosition = savedInstanceState.getInt(EXTRA_CURRENT_STEP);
        }

        setContentView(R.layout.activity_walkaround_camera);

        mContent = findViewById(R.id.content);
        // The controls stay hidden until a camera is delivered in onReceiveCamera.
        mContent.setVisibility(View.GONE);
        mUIController = new WalkaroundUIController(mContent, mBottomBarListener);

        mPreviewLayout = (CameraPreviewLayout) findViewById(R.id.camera_preview_layout);
        mPreview = (CameraPreview) findViewById(R.id.preview_view);
        // Touch-to-focus rectangles from the preview go to the camera controller, whose focus
        // callbacks reach mUIController through the listener added below.
        mPreview.setOnFocusTouchListener(rect -> this.mCameraController.requestFocus(rect));

        View bottomBar = findViewById(R.id.bottom_bar);

        int bottomBarMinHeight = bottomBar.getMinimumHeight();
        mPreviewLayout.setCameraBottomBarMinHeight(bottomBarMinHeight);

        mCameraController = new CameraController();
        mCameraController.setPhotoMaxSize(1600, 1200);
        mCameraController.addOnAutoFocusListener(mUIController);

        mOrientationController = new OrientationController(this);
        mOrientationController.setCameraOrientationListener(mCameraController);

        mFlashModeController = new FlashModeController(mContent, mCameraController);

        mUIController.setCarShowVisible(showInstructions);
        mUIController.setRetakeInstructionVisible(showRetakeInstructions);

        // Loads the instruction and creates the temporary file for the starting or restored
        // position.
        moveToStep(mCurrentPosition);

        Crashlytics.log(String.format("show_activity %s.", getClass().getSimpleName()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the step list and the position survive recreation; the instruction flags are not
        // saved.
        outState.putInt(EXTRA_CURRENT_STEP, mCurrentPosition);
        outState.putParcelableArrayList(EXTRA_STEPS, mSteps);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mConnectCameraOnResume) {
            tryConnectCamera();
        }

        // Registered again on each resume, after onPause has released and disabled the orientation
        // controller.
        mOrientationController.setCameraOrientationListener(mCameraController);
        mOrientationController.enable();

        // Uses a low-profile system UI while the camera is in front; onPause restores normal
        // visibility.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onPause() {

        // The camera controller's pause work is split around super.onPause, and these calls must
        // stay on their own sides of it; the camera and preview are released last.
        mCameraController.onPauseBeforeSuper();
        mOrientationController.release();
        mOrientationController.disable();

        super.onPause();

        mCameraController.onPauseAfterSuper();
        releaseCameraAndPreview();

        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // mCameraController is still null when onCreate returned early for lack of steps.
        if (mCameraController != null) {
            mCameraController.clearListeners();
        }
        // Cancels the camera connection and any capture still running, so their callbacks do not
        // reach a destroyed activity.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is already RESULT_CANCELED from onCreate; only the unfinished step's
        // temporary file is deleted.
        super.onBackPressed();
        if (mTmpFile != null) {
            mTmpFile.delete();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Permission is checked again rather than read from grantResults. A denial ends the
            // activity and stops onResume from asking again.
            if (PermissionUtils.checkCameraPermission(this)) {
                connectCamera();
            } else {
                mConnectCameraOnResume = false;
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void tryConnectCamera() {
        // Runtime permission requests exist only from Android M onward; on older versions the
        // camera is connected directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.checkCameraPermission(this)) {
                connectCamera();
            } else {
                String[] permissions = { Manifest.permission.CAMERA };
                requestPermissions(permissions, REQUEST_CAMERA_PERMISSION);
            }
        } else {
            connectCamera();
        }
    }

    private void connectCamera() {
        // Any previous camera and connection are dropped first, so a repeated call leaves a single
        // live connection. Calls can come from resume, from the permission result or from a
        // capture error.
        releaseCameraAndPreview();
        if (mCameraSubscription != null) {
            mCameraSubscription.unsubscribe();
        }
        mCameraSubscription = mCameraController.connectCamera().subscribe(onReceiveCamera());
        mSubscriptions.add(mCameraSubscription);
    }

    private void moveNext() {
        // Example: with 4 steps at position 3, 3 + 1 == 4, so the walk ends with RESULT_OK; at
        // position 1 it moves to step 2 instead.
        if (mCurrentPosition + 1 == mSteps.size()) {
            setResult(RESULT_OK);
            finish();
        } else {
            moveToStep(mCurrentPosition + 1);
        }
    }

    private void moveToStep(int position) {
        mCurrentPosition = position;
        mCurrentStep = mSteps.get(position);
        // Each step gets a new instruction drawable for its cardinal point and a new temporary
        // file.
        CarShowPointOfViewDrawable instruction = new CarShowPointOfViewDrawable(this,
                mCurrentStep.getCardinalPoint());
        mUIController.setInstruction(instruction);
        mTmpFile = createTmpFile(mCurrentStep);

        Crashlytics.log(String.format("camera_walkaround_step %d.", position));
    }

    private File createTmpFile(WalkaroundStep step) {
        File folder = step.getDestinationFile()
                .getParentFile();
        // The destination folder may not exist yet. mkdirs creates it so the temporary file sits
        // beside the final file and the later rename stays within one directory.
        folder.mkdirs();
        try {
            return File.createTempFile("tmp", null, folder);
        } catch (IOException exc) {
            // On failure an error dialog is shown and null is returned, which makes takePicture
            // ignore taps for this step.
            onFatalError(exc, 2131886279);
            return null;
        }
    }

    @NonNull
    private Subscriber<CameraController.CameraPair> onReceiveCamera() {
        return new Subscriber<CameraController.CameraPair>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable error) {
                releaseCameraAndPreview();
                mContent.setVisibility(View.GONE);
                onFatalError(error, 2131886278);
            }

            @Override
            public void onNext(CameraController.CameraPair pair) {
                Camera camera = pair.camera;
                int cameraId = pair.id;

                // The orientation controller and the display orientation are set from the
                // delivered camera id before the preview is attached.
                mOrientationController.setCameraId(cameraId);
                CameraUtils.setCameraDisplayOrientation(WalkaroundCameraActivity.this, cameraId,
                        camera);

                mPreview.setCameraController(mCameraController);
                mPreviewLayout.setCameraController(mCameraController);
                mContent.setVisibility(View.VISIBLE);
                mUIController.setShutterButtonEnabled(true);

                // The flash toggle offers only the modes this camera reports.
                mFlashModeController.setSupportedFlashModes(
                        mCameraController.getSupportedFlashModes());
            }
        };
    }

    private void onFatalError(Throwable error, int messageId) {
        Log.e(TAG, error.getMessage(), error);
        CrashlyticsUtils.logException(error);
        // The dialog cannot be cancelled, so the only way out is OK, which ends the activity with
        // RESULT_CANCELED.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(2131886280)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .create()
                .show();
    }

    private void takePicture() {
        // A missing temporary file means createTmpFile failed for this step, so the tap is
        // ignored.
        if (mTmpFile == null) {
            return;
        }

        // The shutter stays disabled until onReceiveBitmap reports success or failure, so a second
        // tap cannot start another capture for the same step.
        mUIController.setLoading(true);
        mUIController.setShutterButtonEnabled(false);

        // The rename and then the broadcast run on an IO thread, so the broadcast path already
        // exists when it is sent; only afterwards does the main thread advance. mCurrentStep, read
        // on the IO thread, is still the captured step because moveNext runs later on the main
        // thread.
        mSubscriptions.add(
                mCameraController.takePictureAndReconnect(mTmpFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .doOnNext(bitmap -> switchTmpFileToDestinationFile())
                        .doOnNext(bitmap -> broadcastPhotoTaken())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onReceiveBitmap()));
    }

    private void switchTmpFileToDestinationFile() {
        // The temporary file takes the step's destination name, and EXIF data is then written to
        // that destination path.
        mTmpFile.renameTo(mCurrentStep.getDestinationFile());
        ExifUtils.writeExifToFile(WalkaroundCameraActivity.this, mCurrentStep.getDestinationFile());
    }

    private void broadcastPhotoTaken() {
        Intent intent = new Intent(ACTION_PHOTO_TAKEN);
        intent.putExtra(ACTION_PHOTO_TAKEN_PATH, mCurrentStep.getDestinationFile());

        LocalBroadcastManager.getInstance(WalkaroundCameraActivity.this)
                .sendBroadcast(intent);
    }

    @NonNull
    private Subscriber<Bitmap> onReceiveBitmap() {
        return new Subscriber<Bitmap>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable error) {
                Log.e(TAG, error.getMessage(), error);
                CrashlyticsUtils.logException(error);
                new AlertDialog.Builder(WalkaroundCameraActivity.this).setTitle(
                        2131886280)
                        .setMessage(error.getMessage())
                        .setPositiveButton(android.R.string.ok, null)
                        .show();

                // The step and its temporary file are kept. The camera is reconnected and the
                // shutter re-enabled so the same step can be retried.
                connectCamera();

                mUIController.setLoading(false);
                mUIController.setShutterButtonEnabled(true);
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // Moves to the next step or, after the last one, finishes with RESULT_OK; the
                // loading state is reset afterwards.
                moveNext();

                mUIController.setLoading(false);
                mUIController.setShutterButtonEnabled(true);
            }
        };
    }

    private void releaseCameraAndPreview() {
        // The preview views are null-checked since they exist only once onCreate has bound them
        // after setContentView.
        if (mPreview != null) {
            mPreview.release();
        }
        if (mPreviewLayout != null) {
            mPreviewLayout.release();
        }
        mCameraController.release();
        mOrientationController.release();
    }
}
