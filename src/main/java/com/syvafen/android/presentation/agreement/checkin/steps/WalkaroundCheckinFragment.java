/*
 * Runs the walkaround-inspection step of check-in. It shows the inspection photos in a grid,
 * collects outside and inside condition notes, and stops the user from moving on until the photos
 * are valid and the outside note is filled. bind() loads the requirement from the shared check-in
 * data and creates photo files through the step file factory when it has none; assemble() writes
 * the notes back into a new copy. Tapping the photo area opens the camera, and a successful
 * capture then opens the photo viewer. Every activity result rebuilds the grid from the
 * requirement's files, so bind() must run before any result arrives and before onMoveNext.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syvafen.android.R;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.WalkaroundInspectionCheckinRequirement;
import com.syvafen.android.data.model.camera.WalkaroundStep;
import com.syvafen.android.presentation.agreement.checkin.common.CheckinRequirementFragment;
import com.syvafen.android.presentation.camera.WalkaroundCameraActivity;
import com.syvafen.android.presentation.camera.WalkaroundPhotoViewerActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.PhotoUtils;
import com.syvafen.android.util.StringUtils;
import com.syvafen.android.view.ForegroundLinearLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class WalkaroundCheckinFragment extends CheckinRequirementFragment {

    private static final String TAG = LogUtil.makeLogTag(WalkaroundCheckinFragment.class);

    /**
     * Keeps camera results apart from viewer results in onActivityResult; only the camera code
     * leads on to the review screen.
     */
    private static final int REQUEST_CODE_WALKAROUND_PHOTO = 1;
    private static final int REQUEST_CODE_WALKAROUND_PHOTO_VIEWER = 2;

    @BindView(R.id.photos)
    protected ForegroundLinearLayout mPhotosView;

    @BindView(R.id.photos_grid)
    protected GridLayout mPhotosGridView;

    @BindView(R.id.outside_condition)
    protected EditText mOutsideEditText;

    @BindView(R.id.inside_condition)
    protected EditText mInsideEditText;

    /**
     * Changes are never made in place: each one builds a new copy through toBuilder, and that copy
     * must be reassigned here to take effect.
     */
    private WalkaroundInspectionCheckinRequirement mRequirements;

    // Rejects input containing surrogate characters or other symbols (emoji)
    private final InputFilter mEmojiFilter = (source, start, end, dest, dstart, dend) -> {
        // Checks only the inserted range start..end. Returning an empty string drops the whole
        // insertion, so pasting "ok" followed by an emoji inserts nothing at all; returning null
        // keeps the text as typed.
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                return "";
            }
        }
        return null;
    };

    private final WalkaroundStep.StepFileFactory mStepFileFactory =
            (step) -> WalkaroundInspectionCheckinRequirement.createWalkaroundPictureFile(getActivity(), getRentalId(), step);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkin_walkaround, container, false);
        ButterKnife.bind(this, view);

        // Opens the camera flow, or goes straight to the viewer when no step is left to shoot.
        mPhotosView.setOnClickListener((View v) -> startWalkaroundPhotoActivity());

        mOutsideEditText.setFilters(new InputFilter[] { mEmojiFilter });
        mInsideEditText.setFilters(new InputFilter[] { mEmojiFilter });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the grid after every result, including cancels and returns from the viewer. The
        // true flag clears Picasso's cache, because a retaken photo can reuse the same file.
        final ArrayList<File> photos = mRequirements.getPhotoFiles();
        bindPhotos(photos, true);

        // Only a successful capture leads on to review; results from the viewer stop here.
        if (requestCode == REQUEST_CODE_WALKAROUND_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                startWalkaroundPhotoReviewActivity(photos);
            }
        }
    }

    @Override
    public boolean onMoveNext() {
        // Photos are checked first, so a user missing both photos and the outside note sees only
        // the photo prompt. Its positive button reopens the camera.
        if (!mRequirements.arePhotosValid()) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.consigne_photos_alert_title)
                    .content(R.string.consigne_photos_alert_message)
                    .positiveText(R.string.consigne_photos_alert_take_photos)
                    .negativeText(R.string.booking_delete_yes)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            startWalkaroundPhotoActivity();
                        }
                    })
                    .show();
            return false;
        }

        // A note of only whitespace counts as empty. The inside note is optional and gets a
        // default value in assemble.
        if (StringUtils.isTrimEmpty(mOutsideEditText.getText())) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.consigne_alert_outside_warning_title)
                    .content(R.string.consigne_alert_outside_warning_message)
                    .positiveText(R.string.alert_ok)
                    .show();
            mOutsideEditText.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void bind(CheckinRequirements requirements) {
        mRequirements = requirements.getWalkaroundInspectionCheckinRequirement();
        // Null notes show as empty text.
        mOutsideEditText.setText(StringUtils.emptyIfNull(mRequirements.getOutsideCondition()));
        mInsideEditText.setText(StringUtils.emptyIfNull(mRequirements.getInsideCondition()));

        ArrayList<File> photos = mRequirements.getPhotoFiles();
        // When there is no file list yet, one is created and stored in a new requirement copy, so
        // later camera launches and results all read the same list.
        if (photos == null || photos.isEmpty()) {
            photos = createWalkaroundPhotoFiles();
            mRequirements = mRequirements.toBuilder().photoFiles(photos).build();
        }

        // Nothing was retaken here, so cached images are kept.
        bindPhotos(photos, false);
    }

    @Override
    public void onFocus() {
        super.onFocus();
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/walkaround_inspection",
                getAgreement().rentalId);
    }

    private void bindPhotos(ArrayList<File> photos, boolean photosUpdated) {
        // The grid is cleared and refilled on each call, with one cell per file in list order.
        mPhotosGridView.removeAllViews();
        // With no usable photos the overlay stays on and the grid stays empty.
        if (!hasPhotos(photos)) {
            mPhotosView.setForegroundVisible(true);
            return;
        }
        mPhotosView.setForegroundVisible(false);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (File photo : photos) {
            if (photosUpdated) {
                // Drops the cached bitmap for this file, so a photo rewritten at the same path is
                // reloaded instead of showing the old image.
                Picasso.get().invalidate(photo);
            }

            ImageView imageView = (ImageView) inflater.inflate(R.layout.item_checkin_photo_cell, mPhotosGridView, false);
            PhotoUtils.loadPicture(getActivity(), imageView, null, photo, R.color.image_placeholder);
            mPhotosGridView.addView(imageView);
        }
    }

    private boolean hasPhotos(ArrayList<File> photos) {
        // Only the first file is checked on disk. A list whose first photo exists counts as having
        // photos.
        return photos != null && !photos.isEmpty() && photos.get(0).exists();
    }

    @Override
    public CheckinRequirements assemble(CheckinRequirements requirements) {
        // The outside note is stored trimmed; onMoveNext has already required it to be non-blank.
        String outsideCondition = String.valueOf(mOutsideEditText.getText()).trim();
        // A blank inside note is replaced with the default string resource.
        String insideCondition = StringUtils.isTrimEmpty(mInsideEditText.getText())
                ? getString(R.string.consigne_start_state_perfect)
                : String.valueOf(mInsideEditText.getText()).trim();

        // Every assemble sets shown to true, along with both trimmed notes.
        WalkaroundInspectionCheckinRequirement requirement = mRequirements.toBuilder()
                .outsideCondition(outsideCondition)
                .insideCondition(insideCondition)
                .shown(true)
                .build();

        // Returns a new check-in copy with only the walkaround requirement replaced.
        return requirements.toBuilder()
                .walkaroundInspectionCheckinRequirement(requirement)
                .build();
    }

    private void startWalkaroundPhotoActivity() {
        final ArrayList<File> photos = mRequirements.getPhotoFiles();
        // The step list is built fresh on each call. If it is empty there is nothing to shoot, and
        // the current photos go straight to the viewer.
        final ArrayList<WalkaroundStep> newSteps = WalkaroundStep.createSteps(mStepFileFactory, true);

        if (newSteps.isEmpty()) {
            startWalkaroundPhotoReviewActivity(photos);
            return;
        }

        // Compares counts only. For example, 8 steps against 8 stored files gives true whether or
        // not those files exist.
        boolean allPicturesTaken = newSteps.size() == photos.size();
        startActivityForResult(WalkaroundCameraActivity.createIntent(getActivity(), newSteps, allPicturesTaken),
                REQUEST_CODE_WALKAROUND_PHOTO);
    }

    private void startWalkaroundPhotoReviewActivity(ArrayList<File> photos) {
        startActivityForResult(WalkaroundPhotoViewerActivity.create(getActivity(), photos), REQUEST_CODE_WALKAROUND_PHOTO_VIEWER);
    }

    private ArrayList<File> createWalkaroundPhotoFiles() {
        // Creates the photo file list through the same step factory that the camera flow uses.
        return WalkaroundStep.createFiles(mStepFileFactory, false);
    }
}
