/*
 * Shows the checkout checklist for an open rental agreement: a car header plus fuel level,
 * mileage, damages and exterior inspection rows, each checked when its step is valid. Every
 * bindAgreement call rebinds the rows, refreshes the section title count and enables the confirm
 * button only while all checkout steps are valid. The fuel and damages rows open separate
 * activities, and the agreements they return go through dispatchAgreementChanged. Confirm shows a
 * checklist dialog that must be fully ticked before the lock screen opens. A valid lock result
 * opens the completed screen, and its return finishes the host activity. Exterior inspection
 * photos upload through CheckoutOpenAgreementPhotoUploadService via base-class hooks, which this
 * class fills in by rebuilding the agreement and reflecting upload state in the photo strip.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.data.model.FilePhotoPresentable;
import com.syvafen.android.data.model.PhotoPresentable;
import com.syvafen.android.data.model.camera.WalkaroundStep;
import com.syvafen.android.data.model.car.Car;
import com.syvafen.android.data.model.common.PhotoUploadable;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout.Damages;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout.ExteriorInspection;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout.Steps;
import com.syvafen.android.data.model.open.agreement.OpenAgreementFuel;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.presentation.common.PhotosUploadView;
import com.syvafen.android.presentation.open.agreement.common.AbstractOpenAgreementActivity;
import com.syvafen.android.presentation.open.agreement.common.AbstractUploadOpenAgreementFragment;
import com.syvafen.android.presentation.open.agreement.common.CommonOpenAgreementActivity;
import com.syvafen.android.presentation.open.agreement.common.FuelLevelOpenAgreementActivity;
import com.syvafen.android.system.service.open.AbstractOpenAgreementPhotoUploadService;
import com.syvafen.android.system.service.open.CheckoutOpenAgreementPhotoUploadService;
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

/**
 * Checkout summary screen; the base class supplies the agreement, rental id and photo upload
 * lifecycle that the overrides below plug into.
 */
public class HomeOpenCheckoutFragment extends AbstractUploadOpenAgreementFragment
{

    private static final String TAG = LogUtil.makeLogTag(HomeOpenCheckoutFragment.class);

    /**
     * Request codes let onActivityResult tell the four launched screens apart, so they must stay
     * distinct from each other and from any codes the base class uses.
     */
    private static final int REQUEST_GAS_LEVEL = 3;
    private static final int REQUEST_LOCK = 4;
    private static final int REQUEST_DAMAGES = 5;
    private static final int REQUEST_LOCK_COMPLETION = 6;

    @BindView(R.id.car_header_view)
    protected SmallCarHeaderView mCarHeaderView;
    @BindView(R.id.gas_level)
    protected CheckedTextView mGasLevelView;
    @BindView(R.id.mileage)
    protected CheckedTextView mMileageView;
    @BindView(R.id.damages)
    protected CheckedTextView mDamagesView;
    @BindView(R.id.exterior_inspection)
    protected CheckedTextView mExteriorInspectionView;
    @BindView(R.id.exterior_inspection_photos_upload)
    protected PhotosUploadView mExteriorInspectionPhotosUpload;
    @BindView(R.id.confirm)
    protected View mConfirmView;
    @BindView(R.id.content_title)
    protected TextView mContentTitleView;
    @BindView(R.id.content)
    protected View mContentView;
    @BindView(R.id.scroll_view)
    protected ScrollView mScrollView;

    /**
     * Tapping a thumbnail opens the exterior inspection preview at that position; long clicks
     * return false so they are not consumed.
     */
    private final ClickableViewHolder.OnClickListener mOnPreviewClickListener = new ClickableViewHolder.OnClickListener()
    {
        @Override
        public void onClick(View v, int position)
        {
            startExteriorInspectionPreview(position);
        }

        @Override
        public boolean onLongClick(View v, int position)
        {
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Crashlytics.log("home_open_checkout.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_open_checkout_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mExteriorInspectionPhotosUpload.setOnPreviewClickListener(mOnPreviewClickListener);
        // The retry callback restarts the whole photo upload and records the retry in analytics.
        mExteriorInspectionPhotosUpload.setCallback(() -> {
            startPhotoUpload();

            AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/walkaround_inspection/pictures_upload/retry", getRentalId());
        });
        // No click handler exists for mileage in this fragment, so the row is made non-clickable.
        mMileageView.setClickable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Gas level and damages only apply a result on RESULT_OK. Lock results are read whatever
        // the result code, when the lock screen returned one (none if it was left before its
        // agreement loaded). The completion screen finishes the host activity on any result.
        switch (requestCode)
        {
            case REQUEST_GAS_LEVEL:
                if (resultCode == Activity.RESULT_OK)
                {
                    onGasLevelResult(data);
                }
                break;
            case REQUEST_LOCK:
                if (data != null) onLockResult(data);
                break;
            case REQUEST_DAMAGES:
                if (resultCode == Activity.RESULT_OK)
                {
                    onDamagesResult(data);
                }
                break;
            case REQUEST_LOCK_COMPLETION:
                requireActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Gas level and damages results carry a full updated agreement, which replaces the current
     * one.
     */
    private void onGasLevelResult(Intent data)
    {
        OpenAgreement agreement = AbstractOpenAgreementActivity.getAgreement(data);
        dispatchAgreementChanged(agreement);
    }

    private void onDamagesResult(Intent data)
    {
        OpenAgreement agreement = AbstractOpenAgreementActivity.getAgreement(data);
        dispatchAgreementChanged(agreement);
    }

    private void onLockResult(Intent data)
    {
        OpenAgreement agreement = AbstractOpenAgreementActivity.getAgreement(data);
        dispatchAgreementChanged(agreement);

        // The lock screen may return an agreement whose lock step is still invalid; only a valid
        // lock moves on to the completed screen, whose return then finishes this activity.
        Steps steps = agreement.checkout().steps();
        if (steps.lock().isValid())
        {
            Intent intent = CommonOpenAgreementActivity.createForFragment(getActivity(), CompletedOpenCheckoutFragment.class, getRentalId(),
                    R.style.Theme_Syvafen_OpenAgreement_Completed_Checkout);
            startActivityForResult(intent, REQUEST_LOCK_COMPLETION);
        }
    }

    @OnClick(R.id.gas_level)
    public void onGasLevelClick()
    {
        Intent intent = FuelLevelOpenAgreementActivity.createForFragment(getContext(), FuelLevelOpenCheckoutFragment.class, getRentalId());
        startActivityForResult(intent, REQUEST_GAS_LEVEL);
    }

    @OnClick(R.id.damages)
    public void onDamagesClick()
    {
        Intent intent = CommonOpenAgreementActivity.createForFragment(getActivity(), DamagesOpenCheckoutFragment.class, getRentalId(),
                R.style.Theme_Syvafen_OpenAgreement_Inspection, false);
        startActivityForResult(intent, REQUEST_DAMAGES);
    }

    @OnClick(R.id.exterior_inspection)
    public void onExteriorInspectionClick()
    {
        startExteriorInspection();

        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/walkaround_inspection", getRentalId());
    }

    @OnClick(R.id.confirm)
    public void onConfirmClick()
    {
        int resId = R.array.open_agreement_checkout_checklist_items;
        String[] items = getResources().getStringArray(resId);

        // Items come from the same array resource as items, so the length check in the callback
        // compares against the exact list shown.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(new ContextThemeWrapper(getContext(), R.style.Theme_Syvafen_OpenAgreement_Dialog)).items(resId);

        // alwaysCallMultiChoiceCallback makes the callback run on every tick or untick, so the
        // positive button tracks the selection live.
        MaterialDialog dialog = builder.alwaysCallMultiChoiceCallback()
                .itemsCallbackMultiChoice(null, (dialog1, which, text) -> {
                    // The positive button is only enabled once every checklist item is selected
                    Integer[] selectedIndices = dialog1.getSelectedIndices();
                    // With four checklist items, three ticked gives length 3 != 4 and the button
                    // stays disabled; ticking the fourth enables it.
                    boolean valid = selectedIndices != null && selectedIndices.length == items.length;
                    dialog1.getActionButton(DialogAction.POSITIVE).setEnabled(valid);

                    // Returning true accepts each selection change instead of vetoing it.
                    return true;
                })
                .positiveText(R.string.open_agreement_checkout_checklist_confirm)
                .onPositive((dialog1, which) -> onLock())
                .show();
        // The callback only runs after the first change, so the button must be disabled here or it
        // would start enabled with nothing ticked.
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/pre_lock_checklist", getRentalId());
    }

    private void onLock()
    {
        Intent intent = CommonOpenAgreementActivity.createForFragment(getActivity(), LockOpenCheckoutFragment.class, getRentalId(),
                R.style.Theme_Syvafen_OpenAgreement_Lock);
        startActivityForResult(intent, REQUEST_LOCK);
    }

    @Override
    public void trackAnalyticsStepEvent(long rentalId)
    {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/steps_recap", rentalId);
    }

    @Override
    public void bindAgreement(OpenAgreement agreement)
    {
        // super runs first so the base class holds the new agreement before the rows and the
        // troubleshoot check read it.
        super.bindAgreement(agreement);

        bindCar(agreement.rental().car());
        // Assumes agreement.checkout() and its steps are non-null, unlike isReadyForTroubleshoot,
        // which checks checkout for null.
        bindSteps(agreement.checkout().steps());

        // Runs after the rows are bound, so its result can adjust the already-bound photo strip.
        troubleshootPhotoUpload();
    }

    private void bindCar(Car car)
    {
        mCarHeaderView.setCarTitle(car.getTitle());
        mCarHeaderView.setCarPhoto(car.getMainPhoto());
        mCarHeaderView.setCarPlateNumber(car.getPlateNumber());
    }

    private void bindSteps(Steps steps)
    {
        bindFuel(steps.fuel());
        bindDamages(steps.damages());
        bindExteriorInspection(steps.exteriorInspection());

        // The title reads the rows' checked states, so it must run after the three bind calls
        // above.
        invalidateSectionTitle();

        if (steps.isValid())
        {
            // The scroll and enable happen only on the switch from disabled to enabled, so
            // rebinding an already valid agreement does not scroll again.
            if (!mConfirmView.isEnabled())
            {
                requestScrollToBottom();
                mConfirmView.setEnabled(true);
            }
        }
        else
        {
            mConfirmView.setEnabled(false);
        }
    }

    /**
     * 请求滚动到底部
     */
    protected void requestScrollToBottom()
    {
        // post delays the scroll until queued layout has run, so the content child's height
        // reflects the rows just bound.
        mScrollView.post(() -> mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight()));
    }

    private void bindFuel(OpenAgreementFuel fuel)
    {
        // Boolean.TRUE.equals treats a null isAuto as manual entry.
        if (Boolean.TRUE.equals(fuel.isAuto()))
        {
            // Auto fuel is always shown as checked and cannot be edited, whatever fuel.isValid()
            // says.
            mGasLevelView.setClickable(false);
            mGasLevelView.setChecked(true);
            mGasLevelView.setSubtitle(getString(R.string.open_agreement_checkout_fuel_status_auto));
        }
        else
        {
            mGasLevelView.setClickable(true);
            mGasLevelView.setChecked(fuel.isValid());
            // Without a recorded value the subtitle is cleared rather than showing an empty
            // status.
            mGasLevelView.setSubtitle(fuel.value() != null ? getString(R.string.open_agreement_checkout_fuel_subtitle_status, fuel.value()) : null);
        }
    }

    private void bindDamages(Damages damages)
    {
        // A missing damages step is not bound. An empty Damages is built and dispatched instead,
        // and this call leaves the row as it is.
        if (damages == null)
        {
            createDamages();
            return;
        }

        mDamagesView.setChecked(damages.isValid());
        // If the step is valid but hasBeenDamaged() is null, none of the branches match and the
        // previous subtitle stays.
        if (!damages.isValid())
        {
            mDamagesView.setSubtitle(null);
        }
        else if (Boolean.TRUE.equals(damages.hasBeenDamaged()))
        {
            mDamagesView.setSubtitle(getString(R.string.open_agreement_checkout_damages_status_damages));
        }
        else if (Boolean.FALSE.equals(damages.hasBeenDamaged()))
        {
            mDamagesView.setSubtitle(getString(R.string.open_agreement_checkout_damages_status_nodamage));
        }
    }

    private void createDamages()
    {
        OpenAgreement agreement = getAgreement();
        // Built with no fields set, so the new step starts with default values.
        Damages damages = Damages.builder()
                .build();
        // The models are changed through builders, so each level from steps up to the agreement is
        // rebuilt, carrying the other steps over unchanged.
        agreement = agreement.toBuilder()
                .checkout(agreement.checkout().toBuilder()
                        .steps(agreement.checkout().steps().toBuilder()
                                .damages(damages)
                                .build())
                        .build())
                .build();
        dispatchAgreementChanged(agreement);
    }

    private void bindExteriorInspection(ExteriorInspection exteriorInspection)
    {
        boolean arePhotosValid = PhotoUploadableUtils.arePhotosValid(exteriorInspection);
        mExteriorInspectionView.setClickable(!arePhotosValid); // 当所有的图片都已经有效时，不可点击

        if (exteriorInspection.isValid())
        {
            mExteriorInspectionView.setChecked(true);
            mExteriorInspectionView.setSubtitle(getString(R.string.open_agreement_checkout_exterior_inspection_status_submitted));
        }
        else
        {
            mExteriorInspectionView.setChecked(false);
            // Only upload state 1 from the base class shows the in-progress subtitle; any other
            // state clears it.
            String status = getServiceUploadState() == 1 ? getString(R.string.open_agreement_checkout_exterior_inspection_status_inprogress) : null;
            mExteriorInspectionView.setSubtitle(status);
        }

        ArrayList<PhotoPresentable> photoPresentables = new ArrayList<>();
        ArrayList<File> photoFiles = exteriorInspection.photoFiles();
        if (photoFiles != null)
        {
            photoPresentables.addAll(getPhotoPresentables(photoFiles));
        }
        // Set even when empty, so photos from an earlier bind are cleared when the files are gone.
        mExteriorInspectionPhotosUpload.setPhotos(photoPresentables);

        ArrayList<Uri> photoUris = exteriorInspection.photoUris();
        if (photoUris != null && !photoUris.isEmpty())
        {
            // null entries are photos without an uploaded URI. For 5 URIs with 2 nulls, count is 3
            // and the call is setProgressState(false, 3, 5). With all 5 null, count is 0 and the
            // first argument is true.
            int frequency = Collections.frequency(photoUris, null);
            int total = photoUris.size();
            int count = total - frequency;
            mExteriorInspectionPhotosUpload.setProgressState(count == 0, count, total);
        }
    }

    private void invalidateSectionTitle()
    {
        boolean gasLevelValid = mGasLevelView.isChecked();
        boolean mileageValid = mMileageView.isChecked();
        boolean damagesValid = mDamagesView.isChecked();
        boolean exteriorInspectionValid = mExteriorInspectionView.isChecked();
        // Four rows are counted, so the title always shows a count out of 4. Mileage's checked
        // state is never set in this class.
        Object[] array = new Object[]{gasLevelValid, mileageValid, damagesValid, exteriorInspectionValid};

        int total = array.length;
        // The count comes from ValidableUtils.getValidCount over the four checked flags.
        int count = ValidableUtils.getValidCount(array);

        mContentTitleView.setText(getString(R.string.open_agreement_checkout_sectionTitle, count, total));
    }

    private ArrayList<PhotoPresentable> getPhotoPresentables(ArrayList<File> files)
    {
        if (files == null)
        {
            return new ArrayList<>();
        }

        ArrayList<PhotoPresentable> presentables = new ArrayList<>(files.size());
        for (File file : files)
        {
            // Files that are missing or zero-length are skipped, so the strip can show fewer
            // photos than the list holds.
            if (file.exists() && file.length() > 0)
            {
                presentables.add(new FilePhotoPresentable(file));
            }
        }
        return presentables;
    }

    @Override
    protected File getSinglePhotoFile(long rentalId)
    {
        // This screen only works with walkaround photo sets; asking it for a single photo file
        // throws.
        throw new IllegalStateException("");
    }

    @Override
    protected ArrayList<File> getWalkaroundPhotoFiles(long rentalId)
    {
        // Builds one checkout inspection file per walkaround step index for this rental through
        // OpenRentalRepository.
        return WalkaroundStep.createFiles(index -> OpenRentalRepository.createCheckoutInspectionPictureFile(getActivity(), rentalId, index), false);
    }

    @Override
    protected void onPhotoIdle()
    {
        // Each upload-state hook calls super first, then updates the photo strip and the exterior
        // inspection subtitle.
        super.onPhotoIdle();

        mExteriorInspectionPhotosUpload.onPhotoIdle();
    }

    @Override
    protected void onPhotoUploading()
    {
        super.onPhotoUploading();

        Crashlytics.log("home_open_checkout_photo_uploading.");
        mExteriorInspectionPhotosUpload.onPhotoUploading();
        mExteriorInspectionView.setSubtitle(getString(R.string.open_agreement_checkout_exterior_inspection_status_inprogress));
    }

    @Override
    protected void onPhotoUploadError()
    {
        super.onPhotoUploadError();

        Crashlytics.log("home_open_checkout_photo_upload_error.");
        mExteriorInspectionPhotosUpload.onPhotoUploadError();
        // On error the in-progress subtitle is cleared and the view scrolls to the bottom, where
        // the photo strip with its retry callback sits.
        mExteriorInspectionView.setSubtitle(null);
        requestScrollToBottom();
    }

    @Override
    protected Class<? extends AbstractOpenAgreementPhotoUploadService> getServiceClass()
    {
        return CheckoutOpenAgreementPhotoUploadService.class;
    }

    @Override
    protected Intent getPhotoUploadServiceIntent()
    {
        // Must match getServiceClass, since both describe the same checkout upload service for
        // this rental.
        return CheckoutOpenAgreementPhotoUploadService.create(requireContext(), getRentalId());
    }

    @Override
    protected OpenAgreement assembleWalkaroundInspection(OpenAgreement agreement, ArrayList<File> photoFiles, ArrayList<String> photoChecksums,
                                                         ArrayList<Uri> photoUris)
    {
        OpenAgreementCheckout checkout = agreement.checkout();
        Steps steps = checkout.steps();
        // Only the three photo lists of the exterior inspection are replaced; its other fields and
        // the other steps are kept through toBuilder.
        ExteriorInspection exteriorInspection = steps.exteriorInspection()
                .toBuilder()
                .photoChecksums(photoChecksums)
                .photoFiles(photoFiles)
                .photoUris(photoUris)
                .build();

        return agreement.toBuilder()
                .checkout(checkout.toBuilder()
                        .steps(steps.toBuilder()
                                .exteriorInspection(exteriorInspection)
                                .build())
                        .build())
                .build();
    }

    @Override
    protected PhotoUploadable getPhotoUploadable(OpenAgreement agreement)
    {
        // The exterior inspection is the only photo-bearing step this screen uploads, so the base
        // class reads and writes photos through it.
        return agreement.checkout().steps().exteriorInspection();
    }

    @Override
    protected OpenAgreement setPhotoUris(OpenAgreement agreement, ArrayList<Uri> photoUris)
    {
        OpenAgreementCheckout checkout = agreement.checkout();
        Steps steps = checkout.steps();
        // Unlike assembleWalkaroundInspection, only the URIs change here; files and checksums are
        // left as they were.
        ExteriorInspection exteriorInspection = steps.exteriorInspection()
                .toBuilder()
                .photoUris(photoUris)
                .build();

        return agreement.toBuilder()
                .checkout(checkout.toBuilder()
                        .steps(steps.toBuilder()
                                .exteriorInspection(exteriorInspection)
                                .build())
                        .build())
                .build();
    }

    @Override
    protected boolean isReadyForTroubleshoot(OpenAgreement agreement)
    {
        OpenAgreementCheckout checkout = agreement.checkout();
        // Checkout and the inspection step are null-checked, but steps() is assumed non-null.
        if (checkout == null)
        {
            return false;
        }

        ExteriorInspection exteriorInspection = checkout.steps().exteriorInspection();
        return exteriorInspection != null && PhotoUploadableUtils.arePhotosValid(exteriorInspection);
    }

    @Override
    protected void onTroubleshooted()
    {
        PhotoUploadable photoUploadable = getPhotoUploadable(getAgreement());

        ArrayList<File> photoFiles = photoUploadable.photoFiles();
        ArrayList<Uri> photoUris = photoUploadable.photoUris();
        // The error shows only when files and URIs line up one-to-one and at least one URI is
        // null. Four files with URIs [a, null, c, d] shows it. Four files with three URIs does
        // not, because the sizes differ.
        boolean errorVisible = photoFiles != null && photoUris != null && photoFiles.size() == photoUris.size() && photoUris.indexOf(null) > -1;
        mExteriorInspectionPhotosUpload.setErrorVisible(errorVisible);
    }
}
