/*
 * Shows the check-in recap for an open rental and drives its four steps: the exterior walkaround
 * photo inspection, unlocking the car, the fuel level and the interior inspection. bindAgreement
 * passes the agreement's check-in steps to one bind method per step, which sets that row's
 * checked, enabled and clickable state. It then updates the progress title and the confirm button.
 * Unlock, fuel and interior inspection run in separate activities started for a result, and a
 * successful result is passed on as the new agreement. Confirming schedules the agreement task,
 * opens a completed screen and finishes the activity.
 */
package com.syvafen.android.presentation.open.agreement.checkin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.data.model.FilePhotoPresentable;
import com.syvafen.android.data.model.PhotoPresentable;
import com.syvafen.android.data.model.camera.WalkaroundStep;
import com.syvafen.android.data.model.car.Car;
import com.syvafen.android.data.model.common.PhotoUploadable;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckin;
import com.syvafen.android.data.model.open.agreement.OpenAgreementFuel;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.fragment.dialog.MaterialDialogFragment;
import com.syvafen.android.presentation.common.PhotosUploadView;
import com.syvafen.android.presentation.open.agreement.common.AbstractOpenAgreementActivity;
import com.syvafen.android.presentation.open.agreement.common.AbstractUploadOpenAgreementFragment;
import com.syvafen.android.presentation.open.agreement.common.CommonOpenAgreementActivity;
import com.syvafen.android.presentation.open.agreement.common.FuelLevelOpenAgreementActivity;
import com.syvafen.android.system.service.open.AbstractOpenAgreementPhotoUploadService;
import com.syvafen.android.system.service.open.CheckinOpenAgreementPhotoUploadService;
import com.syvafen.android.system.service.open.OpenAgreementServiceTask;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.ValidableUtils;
import com.syvafen.android.utils.PhotoUploadableUtils;
import com.syvafen.android.view.CheckedTextView;
import com.syvafen.android.view.ClickableViewHolder;
import com.syvafen.android.view.SmallCarHeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeOpenCheckinFragment extends AbstractUploadOpenAgreementFragment {

    private static final String TAG = LogUtil.makeLogTag(HomeOpenCheckinFragment.class);

    @BindView(R.id.scroll) protected ScrollView mScrollView;
    @BindView(R.id.car_header) protected SmallCarHeaderView mCarHeaderView;
    @BindView(R.id.bt_checkin_exterior_inspection) protected CheckedTextView mExteriorInspectionView;
    @BindView(R.id.bt_checkin_interior_inspection) protected CheckedTextView mInteriorInspectionView;
    @BindView(R.id.photos_upload_view) protected PhotosUploadView mExteriorInspectionPhotosUpload;
    @BindView(R.id.bt_checkin_gas_level) protected CheckedTextView mGasLevelView;
    @BindView(R.id.bt_checkin_unlock) protected CheckedTextView mUnlockView;
    /**
     * Its enabled state also records the previous bind: bindSteps compares against it to decide
     * whether to scroll to the bottom.
     */
    @BindView(R.id.bt_confirm) protected View mConfirmView;
    @BindView(R.id.tv_content_title) protected TextView mContentTitleView;

    /**
     * Tapping a photo opens its preview at that position; long clicks return false so they are not
     * consumed. bindUnlock detaches this listener once the car is unlocked.
     */
    private final ClickableViewHolder.OnClickListener mOnPreviewClickListener = new ClickableViewHolder.OnClickListener() {
        @Override public void onClick(final View view, final int position) {
            startExteriorInspectionPreview(position);
        }

        @Override public boolean onLongClick(final View view, final int position) {
            return false;
        }
    };

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("home_open_checkin.");
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_checkin_home, container, false);
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Photo Upload

        mExteriorInspectionPhotosUpload.setCallback(() -> {
            startPhotoUpload();
            AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/walkaround_inspection/pictures_upload/retry", getRentalId());
        });
    }

    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 3 comes back from the unlock confirmation dialog, 4 from the unlock
        // screen, 5 from the fuel screen and 6 from the interior inspection screen.
        switch (requestCode) {
            case 3:
                // Code 3 leads straight on to the unlock screen, whose result comes back under
                // code 4.
                startActivityForResult(CommonOpenAgreementActivity.createForFragment(requireActivity(),
                        UnlockOpenCheckinFragment.class, getRentalId(), R.style.Theme_Syvafen_OpenAgreement_Lock), 4);
                break;

            case 4:
            case 5:
            case 6:
                // Only a successful result carries an updated agreement; on cancel the currently
                // bound agreement stays as it is.
                if (resultCode == Activity.RESULT_OK) {
                    dispatchAgreementChanged(AbstractOpenAgreementActivity.getAgreement(data));
                }
                break;

            default:
                break;
        }
    }

    @OnClick(R.id.bt_checkin_exterior_inspection)
    public void onExteriorInspectionClick() {
        startExteriorInspection();
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/walkaround_inspection", getRentalId());
    }

    /**
     * Replaces the exterior inspection's photo checksums, files and URIs together and rebuilds the
     * immutable check-in and steps around them; the unlock, fuel and interior inspection steps are
     * copied unchanged.
     */
    @Override protected OpenAgreement assembleWalkaroundInspection(final OpenAgreement agreement, final ArrayList<File> photoFiles, final ArrayList<String> photoChecksums, final ArrayList<Uri> photoUris) {
        final OpenAgreementCheckin checkinState = agreement.checkin();
        final OpenAgreementCheckin.Steps steps = checkinState.steps();
        final OpenAgreementCheckin.ExteriorInspection exteriorInspection = steps.exteriorInspection().toBuilder()
                .photoChecksums(photoChecksums)
                .photoFiles(photoFiles)
                .photoUris(photoUris)
                .build();

        return agreement.toBuilder()
                .checkin(checkinState.toBuilder()
                        .steps(steps.toBuilder()
                                .exteriorInspection(exteriorInspection)
                                .build()
                        ).build()
                )
                .build();
    }

    @OnClick(R.id.bt_checkin_interior_inspection)
    public void onInteriorInspectionClick() {
        // The interior inspection screen reports back under code 6, handled in onActivityResult.
        startActivityForResult(CommonOpenAgreementActivity.createForFragment(requireContext(),
                InspectionOpenCheckinFragment.class, getRentalId(), R.style.Theme_Syvafen_OpenAgreement_Inspection, false), 6);
    }

    @OnClick(R.id.bt_checkin_unlock)
    public void onUnlockClick() {

        displayUnlockDialog();
    }

    /**
     * Unlocking goes through a confirmation dialog first; this fragment is the dialog's target
     * with code 3, and onActivityResult handles code 3 by opening the unlock screen.
     */
    private void displayUnlockDialog() {
        final MaterialDialogFragment dialogFragment = MaterialDialogFragment.create(
                R.string.open_agreement_checkin_unlockVehicle_title_long,
                getString(R.string.open_agreement_checkin_unlockVehicle_message),
                getString(R.string.about_to_unlock_dialog_confirm),
                null,
                null
        );
        dialogFragment.setTargetFragment(this, 3);
        dialogFragment.show(requireFragmentManager(), "UnlockDialogFragment");
    }

    @OnClick(R.id.bt_checkin_gas_level)
    public void onGasLevelClick() {
        // Fuel level is entered on its own activity; its result comes back under code 5.
        startActivityForResult(FuelLevelOpenAgreementActivity.createForFragment(requireContext(),
                FuelLevelOpenCheckinFragment.class, getRentalId()), 5);
    }

    @OnClick(R.id.bt_confirm)
    public void onConfirmClick() {
        // Queues the agreement task before leaving. An agreement whose golden rules section still
        // carries a rules section goes to the legacy completed screen, any other to the current
        // one. The activity is then finished, so going back does not return to this recap.
        OpenAgreementServiceTask.schedule(requireContext(),getRentalId());
        final Class completedFragmentClass = getAgreement().checkin()
                .goldenRulesSection().rulesSection() != null
                ? LegacyCompletedOpenCheckinFragment.class
                : CompletedOpenCheckinFragment.class;

        startActivity(CommonOpenAgreementActivity.createForFragment(requireContext(),
                completedFragmentClass, getRentalId(), R.style.Theme_Syvafen_OpenAgreement_Completed));
        requireActivity().finish();
    }

    @Override public void trackAnalyticsStepEvent(final long rentalId) {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/steps_recap", rentalId);
    }

    /**
     * Runs on each agreement update: the base binding comes first, then the car header and all
     * step rows are refreshed from the new agreement.
     */
    @Override public void bindAgreement(final OpenAgreement agreement) {
        super.bindAgreement(agreement);
        bindCar(agreement.rental().car());
        bindSteps(agreement.checkin().steps());
    }

    private void bindCar(final Car car) {
        mCarHeaderView.setCarTitle(car.getTitle());
        mCarHeaderView.setCarPhoto(car.getMainPhoto());
        mCarHeaderView.setCarPlateNumber(car.getPlateNumber());
    }

    /**
     * Order matters: invalidateSectionTitles reads the checked states that the four bind calls
     * have just set, so it must run after them.
     */
    private void bindSteps(final OpenAgreementCheckin.Steps steps) {
        bindExteriorInspection(steps.exteriorInspection());
        bindUnlock(steps);
        bindFuel(steps);
        bindInteriorInspection(steps);

        invalidateSectionTitles();

        // The scroll to the bottom fires only when the confirm button goes from disabled to
        // enabled, so later rebinds of an already valid agreement do not scroll again.
        if (steps.isValid()) {
            if (!mConfirmView.isEnabled()) {
                requestScrollToBottom();
                mConfirmView.setEnabled(true);
            }
        } else {
            mConfirmView.setEnabled(false);
        }
    }

    /**
     * A driver or owner comment marks the comment-based flow; the photo-based rows are bound only
     * when both comments are null.
     */
    private void bindExteriorInspection(final OpenAgreementCheckin.ExteriorInspection exteriorInspection) {
        if (exteriorInspection.driverComment() == null && exteriorInspection.ownerComment() == null) {
            bindModernExteriorInspection(exteriorInspection);
        } else {
            bindLegacyExteriorInspection(exteriorInspection);
        }
    }

    /**
     * A legacy row is checked once both comments validate, and from then on it is no longer
     * clickable; the subtitle summarizes the driver's damage count.
     */
    private void bindLegacyExteriorInspection(final OpenAgreementCheckin.ExteriorInspection exteriorInspection) {
        final boolean isValid = ValidableUtils.isValid(exteriorInspection.driverComment(), exteriorInspection.ownerComment());
        mExteriorInspectionView.setChecked(isValid);
        mExteriorInspectionView.setClickable(!isValid);
        mExteriorInspectionView.setSubtitle(getDriverDamageCountLabel(exteriorInspection.driverDamagesCount()));
    }

    /**
     * The row stays clickable until the photos are valid, so the walkaround can be redone. A valid
     * inspection shows as submitted; otherwise the subtitle shows the in-progress text during an
     * upload, or nothing.
     */
    private void bindModernExteriorInspection(final OpenAgreementCheckin.ExteriorInspection exteriorInspection) {
        mExteriorInspectionView.setClickable(!PhotoUploadableUtils.arePhotosValid(exteriorInspection));

        if (exteriorInspection.isValid()) {
            mExteriorInspectionView.setChecked(true);
            mExteriorInspectionView.setSubtitle(getString(R.string.button_submitted));
        } else {
            mExteriorInspectionView.setChecked(false);
            final String subTitle;
            // 1 is the uploading state of the photo upload service
            if (getServiceUploadState() == 1) {
                subTitle = getString(R.string.open_agreement_checkin_exterior_inspection_legacy_status_inprogress);
            } else {
                subTitle = null;
            }
            mExteriorInspectionView.setSubtitle(subTitle);
        }

        // Only photo files that exist and are non-empty are shown, and the strip is hidden when
        // none remain.
        final List<PhotoPresentable> photoPresentables = new ArrayList<>();

        final ArrayList<File> photoFiles = exteriorInspection.photoFiles();
        if (photoFiles != null) {
            photoPresentables.addAll(getPhotoPresentables(photoFiles));
        }

        mExteriorInspectionPhotosUpload.setPhotos(photoPresentables);
        mExteriorInspectionPhotosUpload.setVisibility(photoPresentables.isEmpty() ? View.GONE : View.VISIBLE);

        // Progress counts the non-null URIs against the list size. Example: 4 URIs with 1 null
        // gives count 3 of 4 and a false first argument; all 4 null gives count 0 and true. An
        // empty or null list leaves the progress untouched.
        final ArrayList<Uri> photoUris = exteriorInspection.photoUris();
        if (photoUris != null && !photoUris.isEmpty()) {
            int nullCount = Collections.frequency(photoUris, null);
            int size = photoUris.size();
            int count = size - nullCount;
            mExteriorInspectionPhotosUpload.setProgressState(count == 0, count, size);
        }
    }

    /**
     * Unlock is enabled only once the exterior inspection is valid, and it shows as checked and
     * stops being clickable once unlock is valid; after that, tapping a photo no longer opens its
     * preview.
     */
    private void bindUnlock(final OpenAgreementCheckin.Steps steps) {
        final boolean exteriorInspectionValid = steps.exteriorInspection().isValid();
        final boolean unlockValid = steps.unlock().isValid();
        mUnlockView.setEnabled(exteriorInspectionValid);
        mUnlockView.setClickable(!unlockValid);
        mUnlockView.setChecked(unlockValid);

        mExteriorInspectionPhotosUpload.setOnPreviewClickListener(unlockValid ? null : mOnPreviewClickListener);
    }

    /**
     * Fuel is enabled only after unlock. The subtitle shows the value when there is one, and the
     * row is not clickable when isAuto is TRUE; a null isAuto leaves it clickable.
     */
    private void bindFuel(final OpenAgreementCheckin.Steps steps) {
        final boolean unlockValid = steps.unlock().isValid();
        final OpenAgreementFuel fuel = steps.fuel();
        mGasLevelView.setEnabled(unlockValid);
        mGasLevelView.setChecked(fuel.isValid());
        mGasLevelView.setSubtitle(fuel.value() != null ? getString(R.string.open_agreement_checkin_fuel_subtitle_status, fuel.value()) : null);
        mGasLevelView.setClickable(!Boolean.TRUE.equals(fuel.isAuto()));
    }

    /**
     * Enabled only after unlock. A valid inspection shows the dirty text when isDirty is true and
     * the normal text otherwise, including when isDirty is null.
     */
    private void bindInteriorInspection(final OpenAgreementCheckin.Steps steps) {
        final boolean unlockValid = steps.unlock().isValid();
        final OpenAgreementCheckin.InteriorInspection interiorInspection = steps.interiorInspection();
        final boolean isValid = interiorInspection.isValid();
        mInteriorInspectionView.setEnabled(unlockValid);
        mInteriorInspectionView.setChecked(isValid);
        if (!interiorInspection.isValid()) {
            mInteriorInspectionView.setSubtitle(null);
        } else {
            final int subTitleRes = interiorInspection.isDirty() == Boolean.TRUE ?
                    R.string.open_agreement_checkin_interiorInspection_status_dirty :
                    R.string.open_agreement_checkin_interiorInspection_status_normal;
            mInteriorInspectionView.setSubtitle(getString(subTitleRes));
        }
    }

    /**
     * Posted so the scroll runs after the pending layout pass, once the scroll view's child height
     * includes the newly enabled content.
     */
    private void requestScrollToBottom() {
        mScrollView.post(() -> mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight()));
    }

    /**
     * Null gives no subtitle and 0 gives the no-damage text. Any other count both selects the
     * plural form and fills the format argument, e.g. 3 picks the form for 3 and prints 3.
     */
    private CharSequence getDriverDamageCountLabel(final Integer driverDamagesCount) {
        if (driverDamagesCount == null) {
            return null;
        }
        if (driverDamagesCount == 0) {
            return getString(R.string.open_agreement_checkin_exterior_inspection_legacy_status_nodamage);
        }
        return getResources().getQuantityString(R.plurals.open_agreement_checkin_exterior_inspection_legacy_status_damage, driverDamagesCount, driverDamagesCount);
    }

    /**
     * Counts the checked rows among the four sections; e.g. with exterior and unlock checked, the
     * title gets valid 2 and total 4.
     */
    private void invalidateSectionTitles() {
        final Object[] sectionStates = {
                mExteriorInspectionView.isChecked(),
                mUnlockView.isChecked(),
                mGasLevelView.isChecked(),
                mInteriorInspectionView.isChecked()
        };
        final int total = sectionStates.length;
        final int valid = ValidableUtils.getValidCount(sectionStates);
        mContentTitleView.setText(getString(R.string.open_agreement_checkin_sectionTitle, valid, total));
    }

    /**
     * Missing or zero-length files are skipped, so the result can be shorter than the input; a
     * null list gives an empty result.
     */
    private ArrayList<PhotoPresentable> getPhotoPresentables(final ArrayList<File> photoFiles) {
        if (photoFiles == null) {
            return new ArrayList<>();
        }
        final ArrayList<PhotoPresentable> photoPresentables = new ArrayList<>(photoFiles.size());

        for (File photoFile: photoFiles) {
            if (photoFile.exists() && photoFile.length() > 0) {
                photoPresentables.add(new FilePhotoPresentable(photoFile));
            }
        }
        return photoPresentables;
    }


    /**
     * Not supported on this screen: calling it throws IllegalStateException.
     */
    @Override protected File getSinglePhotoFile(final long rentalId) {
        throw new IllegalStateException("");
    }

    /**
     * Creates one check-in inspection picture file per walkaround step, each located through the
     * repository by rental id and step.
     */
    @Override protected ArrayList<File> getWalkaroundPhotoFiles(final long rentalId) {
        return WalkaroundStep.createFiles(step -> OpenRentalRepository.createCheckinInspectionPictureFile(getActivity(), rentalId, step), false);
    }

    /**
     * Each upload state hook calls the base class first, then puts the photo strip into the
     * matching state.
     */
    @Override protected void onPhotoIdle() {
        super.onPhotoIdle();
        mExteriorInspectionPhotosUpload.onPhotoIdle();
    }

    /**
     * While uploading, the exterior row subtitle shows the same in-progress text that
     * bindModernExteriorInspection uses for upload state 1.
     */
    @Override protected void onPhotoUploading() {
        super.onPhotoUploading();
        Crashlytics.log("home_open_checkout_photo_uploading.");
        mExteriorInspectionPhotosUpload.onPhotoUploading();
        mExteriorInspectionView.setSubtitle(getString(R.string.open_agreement_checkin_exterior_inspection_legacy_status_inprogress));
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/walkaround_inspection/pictures_upload", getRentalId());
    }

    /**
     * On error the in-progress subtitle is cleared and the strip shows its error state; the retry
     * callback set in onViewCreated restarts the upload from there.
     */
    @Override protected void onPhotoUploadError() {
        super.onPhotoUploadError();
        Crashlytics.log("home_open_checkout_photo_upload_error.");
        mExteriorInspectionPhotosUpload.onPhotoUploadError();
        mExteriorInspectionView.setSubtitle(null);
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/walkaround_inspection/pictures_upload/failed", getRentalId());
    }

    /**
     * Both this and getPhotoUploadServiceIntent name the check-in photo upload service.
     */
    @SuppressWarnings("unchecked") @Override protected Class<? extends AbstractOpenAgreementPhotoUploadService> getServiceClass() {
        return CheckinOpenAgreementPhotoUploadService.class;
    }

    @Override protected Intent getPhotoUploadServiceIntent() {
        return CheckinOpenAgreementPhotoUploadService.create(requireContext(), getRentalId());
    }

    /**
     * The exterior inspection is the photo holder used by the upload hooks and by
     * onTroubleshooted.
     */
    @Override protected PhotoUploadable getPhotoUploadable(final OpenAgreement agreement) {
        return agreement.checkin().steps().exteriorInspection();
    }

    /**
     * Only the exterior inspection URIs are replaced; files, checksums and the other steps are
     * carried over.
     */
    @Override protected OpenAgreement setPhotoUris(final OpenAgreement agreement, final ArrayList<Uri> photoUris) {
        final OpenAgreementCheckin checkin = agreement.checkin();
        final OpenAgreementCheckin.Steps steps = checkin.steps();
        final OpenAgreementCheckin.ExteriorInspection exteriorInspection = steps.exteriorInspection().toBuilder()
                .photoUris(photoUris)
                .build();
        return agreement.toBuilder()
                .checkin(checkin.toBuilder()
                        .steps(steps.toBuilder()
                                .exteriorInspection(exteriorInspection)
                                .build()
                        )
                        .build()
                )
                .build();
    }

    /**
     * False when there is no check-in or no exterior inspection yet; otherwise true once its
     * photos pass the PhotoUploadableUtils check.
     */
    @Override protected boolean isReadyForTroubleshoot(final OpenAgreement agreement) {
        final OpenAgreementCheckin checkin = agreement.checkin();
        if (checkin == null) {
            return false;
        }
        final OpenAgreementCheckin.ExteriorInspection exteriorInspection = checkin.steps().exteriorInspection();
        return exteriorInspection != null && PhotoUploadableUtils.arePhotosValid(exteriorInspection);
    }

    /**
     * Shows the URI error only when files and URIs match in number and at least one URI is null;
     * e.g. 4 files and 4 URIs with one null shows it, while 4 files and 3 URIs does not.
     */
    @Override protected void onTroubleshooted() {
        final PhotoUploadable photoUploadable = getPhotoUploadable(getAgreement());
        final ArrayList<File> photoFiles = photoUploadable.photoFiles();
        final ArrayList<Uri> photoUris = photoUploadable.photoUris();

        final boolean uriErrorVisible = photoFiles != null && photoUris != null && photoFiles.size() == photoUris.size() && photoUris.indexOf(null) > -1;

        mExteriorInspectionPhotosUpload.setErrorVisible(uriErrorVisible);
    }
}
