/*
 * Uploads the exterior inspection photos of one rental agreement, one photo at a time, and records
 * each photo's remote URI and checksum in the stored agreement. A start intent supplies the rental
 * id and the upload category. The service loads the agreement, finds the first photo whose URI
 * slot is null, and hands that file to PictureUploadRequestService. A broadcast receiver,
 * registered for the service's whole life, picks up the matching result; on success the agreement
 * is updated and saved, and the next photo is started until no null slot remains. Subclasses
 * choose where the photos live in the agreement, how to write them back, and what to track.
 */
package com.syvafen.android.system.service.open;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.syvafen.android.data.model.UploadRequest;
import com.syvafen.android.data.model.common.PhotoUploadable;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.service.PictureUploadRequestService;
import com.syvafen.android.util.FileUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.ObjectUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class AbstractOpenAgreementPhotoUploadService extends Service {

    /**
     * These states are broadcast with ACTION_STATE_CHANGED under the STATE extra.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_CANCELLED = 3;

    public static final String ACTION_STATE_CHANGED = "OpenAgreementPhotoUploadService.ACTION_STATE_CHANGED";
    public static final String ACTION_UPLOAD_PROGRESS = "OpenAgreementPhotoUploadService.ACTION_UPLOAD_PROGRESS";

    public static final String AGREEMENT = "OpenAgreementPhotoUploadService.AGREEMENT";
    public static final String STATE = "OpenAgreementPhotoUploadService.STATE";

    private static final String RENTAL_ID = "OpenAgreementPhotoUploadService.RENTAL_ID";
    private static final String UPLOAD_CATEGORY = "OpenAgreementPhotoUploadService.UPLOAD_CATEGORY";

    protected static Intent create(Context context, long rentalId, UploadRequest.Category uploadRequestCategory, Class<? extends AbstractOpenAgreementPhotoUploadService> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(RENTAL_ID, rentalId);
        // The category is sent as its ordinal, and onStartCommand turns it back into the enum by
        // indexing values().
        intent.putExtra(UPLOAD_CATEGORY, uploadRequestCategory.ordinal());
        return intent;
    }

    private final String TAG = LogUtil.makeLogTag(getClass());

    /**
     * Only one upload run proceeds at a time. A start command that arrives while this is
     * STATE_UPLOADING is only logged.
     */
    private int mState = STATE_NONE;

    protected abstract OpenAgreement assembleFileUris(OpenAgreement openAgreement, ArrayList<Uri> fileUris, ArrayList<String> uploadedChecksums);

    protected abstract PhotoUploadable getPhotoUploadable(OpenAgreement openAgreement);

    protected void trackUploadStart(long rentalId) {
    }

    protected void trackUploadError(long rentalId) {
    }

    protected void trackUploadSuccess(long rentalId) {
    }

    public int getState() {
        return mState;
    }

    /**
     * The cancelled state makes the receiver ignore upload results that arrive before the service
     * is destroyed. A later start command can begin a new run, because the state is no longer
     * STATE_UPLOADING.
     */
    public void cancel() {
        mState = STATE_CANCELLED;
        broadcastStateChanged();
        stopSelf();
    }

    private final BroadcastReceiver mFileUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mState == STATE_CANCELLED) return;
            // The request is read from either of two extra names, which covers results from the
            // actions registered in onCreate.
            UploadRequest uploadRequest = ObjectUtils.defaultIfNull(
                    intent.getParcelableExtra("com.syvafen.android.service.FileUploadService.EXTRA_UPLOAD_FILE"),
                    intent.getParcelableExtra("PictureUploadRequestService.UPLOAD_FILE"));
            if (!isRentalUploadRequest(uploadRequest)) return;
            // Request states other than SUCCEED and FAILED are ignored.
            switch (uploadRequest.getState()) {
                case SUCCEED:
                    onPhotoUploadSucceed(uploadRequest);
                    break;
                case FAILED:
                    onPhotoUploadFailed(uploadRequest);
                    break;
            }
        }

        // Accepts only results for this service's rental id and category, and only once the
        // agreement has loaded.
        private boolean isRentalUploadRequest(UploadRequest uploadRequest) {
            return uploadRequest != null && mAgreement != null &&
                    mUploadRequestCategory.equals(uploadRequest.getCategory()) &&
                    uploadRequest.getGroupId() == mRentalId;
        }
    };

    private long mRentalId;

    private UploadRequest.Category mUploadRequestCategory;

    private final OpenAgreementPhotoUploadBinder mBinder = new OpenAgreementPhotoUploadBinder();

    private OpenRentalRepository mRepository;

    private OpenAgreement mAgreement;

    @Override
    public void onCreate() {
        super.onCreate();

        // The receiver is registered in onCreate and removed in onDestroy, so results are received
        // while the service exists, including between start commands.
        IntentFilter intentFilter = new IntentFilter("com.syvafen.android.service.FileUploadService.ACTION_UPLOAD_SUCCEED");
        intentFilter.addAction("com.syvafen.android.service.FileUploadService.ACTION_UPLOAD_FAILED");
        intentFilter.addAction("PictureUploadRequestService.ACTION_REQUEST_FAILED");
        registerReceiver(mFileUploadReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) return START_NOT_STICKY;

        // -1 marks a missing extra. The service then stops without starting an upload.
        mRentalId = intent.getLongExtra(RENTAL_ID, -1);
        if (mRentalId == -1) {
            stopSelf();
            return START_NOT_STICKY;
        }

        int categoryOrdinal = intent.getIntExtra(UPLOAD_CATEGORY, -1);
        if (categoryOrdinal == -1) {
            stopSelf();
            return START_NOT_STICKY;
        }

        mUploadRequestCategory = UploadRequest.Category.values()[categoryOrdinal];

        mRepository = new OpenRentalRepository(this);

        // onUploadStart runs before the load so that the uploading state is broadcast at once.
        if (mState != STATE_UPLOADING) {
            onUploadStart();
            loadAgreement(mRentalId);
        } else {
            Log.w(TAG, "Already uploading.");
        }

        return START_STICKY;
    }

    private void loadAgreement(long rentalId) {
        // The load runs on the IO scheduler and delivers its result on the main thread, where the
        // receiver callbacks also run, so mAgreement is changed only from the main thread.
        mRepository.loadAgreement(this, rentalId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAgreementSuccess, this::onAgreementError);
    }

    private void onAgreementSuccess(OpenAgreement agreement) {
        // On a repeated start in the same instance, the URIs and checksums already held in memory
        // replace those of the freshly loaded agreement.
        if (mAgreement != null) {
            mAgreement = assembleFileUris(agreement, getPhotoUploadable(mAgreement).photoUris(), getPhotoUploadable(mAgreement).photoChecksums());
        } else {
            mAgreement = agreement;
        }
        startPhotoUpload(getPhotoUploadable(mAgreement).photoFiles(), getPhotoUploadable(mAgreement).photoUris());
    }

    private void onAgreementError(Throwable e) {
        Log.e(TAG, "onAgreementError " + e.getMessage(), e);
        onUploadError(e);
        stopSelf();
    }

    /**
     * Each call uploads at most one photo. The next one is started from onPhotoUploadSucceed after
     * the result has been saved.
     */
    private void startPhotoUpload(List<File> files, List<Uri> fileUris) {
        // With no photos there is nothing to upload. The run ends in STATE_NONE without success
        // tracking.
        if (files == null || files.isEmpty()) {
            onUploadStop();
            stopSelf();
            return;
        }
        File pathToUpload = getFileToUpload(files, fileUris);
        if (pathToUpload != null) {
            startService(PictureUploadRequestService.createForAgreement(this, new UploadRequest()
                    .setCategory(mUploadRequestCategory)
                    .setGroupId(mRentalId)
                    .setLocalPath(pathToUpload.getAbsolutePath())));
        } else {
            // A null slot whose file is no longer on disk is reported as a failure, with that
            // file's path.
            int missing = fileUris.indexOf(null);
            if (missing >= 0 && missing < files.size()) {
                onUploadError(new FileNotFoundException("Photo file not found : " + files.get(missing)));
                return;
            }
            // A URI list with no null slot counts as fully uploaded, so the run is tracked as
            // successful and ends in STATE_NONE.
            onUploadCompleted();
            onUploadStop();
            stopSelf();
        }
    }

    /**
     * Returns the file at the first null URI slot if that file exists. Example: files [a, b, c]
     * with URIs [u1, null, null] give index 1, so b is returned if it exists; URIs [u1, u2, u3]
     * give -1 and null.
     */
    private File getFileToUpload(List<File> files, List<Uri> fileUris) {
        int positionFound = fileUris.indexOf(null);
        return positionFound >= 0 && positionFound <= files.size() - 1 && files.get(positionFound).exists() ? files.get(positionFound) : null;
    }

    private Completable saveAgreement() {
        return mRepository.saveAgreement(this, mAgreement).toCompletable();
    }

    private void onPhotoUploadSucceed(UploadRequest uploadRequest) {
        // The uploaded photo is located by comparing its local path with the agreement's file
        // list, so the absolute path sent in startPhotoUpload must come back unchanged.
        File uploadedFile = new File(uploadRequest.getLocalPath());
        Uri uploadedUri = Uri.parse(uploadRequest.getRemoteUrl());
        String uploadedChecksum = FileUtils.sha1(uploadedFile);
        ArrayList<File> files = getPhotoUploadable(mAgreement).photoFiles();
        int positionUploadedFile = files.indexOf(uploadedFile);
        if (positionUploadedFile == -1) {
            Log.w(TAG, "Uploaded file not found.");
            onUploadStop();
            stopSelf();
            return;
        }
        ArrayList<String> newChecksums = getPhotoUploadable(mAgreement).photoChecksums();
        // The new checksum and URI are written at the photo's position. When that position equals
        // the list size, add appends; for example, index 2 with URIs [u1, u2] gives [u1, u2, u3].
        if (positionUploadedFile < newChecksums.size()) {
            newChecksums.set(positionUploadedFile, uploadedChecksum);
        } else {
            newChecksums.add(positionUploadedFile, uploadedChecksum);
        }
        ArrayList<Uri> newFileUris = getPhotoUploadable(mAgreement).photoUris();
        if (positionUploadedFile < newFileUris.size()) {
            newFileUris.set(positionUploadedFile, uploadedUri);
        } else {
            newFileUris.add(positionUploadedFile, uploadedUri);
        }
        // mAgreement is updated before the save so that the save stores the new URI and checksum.
        mAgreement = assembleFileUris(mAgreement, newFileUris, newChecksums);
        saveAgreement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableSubscriber() {
                    @Override
                    public void onCompleted() {
                        // Progress, with the updated agreement, is broadcast only after the save
                        // succeeds. The next null slot is then looked up in the updated URIs.
                        onUploadProgress();
                        startPhotoUpload(files, newFileUris);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed save puts the service in STATE_FAILED, and no further photo is
                        // started.
                        onUploadError(e);
                    }

                    @Override
                    public void onSubscribe(Subscription d) {
                    }
                });
    }

    private void onPhotoUploadFailed(UploadRequest uploadRequest) {
        onUploadError(new Exception("Error while uploading " + uploadRequest));
    }

    private void onUploadStart() {
        Log.i(TAG, "onUploadStart");
        mState = STATE_UPLOADING;
        broadcastStateChanged();
        trackUploadStart(mRentalId);
    }

    private void onUploadProgress() {
        Log.i(TAG, "onUploadProgress");
        Intent intent = new Intent(ACTION_UPLOAD_PROGRESS);
        intent.putExtra(AGREEMENT, mAgreement);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onUploadCompleted() {
        Log.i(TAG, "onUploadCompleted");
        trackUploadSuccess(mRentalId);
    }

    private void onUploadStop() {
        Log.i(TAG, "onUploadStop");
        mState = STATE_NONE;
        broadcastStateChanged();
    }

    /**
     * The failed state also lets a later start command begin a new run.
     */
    private void onUploadError(Throwable e) {
        Log.w(TAG, e.getMessage());
        mState = STATE_FAILED;
        broadcastStateChanged();
        trackUploadError(mRentalId);
    }

    private void broadcastStateChanged() {
        Intent intent = new Intent(ACTION_STATE_CHANGED);
        intent.putExtra(STATE, mState);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mFileUploadReceiver);
        super.onDestroy();
    }

    /**
     * Lets a bound client reach this service instance to read its state or cancel the run.
     */
    public class OpenAgreementPhotoUploadBinder extends Binder {
        public AbstractOpenAgreementPhotoUploadService getService() {
            return AbstractOpenAgreementPhotoUploadService.this;
        }
    }
}
