/*
 * Shows a user's avatar as a circle-cropped image and implements the upload hooks of
 * AbstractPhotoUploaderView for it. setUser binds the avatar in one of three ways: a pending
 * upload from FileUploadManager, the user's avatar thumbnail, or an editable empty state when a
 * callback is present; onResume repeats the pending-upload check. When an upload succeeds, it
 * links the remote URL to the logged-in profile through ProfileRepository and fetches the user
 * again. It then sends a local photo-posted broadcast, which this view handles by binding the new
 * thumbnail. The path of mPhotoFile is written to and read back from SavedState.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.Avatar;
import com.syvafen.android.data.model.UploadRequest;
import com.syvafen.android.data.model.User;
import com.syvafen.android.data.repository.ProfileRepository;
import com.syvafen.android.manager.FileUploadManager;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.car.view.AbstractPhotoUploaderView;
import com.syvafen.android.utils.PhotoUtils;
import com.raltatia.cobalt.presentation.view.CircleTransform;
import com.raltatia.cobalt.presentation.view.ext.ImageViewExtKt;
import com.raltatia.timber.Timber;

import java.io.File;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileAvatarView extends AbstractPhotoUploaderView {

    private final FileUploadManager mFileUploadManager;

    /**
     * A grayscale filter used for the uploading and failed looks, and cleared on success and
     * whenever an avatar is bound.
     */
    private final ColorMatrixColorFilter mBlackWhiteFilter;

    /**
     * The placeholder drawable resource, which defaults to placeholder_user when the attribute is
     * absent.
     */
    private final Integer mPlaceHolderAvatar;

    /**
     * When null, bindUser removes the click listener and shows the placeholder; onResume does
     * nothing.
     */
    private User mUser;

    private File mPhotoFile;

    protected View mProgressBar;

    protected ImageView mPictureImageView;

    protected View mEditableEmptyState;

    public ProfileAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not passed to the superclass and is used only for the attribute lookup
        // below.
        super(context, attrs);

        inflate(context, R.layout.view_photo_uploader, this);

        mProgressBar = findViewById(android.R.id.progress);
        mPictureImageView = (ImageView) findViewById(android.R.id.icon);
        mEditableEmptyState = findViewById(R.id.profile_avatar_editable_empty);
        mFileUploadManager = new FileUploadManager();

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all color, which gives the grayscale look.
        matrix.setSaturation(0);
        mBlackWhiteFilter = new ColorMatrixColorFilter(matrix);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProfileAvatarView, defStyleAttr, 0);
        mPlaceHolderAvatar = a.getResourceId(R.styleable.ProfileAvatarView_placeholderAvatar, R.drawable.placeholder_user);
        a.recycle();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // SavedState is created only when a file exists; otherwise the superclass state is
        // returned as is.
        if (mPhotoFile == null) {
            return super.onSaveInstanceState();
        } else {
            Parcelable superState = super.onSaveInstanceState();
            final SavedState ss = new SavedState(superState);
            ss.photoFilePath = mPhotoFile.getAbsolutePath();
            return ss;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Handles plain superclass state as well, which is what is saved when no file was set.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            // An empty path leaves mPhotoFile unchanged.
            if (!TextUtils.isEmpty(ss.photoFilePath)) {
                mPhotoFile = new File(ss.photoFilePath);
            }
        }
    }

    @Override
    protected String getBroadcastReceiverAction() {
        // Must match the photo-posted case in onReceiveBroadcastReceiver and the action that
        // onActionUploadSucceed broadcasts.
        return "ProfileAvatarView.ACTION_PHOTO_POSTED";
    }

    @Override
    protected String getFileNamePrefix() {
        return "profile_";
    }

    @Override
    protected void onFailed() {
        Timber.d("setFailed");

        // The failed look is grayscale at 0.2 alpha, with a warning icon bound over the picture.
        mPictureImageView.setAlpha(0.2f);
        mPictureImageView.setColorFilter(mBlackWhiteFilter);
        mProgressBar.setVisibility(GONE);
        ImageViewExtKt.bindCobaltIcon(mPictureImageView, R.drawable.ic_cobalt_warning_circle_filled, R.color.icon_subdued);
    }

    @Override
    protected void onSucceed() {
        Timber.d("setSucceed");

        mPictureImageView.setAlpha(1f);
        mPictureImageView.setColorFilter(null);
        mProgressBar.setVisibility(GONE);
        mEditableEmptyState.setVisibility(GONE);
    }

    @Override
    protected void onUploading() {
        Timber.d("setUploading");

        // The uploading look is grayscale at 0.5 alpha, with the progress view shown.
        mPictureImageView.setAlpha(0.5f);
        mPictureImageView.setColorFilter(mBlackWhiteFilter);
        mProgressBar.setVisibility(VISIBLE);
        mEditableEmptyState.setVisibility(GONE);
    }

    @Override
    protected UploadRequest buildUploadRequest(File newFile) {
        // The group id is the user id, which the failure handler and the success handler compare
        // against; mUser must be set before an upload is built.
        return new UploadRequest()
                .setCategory(UploadRequest.Category.USER_AVATAR)
                .setGroupId(mUser.getId())
                .setLocalPath(newFile.getAbsolutePath());
    }

    @Override
    protected void loadPhoto(Uri uri) {
        // Loads without a progress view, using the same placeholder and circle crop as the other
        // binds.
        PhotoUtils.loadPicture(mPictureImageView, null, uri, mPlaceHolderAvatar, new CircleTransform());
    }

    @Override
    protected void onReceiveBroadcastReceiver(String action, Bundle intentExtras) {
        switch (action) {
            case "PictureUploadWorker.ACTION_UPLOAD_FAILED":
                // Only react to failures of the current user's avatar upload.
                UploadRequest uploadRequest = intentExtras.getParcelable("PictureUploadWorker.EXTRA_UPLOAD_FILE");
                // Failures are ignored unless they belong to the user shown in this view.
                if (uploadRequest == null || mUser == null || mUser.getId() != uploadRequest.getGroupId()) {
                    return;
                }

                onUploadRequestChanged(uploadRequest);
                break;
            case "PictureUploadWorker.ACTION_UPLOAD_SUCCEED":
                onActionUploadSucceed(getContext(), intentExtras);
                break;
            case "ProfileAvatarView.ACTION_PHOTO_POSTED":
                // The URL is either the fetched user's thumbnail or the remote URL, as chosen in
                // onActionUploadSucceed.
                bindAvatar(intentExtras.getString("ProfileAvatarView.EXTRA_PHOTO_URL"));
                break;
        }
    }

    public void onResume() {
        if (mUser != null) {
            // Only the first pending upload is shown.
            List<UploadRequest> pendingUploadFiles = mFileUploadManager.get(UploadRequest.Category.USER_AVATAR, mUser.getId());
            if (!pendingUploadFiles.isEmpty()) {
                bindAvatar(pendingUploadFiles.get(0));
                // Called after binding, so the grayscale and progress look applies to the pending
                // image.
                onUploading();
            }
        }
    }

    public void setUser(User user) {
        Timber.d("setUser %s", user);

        mUser = user;
        bindUser();
    }

    private void onActionUploadSucceed(final Context context, final Bundle extras) {
        Timber.d("onReceive %s", extras);

        final UploadRequest uploadRequest = extras.getParcelable("PictureUploadWorker.EXTRA_UPLOAD_FILE");
        if (uploadRequest == null) {
            Timber.e("No UploadRequest found.");
            return;
        }

        // Uploads of any other category are ignored.
        if (!UploadRequest.Category.USER_AVATAR.equals(uploadRequest.getCategory())) {
            return;
        }

        final long userId = uploadRequest.getGroupId();
        final String remotePhotoURL = uploadRequest.getRemoteUrl();
        final SessionManager sm = SessionManager.getInstance();

        if (!sm.isLoggedIn()) {
            Timber.w("User is not logged anymore.");
            return;
        }

        final User user = sm.getUser();
        // The avatar is linked only if the uploader is still the logged-in user.
        if (user == null || user.getId() != userId) {
            Timber.w("User is not logged anymore.");
            return;
        }

        Timber.d("Linking photo %s with user %d", remotePhotoURL, userId);

        ProfileRepository repository = new ProfileRepository(context);

        // Sends the avatar update and fetches the user again on the io scheduler, then delivers
        // the user on the main thread; errors are only logged.
        repository.putProfileAvatar(remotePhotoURL)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(response -> {
                    Timber.d("putProfileAvatar HTTP/%d %s", response.code(), response.message());
                    return sm.fetchUser();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                    }

                    @Override
                    public void onNext(User user) {
                        Timber.d("getProfile %s", user);
                        // Falls back to the uploaded file's remote URL when the fetched user has
                        // no avatar.
                        String notificationPictureUrl = remotePhotoURL;
                        if (user.getAvatar() != null) {
                            notificationPictureUrl = user.getAvatar().thumbUrl;
                        }
                        sendBroadcast(context, "ProfileAvatarView.ACTION_PHOTO_POSTED", uploadRequest, notificationPictureUrl);
                    }
                });
    }

    private static void sendBroadcast(Context context, String action, UploadRequest uploadRequest, String photoURL) {
        Timber.d("sendBroadcast %s %s %s", action, uploadRequest, photoURL);

        final Intent intent = new Intent(action);
        intent.putExtra("ProfileAvatarView.EXTRA_UPLOAD_REQUEST", uploadRequest);
        intent.putExtra("ProfileAvatarView.EXTRA_PHOTO_URL", photoURL);

        // A local broadcast stays inside the app process and reaches this view through its
        // photo-posted case.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Opens the image picker through tryOpenImageIntent; it is attached only when a callback
     * exists.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            tryOpenImageIntent();
        }
    };

    private void bindUser() {
        if (mUser == null) {
            setOnClickListener(null);
            bindAvatar((Avatar) null);
        } else {
            // The view is editable only with a callback: it shows the empty state and accepts
            // clicks.
            if (getCallback() != null) {
                setEditableEmptyState();
                setOnClickListener(mOnClickListener);
            }
            // Same as onResume: a pending upload takes precedence over the stored avatar.
            List<UploadRequest> pendingUploadFiles = mFileUploadManager.get(UploadRequest.Category.USER_AVATAR, mUser.getId());
            if (pendingUploadFiles.isEmpty()) {
                bindAvatar(mUser.getAvatar());
            } else {
                bindAvatar(pendingUploadFiles.get(0));
                onUploading();
            }
        }
    }

    private void bindAvatar(@Nullable Avatar avatar) {
        bindAvatar(avatar == null ? null : avatar.thumbUrl);
    }

    private void bindAvatar(String url) {
        Timber.d("bindAvatar %s", url);

        // Clears any uploading or failed look before anything else, including the early return
        // below.
        mPictureImageView.setAlpha(1f);
        mPictureImageView.setColorFilter(null);

        // An editable view keeps its empty state when there is no URL, instead of showing the
        // placeholder.
        if (url == null && getCallback() != null) {
            // an editable view keeps its empty state instead of the placeholder
            return;
        }

        mEditableEmptyState.setVisibility(GONE);

        if (url == null) {
            mPictureImageView.setImageResource(mPlaceHolderAvatar);
        } else {
            // Passes the progress view so the loader can show it while the remote image loads.
            PhotoUtils.loadPicture(mPictureImageView, mProgressBar, Uri.parse(url), mPlaceHolderAvatar, new CircleTransform());
        }
    }

    private void bindAvatar(UploadRequest uploadRequest) {
        Timber.d("bindAvatar %s", uploadRequest);

        // Shows the local file of the pending upload.
        PhotoUtils.loadPicture(mPictureImageView, null, uploadRequest.getUri(), mPlaceHolderAvatar, new CircleTransform());
    }

    private void setEditableEmptyState() {
        // Resource id 0 clears the image, so only the empty-state view is visible.
        mPictureImageView.setImageResource(0);
        mEditableEmptyState.setVisibility(VISIBLE);
    }

    public static class SavedState extends BaseSavedState {

        String photoFilePath;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            // Must read fields in the same order that writeToParcel writes them.
            photoFilePath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(photoFilePath);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
