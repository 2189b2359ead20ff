/*
 * Runs the checkout damages step of an open rental agreement: the user declares damage or no
 * damage, writes a description and adds photos that an upload service sends in the background.
 * bindAgreement pushes an agreement into the views, and assemble reads the radio choice and
 * description back into a rebuilt immutable agreement; most user actions end in
 * dispatchAgreementChanged with such a copy. Photo state lives in three index-aligned lists
 * (files, checksums, URIs) on the damages step, where a null URI marks a photo not yet uploaded.
 * Finishing marks the step confirmed before handing off to the host activity's save.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.data.model.common.PhotoUploadable;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.presentation.common.PhotoViewActivity;
import com.syvafen.android.presentation.common.PhotosUploadView;
import com.syvafen.android.presentation.open.agreement.common.AbstractUploadOpenAgreementFragment;
import com.syvafen.android.presentation.open.agreement.common.CommonOpenAgreementActivity;
import com.syvafen.android.system.service.open.AbstractOpenAgreementPhotoUploadService;
import com.syvafen.android.system.service.open.DamagesCheckoutOpenAgreementPhotoUploadService;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.KeyboardStateListener;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.ObjectUtils;
import com.syvafen.android.util.ScrollUtils;
import com.syvafen.android.utils.PhotoUploadableUtils;
import com.syvafen.android.view.BetterScrollView;
import com.syvafen.android.view.CheckedTextView;
import com.syvafen.android.view.ClickableViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import kotlin.NotImplementedError;

public class DamagesOpenCheckoutFragment extends AbstractUploadOpenAgreementFragment {

    private static final String TAG = LogUtil.makeLogTag(DamagesOpenCheckoutFragment.class);

    @BindView(R.id.dcos_scrollview) protected BetterScrollView mScrollView;
    @BindView(R.id.fragment_open_checkout_damages_validate) protected View mValidateButton;
    @BindView(R.id.fragment_open_checkout_damages_declaration_radio_group)
    protected RadioGroup mDeclarationRadioGroupView;
    @BindView(R.id.dcos_free_footer) protected TextView mDeclarationFooterView;
    @BindView(R.id.dcos_message_section) protected View mMessageSectionView;
    @BindView(R.id.fragment_open_checkout_damages_description) protected EditText mDamagesDescription;
    @BindView(R.id.fragment_open_checkout_damages_inspection_view) protected CheckedTextView mDamagesInspectionView;
    @BindView(R.id.fragment_open_checkout_damages_inspection_photos) protected PhotosUploadView
            mDamagesInspectionPhotosUpload;

    /**
     * Created in onViewCreated and kept so onDestroyView can remove this same instance from the
     * scroll view.
     */
    private KeyboardStateListener mKeyboardStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("damages_open_checkout.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_checkout_damages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the host is an AppCompatActivity; a missing action bar is simply
        // skipped.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.checkout_damages_action_bar_title);
        }

        // Radio changes and description edits both re-run invalidateValidateButton through these
        // listeners, so the button follows the form as it is edited.
        mDeclarationRadioGroupView.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mDamagesDescription.addTextChangedListener(mDescriptionWatcher);
        mDamagesDescription.setOnTouchListener(mDescriptionTouchListener);

        mDamagesInspectionPhotosUpload.setOnPhotoAddClickListener(v -> onDamagesPhotosClick());
        mDamagesInspectionPhotosUpload.setOnPreviewClickListener(mPhotoPreviewClickListener);
        // The photos view calls this callback, which restarts the upload through startPhotoUpload
        // and records the retry analytics path.
        mDamagesInspectionPhotosUpload.setCallback(() -> {
            startPhotoUpload();
            AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/damages/pictures_upload/retry",
                    getRentalId());
        });

        // The keyboard listener watches layout changes of the scroll view; when the keyboard opens
        // while the description has focus, the message section is scrolled into view.
        mKeyboardStateListener = new KeyboardStateListener(requireActivity(), mKeyboardStateChangedListener);
        mScrollView.addOnLayoutChangeListener(mKeyboardStateListener);
    }

    @Override
    public void onDestroyView() {
        // onViewCreated makes a new listener each time, so removing it here keeps an old one from
        // staying attached to the scroll view.
        mScrollView.removeOnLayoutChangeListener(mKeyboardStateListener);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the preview launch in mPhotoPreviewClickListener; result code 2
        // from that screen is handled as a request to delete the shown file, which is looked up by
        // file rather than by position.
        boolean deleteRequested = resultCode == 2;
        if (requestCode == 1 && deleteRequested) {
            deletePhoto(PhotoViewActivity.getFile(data));
        }
    }

    @Override
    public void trackAnalyticsStepEvent(long rentalId) {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/damages", rentalId);
    }

    @Override
    public void bindAgreement(OpenAgreement agreement) {
        super.bindAgreement(agreement);
        bindDamages(agreement);
        bindDeclarationFree(agreement);

        troubleshootPhotoUpload();
    }

    private void bindDamages(OpenAgreement agreement) {
        OpenAgreementCheckout.Damages damages = agreement.checkout().steps().damages();

        // A null answer means nothing is declared yet, so the group is cleared; when the checked
        // button changes, mOnCheckedChangeListener toggles the footer and message sections.
        Boolean hasBeenDamaged = damages.hasBeenDamaged();
        if (hasBeenDamaged != null) {
            mDeclarationRadioGroupView.check(hasBeenDamaged
                    ? R.id.fragment_open_checkout_damages_declaration_have_damages
                    : R.id.fragment_open_checkout_damages_declaration_no_damages);
        } else {
            mDeclarationRadioGroupView.clearCheck();
        }

        mDamagesDescription.setText(damages.description());

        // Re-evaluated with the agreement being bound, because the radio listener evaluates
        // against getAgreement() instead.
        invalidateValidateButton(agreement);
        bindDamagesPhotos(damages);
    }

    private void invalidateValidateButton(OpenAgreement agreement) {
        // No damages enables validate at once; has damages needs a non-empty description and at
        // least one uploaded photo, so text with zero uploaded photos leaves it disabled; with
        // nothing checked it stays disabled.
        switch (mDeclarationRadioGroupView.getCheckedRadioButtonId()) {
            case R.id.fragment_open_checkout_damages_declaration_no_damages:
                mValidateButton.setEnabled(true);
                break;
            case R.id.fragment_open_checkout_damages_declaration_have_damages:
                OpenAgreementCheckout.Damages damages = agreement.checkout().steps().damages();
                mValidateButton.setEnabled(!(TextUtils.isEmpty(mDamagesDescription.getText())
                        || !damages.hasAtLeastOnePhotoUploaded()));
                break;
            default:
                mValidateButton.setEnabled(false);
        }
    }

    private void bindDamagesPhotos(OpenAgreementCheckout.Damages damages) {
        // An uploaded photo marks the inspection view as checked; otherwise the subtitle follows
        // the service upload state, where state 1 selects the uploading text and any other value
        // the tap-to-add hint.
        if (damages.hasAtLeastOnePhotoUploaded()) {
            mDamagesInspectionView.setChecked(true);
            mDamagesInspectionView.setSubtitle(getString(R.string.cos_inspection_view_existing_photos));
        } else {
            mDamagesInspectionView.setChecked(false);

            boolean pending = getServiceUploadState() == 1;
            int hintStr = pending
                    ? R.string.cos_inspection_view_uploading_photos
                    : R.string.common_message_tap_to_add_photos;
            mDamagesInspectionView.setSubtitle(getString(hintStr));
        }

        //Set File photos
        ArrayList<File> photoFiles = damages.photoFiles();
        // The add button is re-enabled on every bind, while the photo strip is hidden when the
        // file list is null or empty.
        mDamagesInspectionPhotosUpload.setAddPhotoButtonEnabled(true);
        mDamagesInspectionPhotosUpload.setPhotoFiles(photoFiles);
        mDamagesInspectionPhotosUpload.setVisibility(photoFiles == null || photoFiles.isEmpty()? View.GONE : View.VISIBLE);

        //Set progressState
        ArrayList<Uri> photoUris = damages.photoUris();
        if (photoUris != null && !photoUris.isEmpty()) {
            // The uploaded count is the number of non-null URIs. Example: URIs [u1, null, u3] give
            // nullSize 1, size 3, progress 2, so setProgressState(false, 2, 3); three nulls give
            // progress 0 and a true first argument. A null or empty list leaves the progress state
            // untouched.
            int nullSize = Collections.frequency(photoUris, null);
            int size = photoUris.size();
            int progress = size - nullSize;
            mDamagesInspectionPhotosUpload.setProgressState(progress == 0, progress, size);
        }
    }

    private void bindDeclarationFree(OpenAgreement agreement) {
        // A null fee text becomes an empty string before formatting. The fee is then found inside
        // the formatted sentence with indexOf and bolded over its own length, so only its first
        // occurrence is bold.
        String declarationFree = ObjectUtils.defaultIfNull(agreement.rental().displayOpenNoDamageDeclarationFree(), "");
        String completeText = getString(R.string.checkout_damages_declaration_footer, declarationFree);
        SpannableStringBuilder spanText = new SpannableStringBuilder(completeText);
        int boldStartIndex = completeText.indexOf(declarationFree);
        int boldEndIndex = boldStartIndex + declarationFree.length();
        spanText.setSpan(new StyleSpan(Typeface.BOLD), boldStartIndex, boldEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDeclarationFooterView.setText(spanText);
    }

    @Override
    public OpenAgreement assemble(OpenAgreement agreement) {
        // The description is kept only when damages are declared; with no damages or nothing
        // checked it is stored as null, so typed text is dropped from the agreement though it
        // stays in the field.
        Boolean hasDamages = hasDamages();
        String description = Boolean.TRUE.equals(hasDamages)
                ? mDamagesDescription.getText().toString()
                : null;

        OpenAgreementCheckout.Damages damages = agreement.checkout().steps().damages().toBuilder()
                .hasBeenDamaged(hasDamages)
                .description(description)
                .build();

        // Each level of the immutable agreement is rebuilt through toBuilder so that only the
        // damages step changes and the other steps carry over.
        return agreement.toBuilder()
                .checkout(agreement.checkout().toBuilder()
                        .steps(agreement.checkout().steps().toBuilder()
                                .damages(damages)
                                .build())
                        .build())
                .build();
    }

    /**
     * Returns FALSE, TRUE, or null when no radio button is checked; assemble writes this three-way
     * value as hasBeenDamaged.
     */
    private Boolean hasDamages() {
        switch (mDeclarationRadioGroupView.getCheckedRadioButtonId()) {
            case R.id.fragment_open_checkout_damages_declaration_no_damages:
                return Boolean.FALSE;
            case R.id.fragment_open_checkout_damages_declaration_have_damages:
                return Boolean.TRUE;
            default:
                // Nothing checked
                break;
        }
        return null;
    }

    @OnClick(R.id.fragment_open_checkout_damages_inspection_view)
    public void onDamagesPhotosClick() {
        // Focus is cleared and the current answers dispatched before the camera opens, so the
        // declaration and description are stored in the agreement while the user is away.
        mDamagesDescription.clearFocus();
        dispatchAgreementChanged(assemble(getAgreement()));
        startCamera();
    }

    @OnClick(R.id.fragment_open_checkout_damages_validate)
    public void onNextClick() {
        // While photos are still uploading, the user picks between waiting (the positive button
        // has no action, so the screen stays) and cancelling the upload, then finishing anyway.
        if (isServiceUploading()) {
            new MaterialDialog.Builder(requireContext())
                    .title(R.string.checkout_damages_dialog_validate_upload_in_progress_title)
                    .content(R.string.checkout_damages_dialog_validate_upload_in_progress_message)
                    .positiveText(R.string.checkout_damages_dialog_validate_upload_in_progress_wait)
                    .negativeText(R.string.checkout_damages_dialog_validate_upload_in_progress_cancel)
                    .onNegative((dialog, which) -> cancelPhotoUploadAndFinish())
                    .show();
        } else {
            saveAndFinish();
        }
    }

    private void cancelPhotoUploadAndFinish() {
        cancelPhotoUpload();
        saveAndFinish();
    }

    private void saveAndFinish() {
        // Only a TRUE declaration records the declared analytics view; the step is then marked
        // confirmed and the host, assumed to be a CommonOpenAgreementActivity, saves and closes.
        if (Boolean.TRUE.equals(hasDamages())) {
            AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/damages/declared", getRentalId());
        }
        setAgreementConfirmed();
        ((CommonOpenAgreementActivity) requireActivity()).saveAndFinish();
    }

    private void setAgreementConfirmed() {
        // Starts from assemble so the latest form answers and isConfirmed true go out together in
        // one dispatch.
        OpenAgreement agreement = assemble(getAgreement());
        OpenAgreementCheckout.Damages confirmed = agreement.checkout().steps().damages()
                .toBuilder()
                .isConfirmed(true)
                .build();
        OpenAgreement done = agreement.toBuilder()
                .checkout(agreement.checkout().toBuilder()
                        .steps(agreement.checkout().steps().toBuilder()
                                .damages(confirmed)
                                .build())
                        .build())
                .build();
        dispatchAgreementChanged(done);
    }

    //
    // Listeners
    //
    private final RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener =
            (group, checkedId) -> {
                // After showing the sections for the chosen answer, the button is re-checked; a
                // cleared group (id -1) only re-checks.
                switch (checkedId) {
                    case R.id.fragment_open_checkout_damages_declaration_no_damages:
                        onNoDamagesSelected();
                        break;

                    case R.id.fragment_open_checkout_damages_declaration_have_damages:
                        onDamagesChecked();
                        break;

                    default:
                        // Nothing to do
                }
                invalidateValidateButton(getAgreement());
            };

    private final TextWatcher mDescriptionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit re-checks the button, since an empty description disables it when damages
            // are declared.
            invalidateValidateButton(getAgreement());
        }
    };

    // Lets an overflowing description scroll by itself until the touch is released
    private final View.OnTouchListener mDescriptionTouchListener = (view, event) -> {
        if (mDamagesDescription.getLineCount() > mDamagesDescription.getMaxLines()) {
            boolean requestDisallowInterceptTouchEvent = MotionEvent.ACTION_UP != event.getActionMasked();
            view.getParent().requestDisallowInterceptTouchEvent(requestDisallowInterceptTouchEvent);
        }
        // Returning false lets the EditText still handle the touch itself.
        return false;
    };

    private final ClickableViewHolder.OnClickListener mPhotoPreviewClickListener =
            new ClickableViewHolder.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // The position indexes both the file and URI lists; a non-null URI tells the
                    // viewer the photo is uploaded. The result returns to onActivityResult with
                    // request code 1.
                    PhotoUploadable photoUploadable = getPhotoUploadable(getAgreement());
                    File photoFile = photoUploadable.photoFiles().get(position);
                    boolean isPhotoUploaded = photoUploadable.photoUris().get(position) != null;
                    Intent intent = PhotoViewActivity.create(requireContext(), photoFile, isPhotoUploaded);
                    startActivityForResult(intent, 1);
                }

                @Override
                public boolean onLongClick(View view, int position) {
                    // Only uploaded photos offer the remove menu; returning false for others
                    // leaves the long press unconsumed.
                    if (!canDeletePhoto(position)) {
                        return false;
                    }
                    PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                    popupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == R.id.menuitem_remove) {
                            deletePhoto(position);
                        }
                        return false;
                    });
                    popupMenu.inflate(R.menu.menu_photo);
                    popupMenu.show();
                    return true;
                }
            };

    private final KeyboardStateListener.KeyboardStateChangedListener mKeyboardStateChangedListener =
            new KeyboardStateListener.KeyboardStateChangedListener() {
                @Override
                public void onKeyboardOpen() {
                    // Scrolls only when the description is the focused field, so the keyboard
                    // opening for other input leaves the view where it is.
                    if (mDamagesDescription.hasFocus()) {
                        scrollToBottom();
                    }
                }

                @Override
                public void onKeyboardClose() { }
            };

    //
    // Visual state hide/show
    //
    private void onDamagesChecked() {
        // Declaring damages hides the fee footer and shows the description and photo section;
        // onNoDamagesSelected does the reverse.
        mDeclarationFooterView.setVisibility(View.GONE);
        mMessageSectionView.setVisibility(View.VISIBLE);
    }

    private void onNoDamagesSelected() {
        mDeclarationFooterView.setVisibility(View.VISIBLE);
        mMessageSectionView.setVisibility(View.GONE);
    }

    private void scrollToBottom() {
        // Brings the message section into view; used when the keyboard opens and after a photo is
        // added.
        ScrollUtils.requestScrollTo(mScrollView, mMessageSectionView, false);
    }

    private void deletePhoto(File file) {
        // Finds the file's position in the damages list; a file not in the list (index -1) is
        // ignored.
        OpenAgreementCheckout.Steps checkoutSteps = assemble(getAgreement()).checkout().steps();
        int index = checkoutSteps.damages().photoFiles().indexOf(file);
        if (index > -1) {
            deletePhoto(index);
        }
    }

    private void deletePhoto(int index) {
        // Removes the same index from the URI, checksum and file lists to keep them aligned,
        // deletes the file from disk without checking the result, and dispatches an agreement
        // rebuilt with the shortened lists. Example: deleting index 1 of three photos leaves two
        // entries in each list.
        OpenAgreement agreement = assemble(getAgreement());
        OpenAgreementCheckout.Damages damages = agreement.checkout().steps().damages();
        ArrayList<File> photoFiles = damages.photoFiles();
        ArrayList<String> photoChecksums = damages.photoChecksums();
        ArrayList<Uri> photoUris = damages.photoUris();
        photoUris.remove(index);
        photoChecksums.remove(index);
        photoFiles.remove(index).delete();
        dispatchAgreementChanged(assembleWalkaroundInspection(agreement, photoFiles, photoChecksums, photoUris));
    }

    final boolean canDeletePhoto(int index) {
        // Reads the stored agreement, not the form; a photo counts as deletable only once its URI
        // is set.
        return getAgreement().checkout().steps().damages().photoUris().get(index) != null;
    }

    @Override
    protected void onPhotoUploading() {
        // Each upload state callback runs the inherited handling first, then forwards to the
        // photos view; uploading also switches the subtitle to the uploading text.
        super.onPhotoUploading();
        mDamagesInspectionPhotosUpload.onPhotoUploading();
        mDamagesInspectionView.setSubtitle(getString(R.string.cos_inspection_view_uploading_photos));
    }

    @Override
    protected void onPhotoIdle() {
        super.onPhotoIdle();
        mDamagesInspectionPhotosUpload.onPhotoIdle();
    }

    @Override
    protected void onPhotoUploadError() {
        super.onPhotoUploadError();
        mDamagesInspectionPhotosUpload.onPhotoUploadError();
    }

    @Override
    protected Class<? extends AbstractOpenAgreementPhotoUploadService> getServiceClass() {
        // The service class and its start intent both name the damages checkout upload service,
        // and the intent carries the rental id.
        return DamagesCheckoutOpenAgreementPhotoUploadService.class;
    }

    @Override
    protected Intent getPhotoUploadServiceIntent() {
        return DamagesCheckoutOpenAgreementPhotoUploadService.create(requireContext(), getRentalId());
    }

    @Override
    protected boolean isReadyForTroubleshoot(OpenAgreement agreement) {
        // True only when a checkout with a damages step exists and PhotoUploadableUtils reports
        // its URIs as not valid; a missing checkout or damages step gives false.
        OpenAgreementCheckout checkout = agreement.checkout();
        if (checkout == null) {
            return false;
        }
        OpenAgreementCheckout.Damages damages = checkout.steps().damages();
        if (damages == null || PhotoUploadableUtils.areUrisValid(damages)) {
            return false;
        }
        return true;
    }


    @Override
    protected PhotoUploadable getPhotoUploadable(OpenAgreement agreement) {
        // The damages step is this screen's photo holder; the preview listener reads its file and
        // URI lists through it.
        return agreement.checkout().steps().damages();
    }

    @Override
    protected File getSinglePhotoFile(long rentalId) {
        // Each new photo file is created from the rental id and the current time in milliseconds.
        return OpenRentalRepository.createCheckoutDamagesPictureFile(
                requireContext(),
                getRentalId(),
                System.currentTimeMillis());
    }

    @Override
    protected ArrayList<File> getWalkaroundPhotoFiles(long rentalId) {
        throw new NotImplementedError("Not implemented in this case.");
    }

    @Override
    protected OpenAgreement setPhotoUris(OpenAgreement agreement, ArrayList<Uri> photoUris) {
        // Replaces only the URI list and leaves files and checksums as they are, so the list
        // passed in must stay aligned with the existing files.
        OpenAgreementCheckout checkout = agreement.checkout();
        OpenAgreementCheckout.Steps steps = checkout.steps();
        OpenAgreementCheckout.Damages damages = steps.damages()
                .toBuilder()
                .photoUris(photoUris)
                .build();

        return agreement.toBuilder()
                .checkout(checkout.toBuilder()
                        .steps(steps.toBuilder()
                                .damages(damages)
                                .build())
                        .build())
                .build();
    }

    @Override
    protected OpenAgreement assembleWalkaroundInspection(
            OpenAgreement agreement,
            ArrayList<File> photoFiles,
            ArrayList<String> photoChecksums,
            ArrayList<Uri> photoUris) {
        // Replaces all three photo lists at once; deletePhoto uses it so the lists change
        // together.
        OpenAgreementCheckout checkout = agreement.checkout();
        OpenAgreementCheckout.Steps steps = checkout.steps();
        OpenAgreementCheckout.Damages damages = steps.damages()
                .toBuilder()
                .photoChecksums(photoChecksums)
                .photoFiles(photoFiles)
                .photoUris(photoUris)
                .build();

        return agreement.toBuilder()
                .checkout(checkout.toBuilder()
                        .steps(steps.toBuilder()
                                .damages(damages)
                                .build())
                        .build())
                .build();
    }

    @Override
    protected void onPhotoAdded() {
        // A new photo scrolls the page to the message section and the photo strip to its last
        // item.
        scrollToBottom();
        mDamagesInspectionPhotosUpload.scrollToLast();
    }
}
