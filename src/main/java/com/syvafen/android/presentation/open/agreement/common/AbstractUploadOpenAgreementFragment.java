/*
 * Base fragment that keeps an open agreement's photo lists (files, upload URIs, checksums) in step
 * with a bound photo upload service. It binds the service only between onStart and onStop, and
 * listens on local broadcasts for upload progress, state changes and new walkaround photos.
 * Progress replaces the held agreement, and state changes go to the onPhoto hooks. Camera and
 * viewer activities are launched with request codes; their results append or mark photos and then
 * start the upload service. A null entry in the URI list marks a photo still to upload, and
 * troubleshootPhotoUpload runs once, after both agreement and service are present, to mark photos
 * whose file checksum changed.
 */
package com.syvafen.android.presentation.open.agreement.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvafen.android.data.model.camera.WalkaroundStep;
import com.syvafen.android.data.model.common.PhotoUploadable;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.presentation.camera.CameraActivity;
import com.syvafen.android.presentation.camera.WalkaroundCameraActivity;
import com.syvafen.android.presentation.camera.WalkaroundPhotoViewerActivity;
import com.syvafen.android.system.service.open.AbstractOpenAgreementPhotoUploadService;
import com.syvafen.android.util.FileUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.ObjectUtils;
import com.syvafen.android.utils.PhotoUploadableUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractUploadOpenAgreementFragment extends AbstractOpenAgreementFragment {

    /**
     * Saved and restored so that troubleshooting, once done, is not repeated after the fragment is
     * recreated.
     */
    private static final String STATE_ALREADY_TROUBLESHOOTED =
            "AbstractUploadOpenAgreementFragment.STATE_ALREADY_TROUBLESHOOTED";
    /**
     * Stores the pending camera file's path, so the REQUEST_SINGLE_PHOTO result can still append
     * the photo if the fragment was recreated while the camera was open.
     */
    private static final String STATE_SINGLE_PICTURE_FILE =
            "AbstractUploadOpenAgreementFragment.STATE_SINGLE_PICTURE_FILE";

    /**
     * Request codes that let onActivityResult tell the walkaround camera, the photo viewer and the
     * single-photo camera apart.
     */
    private static final int REQUEST_PICK_POINTS = 1000;
    private static final int REQUEST_VIEW_PHOTOS = 1001;
    private static final int REQUEST_SINGLE_PHOTO = 1002;

    private final String TAG = LogUtil.makeLogTag(getClass());

    /**
     * Current agreement, replaced by bindAgreement, progress broadcasts and each assemble step;
     * the fragment reads its photo lists through getPhotoUploadable.
     */
    private OpenAgreement mAgreement;

    /**
     * Null until connected and again after onStop or a disconnect; every use outside
     * onServiceConnected checks for null first.
     */
    private AbstractOpenAgreementPhotoUploadService mService;

    private boolean mAlreadyTroubleshooted;

    /**
     * Set by startCamera just before launching the camera, then consumed and cleared when the
     * REQUEST_SINGLE_PHOTO result arrives.
     */
    private File mSinglePictureFile;

    /**
     * On connect, the hooks get the service's current state at once rather than waiting for the
     * next state broadcast.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AbstractOpenAgreementPhotoUploadService.OpenAgreementPhotoUploadBinder binder =
                    (AbstractOpenAgreementPhotoUploadService.OpenAgreementPhotoUploadBinder) service;
            mService = binder.getService();

            // Service states: 0 and 3 idle, 1 uploading, 2 upload error
            switch (mService.getState()) {
                case 0:
                case 3:
                    onPhotoIdle();
                    break;
                case 1:
                    onPhotoUploading();
                    break;
                case 2:
                    onPhotoUploadError();
                    break;
            }

            // Troubleshooting needs both the service and the agreement; bindAgreement also calls
            // it, so whichever of the two arrives second triggers the single run.
            troubleshootPhotoUpload();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case "OpenAgreementPhotoUploadService.ACTION_UPLOAD_PROGRESS":
                    OpenAgreement service = intent.getParcelableExtra(
                            "OpenAgreementPhotoUploadService.AGREEMENT");
                    // The agreement sent by the service replaces the local copy after passing
                    // through assemble, which returns it unchanged unless a subclass overrides it.
                    mAgreement = assemble(service);
                    dispatchAgreementChanged(mAgreement);
                    break;

                case "OpenAgreementPhotoUploadService.ACTION_STATE_CHANGED":
                    // A missing extra yields -1, which matches no case and is ignored.
                    int state = intent.getIntExtra("OpenAgreementPhotoUploadService.STATE", -1);
                    switch (state) {
                        case 0:
                        case 3:
                            onPhotoIdle();
                            break;
                        case 1:
                            onPhotoUploading();
                            break;
                        case 2:
                            onPhotoUploadError();
                            break;
                    }
                    break;

                case "WalkaroundCameraActivity.ACTION_PHOTO_TAKEN":
                    // A newly taken walkaround photo changes a file's checksum, so checksums are
                    // compared again to mark the changed photo for re-upload.
                    checkForPhotoChanges();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // False on a fresh start; after recreation it is restored from the saved flag.
        mAlreadyTroubleshooted = savedInstanceState != null &&
                savedInstanceState.getBoolean(STATE_ALREADY_TROUBLESHOOTED);

        if (savedInstanceState != null) {
            String singleFilePath = savedInstanceState.getString(STATE_SINGLE_PICTURE_FILE);
            if (singleFilePath != null) {
                mSinglePictureFile = new File(singleFilePath);
            }
        }

        // Registered in onCreate and unregistered in onDestroy, so broadcasts keep arriving while
        // the fragment is stopped, even though the service is bound only while it is started.
        IntentFilter intentFilter = new IntentFilter(
                "OpenAgreementPhotoUploadService.ACTION_UPLOAD_PROGRESS");
        intentFilter.addAction("OpenAgreementPhotoUploadService.ACTION_STATE_CHANGED");
        intentFilter.addAction("WalkaroundCameraActivity.ACTION_PHOTO_TAKEN");

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(getContext(), getServiceClass());
        requireContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        requireContext().unbindService(mConnection);
        // Cleared here because unbinding does not invoke onServiceDisconnected.
        mService = null;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ALREADY_TROUBLESHOOTED, mAlreadyTroubleshooted);
        if (mSinglePictureFile != null) {
            outState.putString(STATE_SINGLE_PICTURE_FILE, mSinglePictureFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an explicit cancel is ignored; RESULT_OK and any custom result code both continue.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {

            case REQUEST_PICK_POINTS:
                // Rebinding the same agreement retries troubleshooting, which returns at once if
                // it has already run. The upload then starts and the viewer opens on the resulting
                // photos.
                bindAgreement(mAgreement);
                startPhotoUpload();

                ArrayList<WalkaroundStep> walkaroundSteps = WalkaroundStep.fromFiles(getPhotoFiles(mAgreement), false);
                startActivityForResult(WalkaroundPhotoViewerActivity.create(getContext(), walkaroundSteps),
                        REQUEST_VIEW_PHOTOS);
                break;

            case REQUEST_VIEW_PHOTOS:
                // No action required.
                break;

            // The new photo goes to the end of the list. assemblePhotoFiles appends a null
            // checksum and a null URI beside it, so it counts as missing and startPhotoUpload
            // sends it.
            case REQUEST_SINGLE_PHOTO:
                ArrayList<File> photoFiles = getPhotoFiles(mAgreement);
                photoFiles.add(mSinglePictureFile);
                mSinglePictureFile = null;
                assemblePhotoFiles(photoFiles);
                dispatchAgreementChanged(mAgreement);
                startPhotoUpload();
                onPhotoAdded();
                break;
        }
    }

    /**
     * Stops the service and trims every photo list to the uploaded prefix before the first null
     * URI. For example, URIs [u0, u1, null, u3] keep files 0 and 1 and drop 2 and 3, even though 3
     * was uploaded.
     */
    protected void cancelPhotoUpload() {
        if (mService != null) {
            mService.cancel();
        }

        if (mAgreement != null) {
            mAgreement = assemble(mAgreement);

            ArrayList<File> photoFiles = getPhotoFiles(mAgreement);
            ArrayList<Uri> photoUris = getPhotoUris(mAgreement);
            ArrayList<String> photoChecksums = getPhotoChecksums(mAgreement);

            int nextNullPhotoIndex = photoUris.indexOf(null);
            // With no null URI, every photo is uploaded and the lists are kept whole.
            if (nextNullPhotoIndex == -1) nextNullPhotoIndex = photoUris.size();
            photoFiles = new ArrayList<>(photoFiles.subList(0, nextNullPhotoIndex));
            photoUris = new ArrayList<>(photoUris.subList(0, nextNullPhotoIndex));
            photoChecksums = new ArrayList<>(photoChecksums.subList(0, nextNullPhotoIndex));

            mAgreement = assembleWalkaroundInspection(mAgreement, photoFiles, photoChecksums, photoUris);
            dispatchAgreementChanged(mAgreement);
        }
    }

    @Override
    public void bindAgreement(OpenAgreement agreement) {
        mAgreement = agreement;
        troubleshootPhotoUpload();
    }

    protected boolean isServiceConnected() {
        return mService != null;
    }

    protected boolean isServiceUploading() {
        return mService != null && mService.getState() == 1;
    }

    protected int getServiceUploadState() {
        // Reports 0, an idle state, when no service is bound.
        return mService == null ? 0 : mService.getState();
    }

    /**
     * Sets the URI at each retaken index to null so that startPhotoUpload counts it as missing.
     * Indexes past the end of the URI list are inserted instead; because the indexes ascend, each
     * one then lands at the current end.
     */
    protected void checkForPhotoChanges() {
        List<Integer> retakenPhotoIndexes = getRetakenPhotosIndexes(mAgreement);
        if (retakenPhotoIndexes.isEmpty()) return;

        ArrayList<Uri> photoUris = getPhotoUris(mAgreement);
        for (Integer index : retakenPhotoIndexes) {
            if (index < photoUris.size()) {
                photoUris.set(index, null);
            }
            else {
                photoUris.add(index, null);
            }
        }

        // The updated agreement is saved through saveAgreement, with startPhotoUpload passed as
        // its callback.
        saveAgreement(setPhotoUris(mAgreement, photoUris), this::startPhotoUpload);
    }

    /**
     * The service is started only when the photos pass validation and at least one URI is null; a
     * null URI list never starts it.
     */
    protected void startPhotoUpload() {
        ArrayList<Uri> photoUris = getPhotoUris(mAgreement);
        boolean hasMissingPhoto = photoUris != null && photoUris.indexOf(null) > -1;

        if (arePhotosValid(mAgreement) && hasMissingPhoto) {
            requireContext().startService(getPhotoUploadServiceIntent());
        }
    }

    /**
     * If the agreement has no photo files yet, it is seeded with the subclass's walkaround files,
     * each with a null URI and a null checksum. If fromFiles yields any steps the walkaround
     * camera opens; otherwise the viewer opens.
     */
    protected void startExteriorInspection() {
        ArrayList<File> photoFiles = getPhotoFiles(mAgreement);
        if (photoFiles == null || photoFiles.isEmpty()) {
            photoFiles = getWalkaroundPhotoFiles(getRentalId());
            assembleWalkaroundInspection(photoFiles);
        }

        ArrayList<WalkaroundStep> steps = WalkaroundStep.fromFiles(photoFiles, true);
        boolean startPhotoRequest = !steps.isEmpty();
        if (startPhotoRequest) {
            startActivityForResult(WalkaroundCameraActivity.createIntent(getActivity(), steps, true, false),
                    REQUEST_PICK_POINTS);
        }
        else {
            startActivityForResult(WalkaroundPhotoViewerActivity.create(getContext(),
                    WalkaroundStep.fromFiles(photoFiles, false)), REQUEST_VIEW_PHOTOS);
        }
    }

    protected void startCamera() {
        // The file is chosen before launch so the result handler knows which file to append.
        mSinglePictureFile = getSinglePhotoFile(getRentalId());
        startActivityForResult(CameraActivity.createIntent(requireContext(), mSinglePictureFile, null, 0),
                REQUEST_SINGLE_PHOTO);
    }

    /**
     * Opens the viewer on all current photos, starting at the given step position.
     */
    protected void startExteriorInspectionPreview(int stepPosition) {
        ArrayList<File> photoFiles = getPhotoFiles(mAgreement);
        startActivityForResult(WalkaroundPhotoViewerActivity.create(getContext(),
                WalkaroundStep.fromFiles(photoFiles, false), stepPosition), REQUEST_VIEW_PHOTOS);
    }

    /**
     * Checks the checksum of actual picture files against the one saved with the agreement to find out which file
     * changed, which implies that it has been retaken and thus superseded.
     * @return Retaken photos indexes
     */
    protected List<Integer> getRetakenPhotosIndexes(OpenAgreement agreement) {
        // Example: 3 files with checksums [a, b] compare file 2 against null. It is reported
        // unless its SHA-1 also comes back null. A null checksum list or file list yields no
        // indexes.
        List<Integer> retakenPhotosIndexes = new ArrayList<>();
        ArrayList<String> photoChecksums = getPhotoChecksums(agreement);
        ArrayList<File> photoFiles = getPhotoFiles(agreement);
        if (photoChecksums == null || photoFiles == null) return retakenPhotosIndexes;

        for (int i = 0; i < photoFiles.size(); i++) {
            File photoFile = photoFiles.get(i);
            String localFileChecksum = FileUtils.sha1(photoFile);
            String remoteFileChecksum = i < photoChecksums.size() ? photoChecksums.get(i) : null;

            if (!ObjectUtils.equals(localFileChecksum, remoteFileChecksum)) {
                retakenPhotosIndexes.add(i);
            }
        }

        return retakenPhotosIndexes;
    }

    /**
     * The flag is set only once both service and agreement exist, so early calls do not use up the
     * single run. Because it is set before the upload-state and readiness checks, an upload in
     * progress or an unready agreement skips troubleshooting for good.
     */
    protected void troubleshootPhotoUpload() {
        if (mAlreadyTroubleshooted) return;

        final OpenAgreement agreement = getAgreement();
        if (!isServiceConnected() || agreement == null) {
            return;
        }

        mAlreadyTroubleshooted = true;

        if (getServiceUploadState() == 1) {
            return;
        }

        if (!isReadyForTroubleshoot(agreement)) {
            return;
        }

        final ArrayList<File> photoFiles = getPhotoFiles(agreement);
        if (photoFiles == null || photoFiles.isEmpty()) {
            return;
        }

        final ArrayList<Uri> photoUris = getPhotoUris(agreement);
        if (photoUris == null || photoUris.isEmpty()) {
            return;
        }

        // Matching checksums mean no file was retaken, so nothing needs re-uploading.
        if (areChecksumsValid(agreement)) {
            return;
        }

        // Mark changed photos for re-upload.
        checkForPhotoChanges();
        onTroubleshooted();
    }

    /**
     * Empty hooks that subclasses may override.
     */
    protected void onTroubleshooted() {}

    protected void onPhotoIdle() {}

    protected void onPhotoUploading() {}

    protected void onPhotoUploadError() {}

    protected void onPhotoAdded() {}

    protected abstract File getSinglePhotoFile(long rentalId);

    protected abstract ArrayList<File> getWalkaroundPhotoFiles(long rentalId);

    protected abstract boolean isReadyForTroubleshoot(OpenAgreement agreement);

    protected abstract Intent getPhotoUploadServiceIntent();

    /**
     * Subclasses rebuild the agreement from the three lists; callers pass them indexed alike, one
     * entry per photo.
     */
    protected abstract OpenAgreement assembleWalkaroundInspection(
            OpenAgreement agreement,
            ArrayList<File> photoFiles,
            ArrayList<String> photoChecksums,
            ArrayList<Uri> photoUris);

    protected abstract OpenAgreement setPhotoUris(OpenAgreement agreement, ArrayList<Uri> photoUris);

    protected abstract Class<? extends AbstractOpenAgreementPhotoUploadService> getServiceClass();

    private boolean arePhotosValid(OpenAgreement agreement) {
        return PhotoUploadableUtils.arePhotosValid(getPhotoUploadable(agreement));
    }

    private boolean areChecksumsValid(OpenAgreement agreement) {
        return PhotoUploadableUtils.areChecksumsValid(getPhotoUploadable(agreement));
    }

    protected abstract PhotoUploadable getPhotoUploadable(OpenAgreement agreement);

    private ArrayList<Uri> getPhotoUris(OpenAgreement agreement) {
        return getPhotoUploadable(agreement).photoUris();
    }

    private ArrayList<String> getPhotoChecksums(OpenAgreement agreement) {
        return getPhotoUploadable(agreement).photoChecksums();
    }

    @NonNull
    private ArrayList<File> getPhotoFiles(OpenAgreement agreement) {
        // A null file list becomes an empty one, so callers can take its size and iterate without
        // a check.
        ArrayList<File> files = getPhotoUploadable(agreement).photoFiles();
        return files == null ? new ArrayList<>() : files;
    }

    private void assembleWalkaroundInspection(ArrayList<File> photoFiles) {
        int n = photoFiles.size();
        // Fills in n null placeholders, so every seeded photo counts as not yet uploaded and
        // without a checksum.
        ArrayList<Uri> photoUris = new ArrayList<>(Collections.nCopies(n, null));
        ArrayList<String> photoChecksums = new ArrayList<>(Collections.nCopies(n, null));
        mAgreement = assembleWalkaroundInspection(mAgreement, photoFiles, photoChecksums, photoUris);
        dispatchAgreementChanged(mAgreement);
    }

    /**
     * Expects photoFiles to hold one more entry than the current lists; the null checksum and null
     * URI appended here pair with that new file.
     */
    private void assemblePhotoFiles(ArrayList<File> photoFiles) {
        ArrayList<String> photoChecksums = getPhotoChecksums(mAgreement);
        if (photoChecksums == null) photoChecksums = new ArrayList<>();
        photoChecksums.add(null);

        ArrayList<Uri> photoUris = getPhotoUris(mAgreement);
        if (photoUris == null) photoUris = new ArrayList<>();
        photoUris.add(null);

        mAgreement = assembleWalkaroundInspection(mAgreement, photoFiles, photoChecksums, photoUris);
        dispatchAgreementChanged(mAgreement);
    }

    @Override
    public OpenAgreement assemble(OpenAgreement agreement) {
        return agreement;
    }

}
