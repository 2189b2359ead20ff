/*
 * Lets the user view, add, reorder and delete the photos of one car, whose id comes from the
 * launching intent's data URI or a long extra. Server photos are loaded through the repository on
 * an I/O thread and merged with the upload manager's pending requests into one list, mPhotos,
 * which the adapter displays. New photos from the camera or gallery land in a temp file, are
 * appended as UploadRequest items and are handed to the upload service. Two broadcast receivers,
 * registered in onAttach and unregistered in onDestroy, replace those items with updated requests
 * or posted CarPhotos. Deletions are queued in mDeletedPhotos and sent later as one batch, while a
 * new main photo is sent to the repository right away.
 */
package com.syvafen.android.fragment.car;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.activity.car.CarPhotoViewActivity;
import com.syvafen.android.activity.car.CarPhotosOnboardingActivity;
import com.syvafen.android.adapter.PhotoPresentableAdapter;
import com.syvafen.android.comparator.PhotoPresentableComparator;
import com.syvafen.android.data.model.PhotoPresentable;
import com.syvafen.android.data.model.UploadRequest;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.repository.CarPhotosRepository;
import com.syvafen.android.fragment.BaseFragment;
import com.syvafen.android.helper.SharedProviderHelper;
import com.syvafen.android.manager.FileUploadManager;
import com.syvafen.android.service.CarPhotosDeleteService;
import com.syvafen.android.service.PictureUploadRequestService;
import com.syvafen.android.util.AdjustUtils;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.PermissionUtils;
import com.syvafen.android.view.ClickableViewHolder;
import com.syvafen.android.view.ContextMenuRecyclerView;
import com.syvafen.android.view.ErrorView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

import retrofit2.Response;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Setting RESULT_OK on the host activity marks that the car's photo set or main photo changed:
 * this happens when the first photo is added, when position 0 is deleted and whenever a photo is
 * made main.
 */
public class CarPhotoEditFragment extends BaseFragment {
    private static final String TAG = LogUtil.makeLogTag(CarPhotoEditFragment.class);

    /**
     * Saved-state keys: the displayed list minus unfinished uploads, the deletions not yet sent,
     * and the path of the pending capture file.
     */
    private static final String EXTRA_PHOTOS = "CarPhotoEditFragment.EXTRA_PHOTOS";
    private static final String EXTRA_DELETED_PHOTOS = "CarPhotoEditFragment.EXTRA_DELETED_PHOTOS";
    private static final String EXTRA_PHOTO_FILE = "CarPhotoEditFragment.EXTRA_PHOTO_FILE";

    /**
     * Receives upload progress from two services that use different extra keys for the request.
     * The first key is checked first, and the request found is then matched against mPhotos.
     */
    private final BroadcastReceiver mFileUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Log.e(TAG, "No extras found.");
                return;
            }

            UploadRequest request = null;
            if (extras.containsKey("com.syvafen.android.service.FileUploadService.EXTRA_UPLOAD_FILE")) {
                request = intent.getParcelableExtra("com.syvafen.android.service.FileUploadService.EXTRA_UPLOAD_FILE");
            } else if (extras.containsKey("PictureUploadRequestService.UPLOAD_FILE")) {
                request = intent.getParcelableExtra("PictureUploadRequestService.UPLOAD_FILE");
            }
            if (request == null) {
                Log.e(TAG, "No UploadRequest found.");
                return;
            }

            onUploadRequestChanged(request);
        }
    };

    /**
     * Needs both the server CarPhotos and the UploadRequest it came from, so the list item for
     * that request can be replaced. If either is missing, the broadcast is logged and ignored.
     */
    private final BroadcastReceiver mCarPhotosPostedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Log.e(TAG, "No extras found.");
                return;
            }
            CarPhotos carPhotos = extras.getParcelable("com.syvafen.android.receiver.CarPhotoUploadedReceiver.EXTRA_CAR_PHOTOS");
            if (carPhotos == null) {
                Log.e(TAG, "No CarPhotos found.");
                return;
            }

            UploadRequest request = extras.getParcelable("com.syvafen.android.receiver.CarPhotoUploadedReceiver.EXTRA_UPLOAD_REQUEST");
            if (request == null) {
                Log.e(TAG, "No UploadRequest found.");
                return;
            }

            onCarPhotosPosted(request, carPhotos);
        }
    };

    private final ClickableViewHolder.OnClickListener mOnPhotoClickListener
            = new ClickableViewHolder.OnClickListener() {
        @Override
        public boolean onLongClick(View v, int position) {
            // Opening the menu through ContextMenuRecyclerView passes the row position to
            // onCreateContextMenu and onContextItemSelected in a RecyclerContextMenuInfo.
            mRecyclerView.openContextMenu(position);
            return true;
        }

        @Override
        public void onClick(View v, int position) {
            // The viewer gets the position and the large URI. It returns a menu action as the
            // result code and the same position as an extra, which onPhotoMenuItemClick handles.
            PhotoPresentable photoPresentable = mPhotos.get(position);
            Uri imageUri = photoPresentable.getLargeUri();
            Intent intent = CarPhotoViewActivity.create(getActivity(), position, imageUri.toString());
            startActivityForResult(intent, CAR_PHOTO_VIEW_ACTIVITY);
        }
    };

    /**
     * Only onChanged is overridden, which is enough because every list change in this class is
     * followed by notifyDataSetChanged. It shows the empty view whenever the list has no items.
     */
    private final RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (mPhotos.isEmpty()) {
                mErrorView.setEmptyText(getString(R.string.no_photo), R.drawable.ic_no_image);
                mErrorView.setVisibility(View.VISIBLE);
            } else {
                mErrorView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Request codes for startActivityForResult and requestPermissions. onActivityResult dispatches
     * on the first three and onRequestPermissionsResult on CAMERA_PERMISSION.
     */
    private static final int COPY_PHOTO = 2;
    private static final int CAR_PHOTO_VIEW_ACTIVITY = 1;
    private static final int CAPTURE_PHOTO = 3;
    private static final int CAMERA_PERMISSION = 4;

    private final PhotoPresentableComparator mComparator = new PhotoPresentableComparator();
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Mixed list of server CarPhotos and local UploadRequest items, in display order. Position 0
     * is the main photo: set-as-main moves an item there, and the menu disables that action on it.
     */
    private final ArrayList<PhotoPresentable> mPhotos = new ArrayList<>();

    /**
     * Stays -1 when the intent has neither a data URI nor the car id extra.
     */
    private long mCarId;
    private PhotoPresentableAdapter mAdapter;
    private CarPhotosRepository mCarPhotosRepository;
    private FileUploadManager mFileUploadManager;

    // File where the captured or picked photo will be stored
    private File mPhotoFile;
    private SharedProviderHelper mSharedProviderHelper;

    // Store the deleted photos for later server call
    private ArrayList<CarPhotos> mDeletedPhotos = new ArrayList<>();

    @BindView(R.id.recycler_view)
    protected ContextMenuRecyclerView mRecyclerView;
    @BindView(R.id.error_view)
    protected ErrorView mErrorView;
    @BindView(android.R.id.progress)
    protected View mProgressBar;
    @BindView(R.id.add_photo)
    protected FloatingActionButton mAddPhotoView;

    public CarPhotoEditFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both receivers are registered on the activity here and unregistered in onDestroy, so
        // events arrive for the fragment's whole attached lifetime.
        IntentFilter uploadIntentFilter = new IntentFilter("com.syvafen.android.service.FileUploadService.ACTION_UPLOAD_SUCCEED");
        uploadIntentFilter.addAction("com.syvafen.android.service.FileUploadService.ACTION_UPLOAD_FAILED");
        uploadIntentFilter.addAction("PictureUploadRequestService.ACTION_REQUEST_FAILED");
        activity.registerReceiver(mFileUploadReceiver, uploadIntentFilter);

        IntentFilter carPhotosIntentFilter = new IntentFilter("com.syvafen.android.receiver.CarPhotoUploadedReceiver.ACTION_PHOTO_POSTED");
        activity.registerReceiver(mCarPhotosPostedReceiver, carPhotosIntentFilter);
    }

    @Override
    public void onDestroy() {
        final Activity activity = getActivity();

        // Deletions are batched and sent to the server only when the fragment is destroyed, unless
        // it is recreated for a configuration change and the saved state carries them. Until
        // then the undo snackbar can take a photo back.
        if (!mDeletedPhotos.isEmpty() && !activity.isChangingConfigurations()) {
            activity.startService(CarPhotosDeleteService.create(activity, mCarId, mDeletedPhotos));
        }

        // Unsubscribing stops a pending photo load, so its callbacks do not bind views after
        // destruction.
        mCompositeSubscription.unsubscribe();
        activity.unregisterReceiver(mFileUploadReceiver);
        activity.unregisterReceiver(mCarPhotosPostedReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // The car id must be set before the deep link is handled, because the analytics calls in
        // onCarNewIntent report mCarId.
        loadCarId(intent);
        handleDeepLinkIntent(intent);

        mCarPhotosRepository = new CarPhotosRepository(getActivity());
        mFileUploadManager = new FileUploadManager();
        mSharedProviderHelper = new SharedProviderHelper(getActivity());

        Picasso picasso = Picasso.get();
        mAdapter = new PhotoPresentableAdapter(getActivity(), picasso, mPhotos, mOnPhotoClickListener);
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);

        if (savedInstanceState != null) {
            // Restoring the temp file path lets a camera or gallery result that arrives after
            // recreation still find the file it was written to. The photo list itself is restored
            // in onViewCreated.
            String photoFile = savedInstanceState.getString(EXTRA_PHOTO_FILE);
            if (photoFile != null) {
                mPhotoFile = new File(photoFile);
            }

            mDeletedPhotos = savedInstanceState.getParcelableArrayList(EXTRA_DELETED_PHOTOS);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.sendView("/dashboard/car/photos");
    }

    public void onNewIntent(Intent intent) {
        final Activity activity = getActivity();
        // Pending deletions belong to the current car, so they are sent and the queue is reset
        // before loadCarId may switch mCarId to another car.
        if (!mDeletedPhotos.isEmpty()) {
            activity.startService(CarPhotosDeleteService.create(activity, mCarId, mDeletedPhotos));
            mDeletedPhotos = new ArrayList<>();
        }
        loadCarId(intent);
        loadCarPhotos();

        handleDeepLinkIntent(intent);
    }

    private void loadCarId(final Intent intent) {
        if (intent.getData() != null) {
            // With a data URI the second path segment is the id, e.g. segments a, 42, b give 42. A
            // non-numeric segment makes Long.valueOf throw NumberFormatException.
            mCarId = Long.valueOf(intent.getData().getPathSegments().get(1));
        } else {
            mCarId = intent.getLongExtra("com.syvafen.android.car_id", -1L);
        }
    }

    private void handleDeepLinkIntent(final Intent intent) {
        if (intent.getData() != null) {
            final Uri uri = intent.getData();

            final Set<String> queryParameterNames = uri.getQueryParameterNames();
            // Only intents carrying both query parameters count as coming from the car form; all
            // others are ignored here.
            final boolean isNewCarIntent = queryParameterNames.contains("from_car_form") &&
                    queryParameterNames.contains("registration_country");

            if (isNewCarIntent) {
                onCarNewIntent(uri);
            }
        }
    }

    private void onCarNewIntent(final Uri uri) {
        final String eventName = uri.getQueryParameter("event_name");

        // The event_name parameter picks which analytics view, if any, is sent. The AdjustUtils
        // event below is sent in every case, prefixed with the registration country.
        if ("new_car_success".equals(eventName)) {
            AnalyticsUtils.sendViewWithObjectId("/dashboard/car/new/success", mCarId);
        } else if ("incomplete_car_completion_success".equals(eventName)) {
            AnalyticsUtils.sendViewWithObjectId("/dashboard/car/incomplete/completion", mCarId);
        }

        final String trackingPrefix = uri.getQueryParameter("registration_country");
        AdjustUtils.sendEvent(trackingPrefix, AdjustUtils.Event.DASHBOARD_CAR_NEW_SUCCESS);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only CarPhotos and uploads in SUCCEED state are saved; requests still uploading or
        // failed are left out. On restore, bindPhotos appends whatever the upload manager returns
        // for this car.
        outState.putParcelableArrayList(EXTRA_PHOTOS, filterNotSucceedUploads(mPhotos));
        outState.putParcelableArrayList(EXTRA_DELETED_PHOTOS, mDeletedPhotos);
        if (mPhotoFile != null) {
            outState.putString(EXTRA_PHOTO_FILE, mPhotoFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_photos_edit, container, false);
        ButterKnife.bind(this, view);

        // The add button stays hidden until bindPhotos shows it after a load or a restore.
        mAddPhotoView.hide();

        LinearLayoutManager llm = new LinearLayoutManager(requireActivity());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Item spacing is derived from the image size dimension; see SpacesItemDecoration.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_size)));
        mRecyclerView.setAdapter(mAdapter);
        // Registering lets long presses, routed through openContextMenu, build the menu in
        // onCreateContextMenu.
        registerForContextMenu(mRecyclerView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A restored list is bound with startCopy false, so the onboarding screen is not
        // relaunched on recreation even if the list is empty.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PHOTOS)) {
            bindPhotos(savedInstanceState.<CarPhotos>getParcelableArrayList(EXTRA_PHOTOS), false);
        } else {
            loadCarPhotos();
        }
    }

    private void loadCarPhotos() {
        // Progress replaces the list and the error view while loading. Either bindPhotos or
        // bindLoadingFailure sets them back.
        mAddPhotoView.hide();

        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);

        // The repository's read is a suspending call: it runs on the subscribing thread.
        mCompositeSubscription.add(Observable.fromCallable(() -> BuildersKt.<List<CarPhotos>>runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> mCarPhotosRepository.getCarPhotos(mCarId, (Continuation) continuation)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CarPhotos>>() {
                    @Override
                    public void onCompleted() {
                        // no op
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure shows the error view, whose action button retries the load.
                        bindLoadingFailure(e);
                    }

                    @Override
                    public void onNext(List<CarPhotos> carPhotos) {
                        // Server photos are sorted by their natural order before binding. With
                        // startCopy true, onboarding opens when the car has neither photos nor
                        // pending uploads.
                        Collections.sort(carPhotos);
                        bindPhotos(carPhotos, true);
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Crashlytics.log(Log.DEBUG, TAG, String.format("onActivityResult %d %d %s", requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
        // From the viewer, any non-cancel result code is a menu action id. From the picker, only
        // RESULT_OK adds a photo. The onboarding result opens the picker whatever its result code.
        if (CAR_PHOTO_VIEW_ACTIVITY == requestCode && resultCode != Activity.RESULT_CANCELED) {
            onPhotoMenuItemClick(resultCode, data);
        } else if (COPY_PHOTO == requestCode && resultCode == Activity.RESULT_OK) {
            onNewPhoto(data);
        } else if (CAPTURE_PHOTO == requestCode) {
            openImageIntent();
        }
    }

    protected void onNewPhoto(Intent data) {
        // openImageIntent sets mPhotoFile before the picker starts, and it is also restored from
        // saved state, so null here means there is no target file.
        if (mPhotoFile == null) {
            onError(new IllegalStateException("PhotoFile is null"));
            return;
        }

        try {
            // Called with the same grant flags that openImageIntent used when it shared the file
            // with the camera app.
            mSharedProviderHelper.closeSharedFile(mPhotoFile,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        final File localFile = new File(mPhotoFile.getAbsolutePath());
        // Clearing the field makes the next openImageIntent create a fresh temp file, so a later
        // pick never overwrites this one.
        mPhotoFile = null;

        // It's not a taken photo from camera, copy it to local file
        if (data != null && data.getData() != null) {
            // A result with a data URI came from the gallery and is copied into the temp file.
            // Without a URI, the file is taken as holding the camera output written through
            // EXTRA_OUTPUT. A failed copy logs and returns, so no photo is added.
            try {
                copyPickedFile(getActivity(), data.getData(), localFile);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return;
            }
        }

        addNewPhoto(localFile);
    }

    protected void onPhotoMenuItemClick(int menuItemId, Intent data) {
        // The result code doubles as the action: 1 sets the photo as main and 2 deletes it. A
        // missing position defaults to Integer.MIN_VALUE, which both actions reject through their
        // bounds check.
        int position = data.getIntExtra("com.syvafen.android.activity.car.CarPhotoViewActivity.EXTRA_IMAGE_POSITION",
                Integer.MIN_VALUE);
        switch (menuItemId) {
            case 1:
                setPhotoAsMain(position);
                break;

            case 2:
                deletePhoto(position);
                break;
            default:
                break;
        }
    }

    private void copyPickedFile(final Context context, final Uri photo, final File target) throws Exception {
        Log.d(TAG, String.format("copyPickedFile %s \uffeb %s", photo.toString(), target));

        InputStream photoIn = null;
        FileOutputStream targetOut = null;

        try {
            // openInputStream can return null or throw FileNotFoundException for a URI it cannot
            // open.
            photoIn = context.getContentResolver().openInputStream(photo);
            // A null stream or FileNotFoundException is logged and thrown, so onNewPhoto drops
            // the photo.
            if (photoIn == null) {
                Log.w(TAG, "No file found for " + photo);
                throw new FileNotFoundException("No file found for " + photo);
            }

            targetOut = new FileOutputStream(target);
            IOUtils.copy(photoIn, targetOut);

            Log.d(TAG, String.format("File copied : %s", Formatter.formatFileSize(context, target.length())));
        } catch (FileNotFoundException e) {
            Log.w(TAG, "No file found for " + photo);
            throw e;
        } finally {
            // closeQuietly accepts null streams and swallows close errors, so closing never
            // replaces the exception thrown by the copy.
            IOUtils.closeQuietly(photoIn);
            IOUtils.closeQuietly(targetOut);
        }
    }

    private void addNewPhoto(File localFile) {
        final UploadRequest request = new UploadRequest()
                .setCategory(UploadRequest.Category.CAR_PHOTO)
                .setGroupId(mCarId)
                .setLocalPath(localFile.getAbsolutePath());

        // Adding into an empty list gives the car its first, and so main, photo, which sets the
        // activity result to RESULT_OK.
        if (mPhotos.isEmpty()) {
            getActivity().setResult(Activity.RESULT_OK);
        }

        mPhotos.add(request);
        mAdapter.notifyDataSetChanged();

        // The scroll is posted so it runs after the change has been laid out; e.g. with 3 items
        // the list scrolls to index 2.
        mRecyclerView.post(() -> mRecyclerView.smoothScrollToPosition(mPhotos.size() - 1));

        final Intent uploadIntent = PictureUploadRequestService.create(getActivity(), request);
        // The upload runs in the service. The list item changes only when a later broadcast
        // carries a request equal to this one.
        getActivity().startService(uploadIntent);
    }

    private void onCarPhotosPosted(UploadRequest originalRequest, CarPhotos carPhotos) {
        // The lookup relies on UploadRequest equality, because the broadcast carries a parcelled
        // copy and not the list instance. If nothing matches, the list is logged and left
        // unchanged.
        final int positionOf = mPhotos.indexOf(originalRequest);
        if (positionOf < 0) {
            Log.e(TAG, "UploadRequest not found in list :");
            for (PhotoPresentable item : mPhotos) {
                Log.e(TAG, "\t" + item);
            }
            return;
        }

        // The posted CarPhotos keeps its server data, but both thumbnail URLs point at the
        // request's URI. It then takes the request's exact position in the list.
        CarPhotos toRemove = carPhotos.toBuilder()
                .thumbUrl(originalRequest.getUri().toString())
                .thumbLargeUrl(originalRequest.getUri().toString())
                .build();
        mPhotos.remove(positionOf);
        mPhotos.add(positionOf, toRemove);
        mAdapter.notifyDataSetChanged();
    }

    private void onUploadRequestChanged(final UploadRequest request) {
        // Unknown requests are logged and skipped. Otherwise the old entry is removed first:
        // SUCCEED falls through to UPLOADING, so both put the broadcast copy back at the same
        // index with its new state, while FAILED and other states leave it out.
        final int positionOf = mPhotos.indexOf(request);
        if (positionOf < 0) {
            Log.e(TAG, "UploadRequest not found in list :");
            for (PhotoPresentable item : mPhotos) {
                Log.e(TAG, "\t" + item);
            }
            return;
        }

        mPhotos.remove(positionOf);

        switch (request.getState()) {
            case SUCCEED:
                onUploadSucceed(request);
                // don't break here

            case UPLOADING:
                mPhotos.add(positionOf, request);
                break;

            case FAILED:
                onUploadFailed(request);
                break;

            default:
                break;
        }

        mAdapter.notifyDataSetChanged();
    }

    private void onUploadSucceed(final UploadRequest request) {
        // no op
    }

    private void onUploadFailed(final UploadRequest request) {
        // The failed request is also removed from the upload manager, which bindPhotos reads
        // pending uploads from.
        mFileUploadManager.remove(request);

        // The snackbar needs an attached view, and broadcasts can arrive while the fragment has
        // none.
        if (isAdded() && getView() != null) {
            Snackbar.make(getView(), R.string.error_general, Snackbar.LENGTH_LONG).show();
        }
    }

    private void onError(final Throwable throwable) {
        if (isAdded() && getView() != null && getActivity() != null) {
            // ErrorMessageUtils turns the throwable into text. Nothing is shown when the fragment
            // is detached or has no view or activity.
            final String errorMessage = ErrorMessageUtils.getErrorMessage(getActivity(), throwable);
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
        }
    }

    private void bindLoadingFailure(final Throwable e) {
        mErrorView.setError(e);
        mErrorView.setVisibility(View.VISIBLE);
        // The retry action reruns loadCarPhotos, which resets the progress and view visibility
        // itself.
        mErrorView.setOnActionClickListener(this::loadCarPhotos);

        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mAddPhotoView.hide();
    }

    private void bindPhotos(final List<? extends PhotoPresentable> photos, boolean startCopy) {
        mAddPhotoView.show();

        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        // Pending uploads for this car are always appended after the given photos, so they appear
        // at the end of the list.
        final List<UploadRequest> incomplete = mFileUploadManager.get(UploadRequest.Category.CAR_PHOTO, mCarId);

        mPhotos.clear();
        mPhotos.addAll(photos);
        mPhotos.addAll(incomplete);

        mAdapter.notifyDataSetChanged();

        // Onboarding starts only for a fresh load that found neither photos nor pending uploads.
        // Its result then opens the picker in onActivityResult.
        if (startCopy && mPhotos.isEmpty()) {
            startActivityForResult(new Intent(getActivity(), CarPhotosOnboardingActivity.class), CAPTURE_PHOTO);
        }
    }

    @OnClick(R.id.add_photo)
    public void onAddPhotoClick() {
        tryOpenImageIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The picker opens whether or not permission was granted. openImageIntent checks again and
        // leaves out the camera option if permission is still missing.
        if (requestCode == CAMERA_PERMISSION) {
            openImageIntent();
        }
    }

    private void tryOpenImageIntent() {
        // Before Android M there are no runtime permissions, so the picker opens directly. From M
        // on, the camera permission is requested first if it is not yet held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.checkCameraPermission(getActivity())) {
                openImageIntent();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            }
        } else {
            openImageIntent();
        }
    }

    private void openImageIntent() {
        // An existing file, e.g. one restored after recreation, is reused. Otherwise a new
        // car_*.jpg temp file is created in the cache directory.
        if (mPhotoFile == null) {
            try {
                mPhotoFile = File.createTempFile("car_", ".jpg", getActivity().getCacheDir());
            } catch (final IOException e) {
                onError(e);
                return;
            }
        }

        Crashlytics.log(Log.DEBUG, TAG, "openImageIntent " + mPhotoFile);

        Intent cameraIntent = null;
        // The camera option is offered only with camera permission. The shared file from
        // SharedProviderHelper is passed as EXTRA_OUTPUT so the camera writes into mPhotoFile.
        if (PermissionUtils.checkCameraPermission(getActivity())) {
            // Camera.
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                final Parcelable fileUri = mSharedProviderHelper.createSharedFile(mPhotoFile, cameraIntent,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            } catch (IOException e) {
                onError(e);
                return;
            }
        }

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // The gallery intent asks for openable, local image content, which copyPickedFile then
        // reads through the content resolver.
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // Chooser of filesystem OR camera apps.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_picture));
        // The camera intent is added as an extra initial choice beside the gallery apps, and both
        // routes return under COPY_PHOTO.
        if (cameraIntent != null) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
        }

        startActivityForResult(chooserIntent, COPY_PHOTO);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.car_photo_menu, menu);
        final ContextMenuRecyclerView.RecyclerContextMenuInfo info = (ContextMenuRecyclerView.RecyclerContextMenuInfo) menuInfo;
        // Set-as-main is disabled on the first row, which is already the main photo.
        menu.findItem(R.id.action_set_main_photo).setEnabled(info.position != 0);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // info.position comes from the long-pressed row. The super call's result is returned after
        // the chosen action runs.
        final ContextMenuRecyclerView.RecyclerContextMenuInfo info = (ContextMenuRecyclerView.RecyclerContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {

            case R.id.action_set_main_photo:
                setPhotoAsMain(info.position);
                break;

            case R.id.action_delete_photo:
                deletePhoto(info.position);
                break;
        }

        return super.onContextItemSelected(item);
    }

    private void deletePhoto(final int position) {
        // Positions outside 0..size-1 are ignored; e.g. a size of 3 accepts only 0, 1 and 2.
        if (position < 0 || position > mPhotos.size() - 1) return;

        if (position == 0) {
            // The main photo changes, so report a result
            getActivity().setResult(Activity.RESULT_OK);
        }

        PhotoPresentable removed = mPhotos.remove(position);
        // Only server photos are queued for deletion with an undo option. A removed UploadRequest
        // simply leaves the list.
        if (removed instanceof CarPhotos) {
            deletePhoto(position, ((CarPhotos) removed));
        }

        mAdapter.notifyDataSetChanged();
    }

    private void deletePhoto(final int position, final CarPhotos removed) {
        // The photo is queued even without a view, so the deletion still goes out when the batch
        // is sent in onDestroy or onNewIntent.
        mDeletedPhotos.add(removed);

        final View view = getView();
        if (view == null) return;

        // The message shows a 1-based number, e.g. position 0 shows 1. Undo passes the same
        // CarPhotos instance back to restorePhoto.
        Snackbar.make(view, getString(R.string.photo_deleted, position + 1), Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.accent))
                .setAction(R.string.undo, v -> restorePhoto(removed))
                .show();
    }

    private void restorePhoto(final CarPhotos photo) {
        // The photo leaves the pending batch, and the whole list is re-sorted with
        // PhotoPresentableComparator rather than keeping the photo at the end.
        mDeletedPhotos.remove(photo);
        mPhotos.add(photo);
        Collections.sort(mPhotos, mComparator);
        mAdapter.notifyDataSetChanged();
    }

    private void setPhotoAsMain(int position) {
        if (position < 0 || position > mPhotos.size() - 1) return;

        // The result is set even when position is already 0, where the move leaves the list
        // unchanged.
        getActivity().setResult(Activity.RESULT_OK);

        // Remove-then-insert moves the item to the front and shifts the rest along, e.g. [A, B, C]
        // with position 2 becomes [C, A, B].
        mPhotos.add(0, mPhotos.remove(position));
        mAdapter.notifyDataSetChanged();

        mRecyclerView.post(() -> mRecyclerView.smoothScrollToPosition(0));

        // Only CarPhotos go into the server order call, in display order; pending uploads are left
        // out. Errors show a snackbar through onError, and a success only logs its HTTP code.
        final ArrayList<CarPhotos> filteredList = filterCarPhotos(mPhotos);
        mCarPhotosRepository.orderCarPhotos(mCarId, filteredList)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        // no op
                    }

                    @Override
                    public void onError(Throwable e) {
                        CarPhotoEditFragment.this.onError(e);
                    }

                    @Override
                    public void onNext(Response response) {
                        Log.i(TAG, String.format("orderCarPhotos HTTP/%d", response.code()));
                    }
                });
    }

    private ArrayList<CarPhotos> filterCarPhotos(final List<PhotoPresentable> list) {
        // Preserves list order, so the result matches the display order.
        final ArrayList<CarPhotos> filtered = new ArrayList<>(list.size());
        for (final PhotoPresentable item : list) {
            if (item instanceof CarPhotos) {
                filtered.add((CarPhotos) item);
            }
        }

        return filtered;
    }

    private ArrayList<PhotoPresentable> filterNotSucceedUploads(final List<PhotoPresentable> list) {
        // Non-upload items always pass, and UploadRequest items pass only in SUCCEED state; e.g.
        // [photo, uploading, succeeded] gives [photo, succeeded].
        final ArrayList<PhotoPresentable> filtered = new ArrayList<>(list.size());
        for (final PhotoPresentable item : list) {
            if (item instanceof UploadRequest) {
                final UploadRequest request = (UploadRequest) item;
                if (UploadRequest.State.SUCCEED.equals(request.getState())) {
                    filtered.add(item);
                }
            } else {
                filtered.add(item);
            }
        }

        return filtered;
    }

    /**
     * Spaces items evenly by giving each one a half-space offset on every side and giving the
     * RecyclerView a matching padding.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int mHalfSpace;

        public SpacesItemDecoration(int space) {
            // Integer division, e.g. a space of 101 px gives 50.
            mHalfSpace = space / 2;
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
            // The padding is set on the first offset query where it differs and then left alone.
            // clipToPadding false lets items scroll through the padded area.
            if (parent.getPaddingLeft() != mHalfSpace) {
                parent.setPadding(mHalfSpace, mHalfSpace, mHalfSpace, mHalfSpace);
                parent.setClipToPadding(false);
            }

            // With a half space of 50, two neighbours end up 50 + 50 = 100 px apart, and an edge
            // gets 50 of padding plus 50 of offset, also 100.
            outRect.top = mHalfSpace;
            outRect.bottom = mHalfSpace;
            outRect.left = mHalfSpace;
            outRect.right = mHalfSpace;
        }
    }
}
