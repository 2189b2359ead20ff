/*
 * Screen listing the photos collected during check-in: the licence front and back, one row per
 * additional driver, and the exterior inspection photos. Each row opens PhotosViewActivity with
 * the matching files. The send button runs AgreementPhotosSender's share stream on the IO
 * scheduler and shows a progress view while it runs. The last shared file is remembered across
 * recreation so its read permission can be revoked in onDestroy. bind uses views found in
 * onCreateView, so it must run after the view exists, and the click handlers use the agreement
 * that bind stores.
 */
package com.syvafen.android.presentation.agreement.checkin.photos;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.LicenseCheckinRequirement;
import com.syvafen.android.helper.AgreementPhotosSender;
import com.syvafen.android.presentation.agreement.AgreementFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.raltatia.timber.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PhotosCheckinFragment extends AgreementFragment {

    /**
     * Saved-state key for the absolute path of the last shared file.
     */
    private static final String SHARED_FILE = "PhotosCheckinFragment.SHARED_FILE";

    protected View mDriverLicenseTitleView;
    protected View mSeePhotosView;
    protected View mSeeExteriorInspectionPhotos;
    protected View mSeeExteriorInspectionPhotosTitle;
    protected View mProgressView;
    protected Button mSendButton;

    /**
     * The last file emitted by the share stream. Its path is saved in state so that onDestroy can
     * still revoke access after the fragment is recreated.
     */
    private File mSharedFile;
    /**
     * Set only in bind, and dereferenced by every click handler, so bind must run before any of
     * them.
     */
    private Agreement mAgreement;

    /**
     * Holds the send subscriptions so onDetach can cancel them together.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Serves the rows that bind inflates for additional drivers; each row's tag holds its
     * requirement. Views without such a tag are ignored. Files are passed front first, then back.
     */
    private final View.OnClickListener mOnAdditionalDriverClickListener = v -> {

        if (v.getTag() instanceof AdditionalDriverCheckinRequirement) {
            AdditionalDriverCheckinRequirement additionalDriverCheckinRequirement = (AdditionalDriverCheckinRequirement) v.getTag();
            File[] files = new File[2];
            files[0] = additionalDriverCheckinRequirement.frontPictureFile;
            files[1] = additionalDriverCheckinRequirement.backPictureFile;

            startActivity(PhotosViewActivity.create(getActivity(), files));
        }

    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String sharedFilePath = savedInstanceState.getString(SHARED_FILE);
            // The path exists only if a file was shared before the state was saved.
            if (sharedFilePath != null) {
                mSharedFile = new File(sharedFilePath);
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/closed/photos", getAgreement().rentalId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_checkin_photos, container, false);

        mDriverLicenseTitleView = view.findViewById(R.id.checkout_driver_license);

        mSeePhotosView = view.findViewById(R.id.checkout_see_photos);

        mSendButton = (Button) view.findViewById(R.id.check_send_rental_agreement);

        mProgressView = view.findViewById(android.R.id.progress);

        mSeeExteriorInspectionPhotos = view.findViewById(R.id.checkout_see_exterior_inspection_photos);
        mSeeExteriorInspectionPhotosTitle = view.findViewById(R.id.checkout_see_exterior_inspection_photos_title);

        mSeePhotosView.setOnClickListener(v -> onSeePhotoClick());

        mSeeExteriorInspectionPhotos.setOnClickListener(v -> onSeeExteriorInspectionPhotoClick());

        mSendButton.setOnClickListener(v -> onSendPhotosClick());

        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mSharedFile != null) {
            outState.putString(SHARED_FILE, mSharedFile.getAbsolutePath());
        }
    }

    @Override
    public void onDetach() {
        // Cancels any send still running, so its callbacks stop once the fragment leaves the
        // activity.
        mSubscriptions.unsubscribe();

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // onDestroy runs before onDetach, so getActivity() still returns the host for the revoke
        // call.
        if (mSharedFile != null) {
            AgreementPhotosSender.legacyRevokeFileReadPermission(getActivity(), mSharedFile);
        }

        super.onDestroy();
    }

    public void onSeePhotoClick() {

        // The licence requirement is assumed non-null. bind hides this row when it is null, so the
        // click can only happen when it is present.
        LicenseCheckinRequirement licenseCheckinRequirement = mAgreement.agreementCheckin.checkinRequirements.licenseCheckinRequirement;
        File[] files = new File[2];
        files[0] = licenseCheckinRequirement.frontPictureFile;
        files[1] = licenseCheckinRequirement.backPictureFile;

        startActivity(PhotosViewActivity.create(getActivity(), files));
    }

    public void onSeeExteriorInspectionPhotoClick() {
        // Only the list is null-checked; exteriorInspectionCheckinRequirement itself must exist.
        // An empty list produces a zero-length array and still opens the viewer.
        ArrayList<File> photoFiles = mAgreement.agreementCheckin.checkinRequirements.exteriorInspectionCheckinRequirement.photoFiles;
        if (photoFiles == null) {
            return;
        }

        File[] files = photoFiles.toArray(new File[photoFiles.size()]);
        startActivity(PhotosViewActivity.create(getActivity(), files));
    }

    public void onSendPhotosClick() {
        Timber.d("onSendPhotosClick");

        // Preparation runs on the IO scheduler and results arrive on the main thread. Progress
        // shows when the subscriber requests items and hides on completion or error. doOnNext
        // stores each emitted file before the subscriber from AgreementPhotosSender receives it,
        // so mSharedFile always names the most recent share.
        mSubscriptions.add(AgreementPhotosSender.prepareAndSharePhotos(getActivity(), mAgreement)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnRequest(request -> setProgressVisible(true))
                .doOnCompleted(() -> setProgressVisible(false))
                .doOnError(throwable -> setProgressVisible(false))
                .doOnNext(file -> mSharedFile = file)
                .subscribe(AgreementPhotosSender.subscriber(getActivity(), mAgreement)));

        // Logged on each click, before and regardless of the send's outcome.
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/closed/send_photos", getAgreement().rentalId);
    }

    /**
     * Posts to the main looper so the toggle runs on the UI thread whichever thread calls it. The
     * progress view and the send button are shown one at a time: true shows progress and hides the
     * button, and false does the reverse.
     */
    private void setProgressVisible(boolean visible) {
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    mSendButton.setVisibility(visible ? View.GONE : View.VISIBLE);
                });
    }

    @Override
    public void bind(Agreement agreement) {
        mAgreement = agreement;
        List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirements = agreement.agreementCheckin.checkinRequirements.additionalDriverCheckinRequirements;

        // Driver rows go directly after mSeePhotosView in its parent, and currentIndex advances so
        // they keep list order. For example, if mSeePhotosView is at index 2, drivers go to 3, 4
        // and so on.
        ViewGroup parentView = (ViewGroup) mSeePhotosView.getParent();
        int currentIndex = parentView.indexOfChild(mSeePhotosView) + 1;

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // A null driver list is treated as empty, so no rows are added.
        int max = additionalDriverCheckinRequirements == null ? 0 : additionalDriverCheckinRequirements.size();

        for (int i = 0; i < max; i++) {
            AdditionalDriverCheckinRequirement additionalDriverCheckinRequirement = additionalDriverCheckinRequirements.get(i);
            TextView additionalDriverView = (TextView) layoutInflater.inflate(R.layout.view_photos_review, parentView, false);
            // The title number is one-based: the driver at i = 0 is shown as 1.
            additionalDriverView.setText(getString(R.string.checkin_additional_drivers_check_additional_driver_cell_title, i + 1));
            additionalDriverView.setTag(additionalDriverCheckinRequirement);
            additionalDriverView.setOnClickListener(mOnAdditionalDriverClickListener);
            parentView.addView(additionalDriverView, currentIndex++);
        }

        LicenseCheckinRequirement licenseCheckinRequirement = mAgreement.agreementCheckin.checkinRequirements.licenseCheckinRequirement;
        // The licence row shows only when the requirement exists, and the section title shows when
        // there is a licence or at least one driver.
        mSeePhotosView.setVisibility(licenseCheckinRequirement == null ? View.GONE : View.VISIBLE);
        boolean visibleSection = max > 0 || licenseCheckinRequirement != null;
        mDriverLicenseTitleView.setVisibility(visibleSection ? View.VISIBLE : View.GONE);

        ArrayList<File> photoFiles = mAgreement.agreementCheckin.checkinRequirements.exteriorInspectionCheckinRequirement.photoFiles;
        // This only hides the views; when photos exist, they keep the visibility set by the
        // layout.
        if (photoFiles == null || photoFiles.isEmpty()) {
            mSeeExteriorInspectionPhotos.setVisibility(View.GONE);
            mSeeExteriorInspectionPhotosTitle.setVisibility(View.GONE);
        }
    }
}
