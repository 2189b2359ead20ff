/*
 * Captures front and back photos of one additional driver's license and turns them into a check-in
 * requirement. bind either takes the driver being edited from the host's Callback or creates one
 * whose id is mDriverId, with both picture files derived from that id. The id survives recreation
 * through saved state, so a rebuilt fragment keeps using the same files. Camera request codes 1
 * and 2 write the front and back straight into those files. A finished front shot asks for a
 * missing back, and a finished back shot with both files present saves through the callback. The
 * host must implement Callback, and bind must run before any file access because the file fields
 * are set only there.
 */
package com.syvafen.android.presentation.agreement.checkin.steps.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.syvafen.android.presentation.agreement.checkin.common.CheckinRequirementFragment;
import com.syvafen.android.presentation.camera.CameraActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.view.ForegroundLinearLayout;
import com.raltatia.timber.Timber;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdditionalDriverFragment extends CheckinRequirementFragment {

    private AdditionalDriverCheckinRequirement mAdditionalDriverCheckinRequirement;
    /**
     * Milliseconds at first creation, restored from saved state afterwards; used as the new
     * driver's id and to name its picture files.
     */
    private long mDriverId;

    protected ImageView mLicenseFrontView;
    protected ImageView mLicenseBackView;
    protected ForegroundLinearLayout mLicenseView;

    /**
     * Set only in bind. Whether these files exist on disk is the sole record of which sides have
     * been photographed.
     */
    private File mLicenseFrontFile;
    private File mLicenseBackFile;

    private Callback mCallback;
    private Picasso mPicasso;

    @Override
    public void onAttach(final Activity activity) {
        Timber.d("onAttach %s", activity);

        super.onAttach(activity);

        // Fails fast when the host does not implement Callback, which every save, delete and bind
        // relies on.
        if (activity instanceof Callback == false) {
            throw new IllegalStateException("Activity must implements Callbacks.");
        }

        mCallback = (Callback) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPicasso = Picasso.get();

        // A restored id keeps the same file names across recreation, so photos already taken are
        // found again instead of a fresh, empty pair being made.
        if (savedInstanceState != null && savedInstanceState.containsKey("AdditionalDriverFragment.EXTRA_DRIVER_ID")) {
            mDriverId = savedInstanceState.getLong("AdditionalDriverFragment.EXTRA_DRIVER_ID");
        } else {
            mDriverId = System.currentTimeMillis();
        }

        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/additional_drivers/license_photos", getAgreement().rentalId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_additional_driver, container, false);

        // find view
        mLicenseView = view.findViewById(R.id.check_license);
        mLicenseFrontView = view.findViewById(R.id.check_license_front);
        mLicenseBackView = view.findViewById(R.id.check_license_back);

        // bind click
        mLicenseFrontView.setOnClickListener(v -> onLicenseFrontClick());
        mLicenseBackView.setOnClickListener(v -> onLicenseBackClick());
        mLicenseView.setOnClickListener(v -> onLicenseClick());

        // bind longClick
        mLicenseFrontView.setOnLongClickListener(v -> onLicenseFrontLongClick());
        mLicenseBackView.setOnLongClickListener(v -> onLicenseBackLongClick());

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_additional_driver, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The delete item shows only when both license files exist on disk.
        menu.findItem(R.id.menu_delete).setVisible(arePhotosValid());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_ok) {
            // OK saves only when onMoveNext passes; otherwise its dialog has already been shown
            // and nothing is saved.
            if (onMoveNext()) {
                mCallback.saveDriver(this);
            }
        } else if (itemId == R.id.menu_delete) {
            mCallback.deleteDriver();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores the id so onCreate can restore it instead of taking a new timestamp.
        outState.putLong("AdditionalDriverFragment.EXTRA_DRIVER_ID", mDriverId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMoveNext() {
        // If either side is missing, the dialog's action runs onLicenseClick, which opens the
        // camera for the first missing side; returning false stops the caller from going on.
        if (arePhotosValid() == false) {
            new MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(R.string.license_check_missing_picture_alert_title)
                    .setMessage(R.string.license_check_missing_picture_alert_message)
                    .setPositiveButton(R.string.license_check_missing_picture_alert_action, (dialog, which) -> onLicenseClick())
                    .setNegativeButton(R.string.shared_cancel, null)
                    .show();

            return false;
        }

        return true;
    }

    private boolean arePhotosValid() {
        // True only when both files exist; a deleted or never-taken side makes it false.
        return mLicenseFrontFile.exists() && mLicenseBackFile.exists();
    }

    @Override
    public void bind(final CheckinRequirements requirements) {
        Timber.d("bind");

        // The host gives null for a new driver, and the else branch reuses the stored files of an
        // existing one.
        mAdditionalDriverCheckinRequirement = mCallback.getAdditionalDriverCheckinRequirement();
        if (null == mAdditionalDriverCheckinRequirement) {
            Timber.d("Create additional driver with id #%d", mDriverId);

            // Create files
            mLicenseFrontFile = AdditionalDriverCheckinRequirement.createFrontPictureFile(getActivity(), getAgreement(), mDriverId);
            mLicenseBackFile = AdditionalDriverCheckinRequirement.createBackPictureFile(getActivity(), getAgreement(), mDriverId);

            // Create additional driver
            mAdditionalDriverCheckinRequirement = new AdditionalDriverCheckinRequirement();
            mAdditionalDriverCheckinRequirement.driverId = mDriverId;
            mAdditionalDriverCheckinRequirement.frontPictureFile = mLicenseFrontFile;
            mAdditionalDriverCheckinRequirement.backPictureFile = mLicenseBackFile;
        } else {
            mLicenseFrontFile = mAdditionalDriverCheckinRequirement.frontPictureFile;
            mLicenseBackFile = mAdditionalDriverCheckinRequirement.backPictureFile;
        }

        Timber.d("License Font file : %s", mLicenseFrontFile.getAbsolutePath());
        Timber.d("License Back file : %s", mLicenseBackFile.getAbsolutePath());

        bindLicenseFrontPicture();
        bindLicenseBackPicture();
    }

    @Override
    public CheckinRequirements assemble(final CheckinRequirements requirements) {
        Timber.d("assemble");

        // A null list is replaced by a new empty one, so the add below always has a list to work
        // on.
        List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirements = requirements.additionalDriverCheckinRequirements != null
                ? requirements.additionalDriverCheckinRequirements : new ArrayList<>();
        // Editing an existing driver must not add it twice. A missing list starts out empty.
        if (additionalDriverCheckinRequirements.contains(mAdditionalDriverCheckinRequirement) == false) {
            additionalDriverCheckinRequirements.add(mAdditionalDriverCheckinRequirement);
        }

        // Needed when a new list was made above, since it is not yet attached to the requirements.
        requirements.additionalDriverCheckinRequirements = additionalDriverCheckinRequirements;

        return requirements;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed camera result changes nothing, and the files stay as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 1: license front picture, 2: license back picture
        if (requestCode == 1) {
            onReceiveFrontPicture();
        } else if (requestCode == 2) {
            onReceiveBackPicture();
        }
    }

    private void onReceiveFrontPicture() {
        Timber.d("onReceiveFrontPicture");

        // The path stays the same while its contents change, so the cached bitmap is dropped;
        // otherwise the old picture would be shown again.
        mPicasso.invalidate(mLicenseFrontFile);
        // Through the override below, this also rebuilds the menu so the delete item reflects the
        // new file state.
        onRequirementChange();

        bindLicenseFrontPicture();

        // Chains straight to the back shot when it is still missing; with both present, nothing is
        // saved from here.
        if (mLicenseBackFile.exists() == false) {
            dispatchTakePictureIntent(2);
        }
    }

    private void onReceiveBackPicture() {
        Timber.d("onReceiveBackPicture");

        mPicasso.invalidate(mLicenseBackFile);
        onRequirementChange();

        bindLicenseBackPicture();

        // Saving happens here once both sides exist. For example, retaking the back while the
        // front exists saves and closes at once.
        if (arePhotosValid()) {
            mCallback.saveDriver(this);
        }
    }

    public void onLicenseFrontClick() {
        dispatchTakePictureIntent(1);
    }

    public boolean onLicenseFrontLongClick() {
        // Deleting the file marks the side as not taken. Dropping the cached bitmap and rebinding
        // brings back the camera placeholder. Returning true consumes the long press, so no click
        // follows.
        mLicenseFrontFile.delete();
        mPicasso.invalidate(mLicenseFrontFile);
        bindLicenseFrontPicture();
        onRequirementChange();

        return true;
    }

    public void onLicenseBackClick() {
        dispatchTakePictureIntent(2);
    }

    public boolean onLicenseBackLongClick() {
        mLicenseBackFile.delete();
        mPicasso.invalidate(mLicenseBackFile);
        bindLicenseBackPicture();
        onRequirementChange();

        return true;
    }

    public void onLicenseClick() {
        // Front takes priority over back; when both exist this does nothing.
        if (mLicenseFrontFile.exists() == false) {
            dispatchTakePictureIntent(1);
        } else if (mLicenseBackFile.exists() == false) {
            dispatchTakePictureIntent(2);
        }
    }

    @Override
    protected void onRequirementChange() {
        super.onRequirementChange();
        // Rebuilds the menu so the delete item's visibility follows the current files.
        getActivity().invalidateOptionsMenu();
    }

    private void bindLicenseFrontPicture() {
        Timber.d("bindLicenseFrontPicture (%s)", mLicenseFrontFile.getAbsolutePath());

        // Runs before the existence check, so placeholders and visibility update even when this
        // side has no file.
        onPictureChange();
        if (mLicenseFrontFile.exists() == false) return;

        // fit with centerInside scales the photo to the view's bounds while keeping its aspect
        // ratio.
        mPicasso
                .load(mLicenseFrontFile)
                .fit()
                .centerInside()
                .into(mLicenseFrontView);
    }

    private void bindLicenseBackPicture() {
        Timber.d("bindLicenseBackPicture (%s)", mLicenseBackFile.getAbsolutePath());

        onPictureChange();
        if (mLicenseBackFile.exists() == false) return;

        mPicasso
                .load(mLicenseBackFile)
                .fit()
                .centerInside()
                .into(mLicenseBackView);

    }

    private void onPictureChange() {
        // With no photos, both image views are hidden and the container's foreground shows
        // instead. Once either exists, both views show, and a missing side gets the camera
        // placeholder.
        if (mLicenseBackFile.exists() == false && mLicenseFrontFile.exists() == false) {
            mLicenseBackView.setVisibility(View.INVISIBLE);
            mLicenseFrontView.setVisibility(View.INVISIBLE);
            mLicenseView.setForegroundVisible(true);
        } else {
            mLicenseView.setForegroundVisible(false);
            if (mLicenseBackFile.exists() == false) {
                mLicenseBackView.setImageResource(R.drawable.bkg_placeholder_camera);
            }
            if (mLicenseFrontFile.exists() == false) {
                mLicenseFrontView.setImageResource(R.drawable.bkg_placeholder_camera);
            }
            mLicenseBackView.setVisibility(View.VISIBLE);
            mLicenseFrontView.setVisibility(View.VISIBLE);
        }
    }

    private void dispatchTakePictureIntent(final int requestCode) {
        Timber.i("additional_driver_take_picture %s", (requestCode == 1 ? "front" : "back"));

        File licenseFile;
        int drawableResourceId;
        int labelResourceId;
        // The front shot uses 0, meaning no overlay drawable, while the back shot shows the flip
        // icon. Any other code is rejected.
        if (1 == requestCode) {
            drawableResourceId = 0;
            licenseFile = mLicenseFrontFile;
            labelResourceId = R.string.checkin_add_additional_driver_front_picture_instruction;
        } else if (2 == requestCode) {
            drawableResourceId = R.drawable.ic_agreement_license_flip;
            licenseFile = mLicenseBackFile;
            labelResourceId = R.string.checkin_add_additional_driver_back_picture_instruction;
        } else {
            throw new IllegalStateException("Request code invalid.");
        }

        if (licenseFile.exists() == false) {
            // Makes sure the directory exists so the camera can write the file; when the file
            // already exists its directory does too.
            licenseFile.getParentFile().mkdirs();
        }

        // The request code comes back through onActivityResult, which decides which side to
        // reload.
        startActivityForResult(
                CameraActivity.createIntent(requireContext(), licenseFile, getString(labelResourceId), drawableResourceId),
                requestCode
        );
    }

    /**
     * Implemented by the host: saveDriver receives this fragment so the host can call assemble,
     * deleteDriver removes the current driver, and the getter returns the driver being edited or
     * null for a new one.
     */
    public interface Callback {
        void saveDriver(AdditionalDriverFragment fragment);

        void deleteDriver();

        AdditionalDriverCheckinRequirement getAdditionalDriverCheckinRequirement();
    }

}
