/*
 * Uploads one local file per incoming intent on the IntentService worker thread and broadcasts
 * whether it worked. create() packs an UploadRequest into an explicit intent. onHandleIntent
 * unpacks it, checks that the file exists and is not empty, and runs the upload synchronously
 * through FileUploadRepository. Any thrown error and any non-2xx response both end in
 * onUploadFailed. Both outcomes set the request's state, remove it from FileUploadManager and
 * broadcast it under the same extra key it arrived with.
 */
package com.syvafen.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.data.model.UploadRequest;
import com.syvafen.android.data.repository.FileUploadRepository;
import com.syvafen.android.exception.EmptyFileException;
import com.syvafen.android.manager.FileUploadManager;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Upload a file when requested.
 */
public class FileUploadService extends IntentService {

    private static final String TAG = LogUtil.makeLogTag(FileUploadService.class);

    /**
     * One key serves both the incoming request and the request attached to outgoing broadcasts, so
     * receivers read the result under this key.
     */
    private static final String EXTRA_UPLOAD_FILE =
            "com.syvafen.android.service.FileUploadService.EXTRA_UPLOAD_FILE";

    /**
     * Permits to intercept when the file has been uploaded.
     */
    private static final String ACTION_UPLOAD_SUCCEEDED =
            "com.syvafen.android.service.FileUploadService.ACTION_UPLOAD_SUCCEED";

    private static final String ACTION_UPLOAD_FAILED =
            "com.syvafen.android.service.FileUploadService.ACTION_UPLOAD_FAILED";

    /**
     * Create an Intent to instantiate the class.
     *
     * @param context The context.
     * @param request The file to upload.
     * @return the intent.
     */
    public static Intent create(Context context, UploadRequest request) {
        // The request is read back with getParcelable, so UploadRequest must be Parcelable for
        // this extra to survive.
        Intent intent = new Intent(context, FileUploadService.class);
        intent.putExtra(EXTRA_UPLOAD_FILE, request);
        return intent;
    }

    /**
     * Creates the IntentService with its worker thread name.
     */
    public FileUploadService() {
        // IntentService handles queued intents one at a time on a worker thread with this name, so
        // uploads never run concurrently inside this service.
        super("FileUploadService");
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle bundle = intent.getExtras();
        // An intent without the request extra is dropped silently: nothing is broadcast and
        // FileUploadManager is not touched.
        if (bundle == null || !bundle.containsKey(EXTRA_UPLOAD_FILE)) {
            return;
        }

        final FileUploadRepository repository = new FileUploadRepository(getApplicationContext());
        UploadRequest uploadRequest = bundle.getParcelable(EXTRA_UPLOAD_FILE);

        try {
            // Throwing here, rather than returning, sends the case through the catch block so it
            // is logged and reported as a failure.
            if (uploadRequest == null) {
                throw new IllegalStateException("No uploadRequest.");
            }

            File file = new File(uploadRequest.getLocalPath());
            // A missing file and a zero-length file are both rejected before any network call and
            // reach the failure broadcast through the catch block.
            if (!file.exists()) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
            if (file.length() == 0) {
                throw new EmptyFileException(file.getAbsolutePath());
            }

            // Make a synchronous request.
            Crashlytics.log(
                String.format("Uploading %s → %s.", uploadRequest.getLocalPath(),
                        uploadRequest.getBucketUrl()));
            // execute() blocks until the server answers, which is acceptable only because
            // onHandleIntent runs off the main thread; network IOExceptions land in the catch
            // block.
            Response<ResponseBody> response = repository.upload(uploadRequest).execute();

            // Retrofit treats only 2xx codes as successful. A code such as 500 is only logged as a
            // warning, not sent to Crashlytics like thrown errors.
            if (response.isSuccessful()) {
                onUploadSucceed(uploadRequest);
            } else {
                Log.w(TAG, String.format("Upload error HTTP/%s : %s", response.code(),
                    response.message()));
                onUploadFailed(uploadRequest);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Upload error %s", e.getMessage()), e);
            CrashlyticsUtils.logException(e);
            onUploadFailed(uploadRequest);
        }
    }

    /**
     * Upload was successful.
     *
     * @param uploadRequest The uploadFile ref.
     */
    private void onUploadSucceed(UploadRequest uploadRequest) {
        // The state is set before broadcasting so that the parcelled copy in the broadcast carries
        // the final state.
        uploadRequest.setState(UploadRequest.State.SUCCEED);
        onUploadComplete(uploadRequest, ACTION_UPLOAD_SUCCEEDED);
    }

    /**
     * Upload failed.
     *
     * @param uploadRequest The upload request.
     */
    private void onUploadFailed(UploadRequest uploadRequest) {
        uploadRequest.setState(UploadRequest.State.FAILED);
        onUploadComplete(uploadRequest, ACTION_UPLOAD_FAILED);
    }

    /**
     * Send a broadcast.
     *
     * @param uploadRequest The upload request.
     * @param action        The intent action.
     */
    private void onUploadComplete(UploadRequest uploadRequest, String action) {
        // The request leaves FileUploadManager on both outcomes, so a finished request is never
        // left registered there.
        new FileUploadManager().remove(uploadRequest);
        sendBroadcast(getApplicationContext(), action, uploadRequest);
    }

    private static void sendBroadcast(Context context, String action,
            final UploadRequest uploadRequest) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_UPLOAD_FILE, uploadRequest);
        // setPackage restricts delivery to receivers in that one package.
        intent.setPackage("com.zalnorex.voiturelib");
        context.sendBroadcast(intent);
    }
}
