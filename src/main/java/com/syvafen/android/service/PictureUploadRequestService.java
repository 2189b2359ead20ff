/*
 * Fetches upload settings from the server for a picture and prepares its UploadRequest for upload.
 * The intent flags choose which settings call is made: agreement photo, profile verification
 * photo, or the default. On success the request gets the parameters, bucket URL and remote URL, is
 * marked UPLOADING and is added to FileUploadManager. Any failure removes the request from the
 * manager, marks it FAILED and broadcasts a failure action to a fixed package. Success produces no
 * broadcast; the request is only handed to the manager.
 */
package com.syvafen.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.data.model.PicturesUploadSettings;
import com.syvafen.android.data.model.UploadRequest;
import com.syvafen.android.data.repository.PictureUploadRepository;
import com.syvafen.android.manager.FileUploadManager;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.LogUtil;

import com.syvafen.android.util.FileUtils;

import retrofit2.Call;

public class PictureUploadRequestService extends IntentService {

    private static final String TAG = LogUtil.makeLogTag(PictureUploadRequestService.class);

    /**
     * This key differs from the one FileUploadService uses, so the failure broadcast carries the
     * request under this service's own key.
     */
    private static final String EXTRA_UPLOAD_FILE =
            "PictureUploadRequestService.UPLOAD_FILE";

    private static final String EXTRA_AGREEMENT_PHOTOS =
            "PictureUploadRequestService.AGREEMENT_PHOTOS";

    private static final String EXTRA_PROFILE_VERIFICATION_PHOTOS =
            "PictureUploadRequestService.PROFILE_VERIFICATION_PHOTOS";

    /**
     * Permits to intercept when the request has failed.
     */
    private static final String ACTION_REQUEST_FAILED =
            "PictureUploadRequestService.ACTION_REQUEST_FAILED";

    /**
     * An intent built only by this factory carries neither flag, so it takes the default settings
     * call.
     */
    public static Intent create(Context context, UploadRequest uploadRequest) {
        Intent intent = new Intent(context, PictureUploadRequestService.class);
        intent.putExtra(EXTRA_UPLOAD_FILE, uploadRequest);
        return intent;
    }

    /**
     * Builds on create() so the request extra is always present, then adds the flag checked first
     * in onHandleIntent.
     */
    public static Intent createForAgreement(Context context, UploadRequest uploadRequest) {
        Intent intent = create(context, uploadRequest);
        intent.putExtra(EXTRA_AGREEMENT_PHOTOS, true);
        return intent;
    }

    /**
     * If both flags were set on one intent, the agreement branch would win because it is tested
     * first.
     */
    public static Intent createForProfileVerification(Context context,
            UploadRequest uploadRequest) {
        Intent intent = create(context, uploadRequest);
        intent.putExtra(EXTRA_PROFILE_VERIFICATION_PHOTOS, true);
        return intent;
    }

    public PictureUploadRequestService() {
        super("PictureUploadRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Intents without a request, or with a null one, return without any broadcast or manager
        // change.
        if (bundle == null || !bundle.containsKey(EXTRA_UPLOAD_FILE)) {
            return;
        }

        UploadRequest uploadRequest = bundle.getParcelable(EXTRA_UPLOAD_FILE);
        if (uploadRequest == null) {
            return;
        }
        Crashlytics.log("Requesting uploading for " + uploadRequest.getLocalPath());
        // getBoolean yields false for an absent key, which is how a plain create() intent reaches
        // the default branch.
        boolean isForAgreement = bundle.getBoolean(EXTRA_AGREEMENT_PHOTOS);
        boolean isForProfileVerification = bundle.getBoolean(EXTRA_PROFILE_VERIFICATION_PHOTOS);
        FileUploadManager uploadManager = new FileUploadManager();
        PictureUploadRepository pictureRepository =
                new PictureUploadRepository(getApplicationContext());
        try {
            PicturesUploadSettings picturesUploadSettings;
            Call<PicturesUploadSettings> call;
            if (isForAgreement) {
                call = pictureRepository.getPicturesUploadSettings(
                        PictureUploadRepository.PhotoType.AGREEMENT, uploadRequest.getFilename());
                // Retrofit returns a null body for a non-2xx response. The call at the
                // setKeyExtension step then throws a NullPointerException, which the catch block
                // turns into a failure.
                picturesUploadSettings = call.execute().body();
            } else if (isForProfileVerification) {
                call = pictureRepository.getPicturesUploadSettings(
                        PictureUploadRepository.PhotoType.PROFILE_VERIFICATION,
                        uploadRequest.getFilename());
                picturesUploadSettings = call.execute().body();
            } else {
                call = pictureRepository.getPicturesUploadSettings();
                picturesUploadSettings = call.execute().body();
            }
            // The key extension comes from the request's local path through FileUtils, so the
            // remote key follows the local file's extension.
            picturesUploadSettings.setKeyExtension(
                    FileUtils.getFileExtension(uploadRequest.getLocalPath()));
            // The setters chain by returning the request, and all three values come from the same
            // settings response.
            uploadRequest.setParams(picturesUploadSettings.getParameters())
                    .setBucketUrl(picturesUploadSettings.getBucketUrl())
                    .setRemoteUrl(picturesUploadSettings.getPictureUploadedUrl());
            onRequestSucceed(getApplicationContext(), uploadManager, uploadRequest);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            CrashlyticsUtils.logException(e);
            onRequestFailed(getApplicationContext(), uploadManager, uploadRequest);
        }
    }

    private static void onRequestSucceed(Context context,
            FileUploadManager uploadManager, UploadRequest uploadRequest) {
        // The state is set before add() so the manager receives a request already marked as
        // uploading.
        uploadRequest.setState(UploadRequest.State.UPLOADING);
        uploadManager.add(context, uploadRequest);
    }

    private static void onRequestFailed(Context context,
            FileUploadManager uploadManager, UploadRequest uploadRequest) {
        // The request is removed before being marked FAILED, and the broadcast then carries the
        // FAILED state.
        uploadManager.remove(uploadRequest);
        uploadRequest.setState(UploadRequest.State.FAILED);
        sendBroadcast(context, ACTION_REQUEST_FAILED, uploadRequest);
    }

    private static void sendBroadcast(Context context, String action,
            final UploadRequest uploadRequest) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_UPLOAD_FILE, uploadRequest);
        intent.setPackage("com.zalnorex.voiturelib");
        context.sendBroadcast(intent);
    }
}
