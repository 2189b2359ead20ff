/*
 * Runs the driver's licence step of check-in, where the user ticks three printed licence details
 * as correct and photographs the front and back of the licence through a camera screen. bind takes
 * a LicenseCheckinRequirement, fills the rows and picks the two photo files, and assemble writes
 * the ticks and files back into that same object; every click handler and picture binder uses the
 * two files, so bind has to run before any of them. Taps start the camera with a request code, and
 * onActivityResult routes a successful result back to refresh that side's thumbnail, asking for
 * the back right after a new front if the back is still missing. onMoveNext lets the flow advance
 * only when the photos pass and all three rows are ticked.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.LicenseCheckinRequirement;
import com.syvafen.android.presentation.agreement.checkin.common.CheckinRequirementFragment;
import com.syvafen.android.presentation.camera.CameraActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ExifUtils;
import com.syvafen.android.util.ValidableUtils;
import com.syvafen.android.view.CheckedTextView;
import com.syvafen.android.view.ForegroundLinearLayout;
import com.raltatia.timber.Timber;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;

public class LicenseCheckinFragment extends CheckinRequirementFragment {

    /**
     * Request codes sent to startActivityForResult and matched again in onActivityResult;
     * dispatchTakePictureIntent also uses them to choose the target file, the instruction text and
     * the icon.
     */
    private static final int CHECK_IN_PHOTO_LICENSE_FRONT = 1;
    private static final int CHECK_IN_PHOTO_LICENSE_BACK = 2;

    protected CheckedTextView mNumberView;
    protected CheckedTextView mDateBirthView;
    protected CheckedTextView mDateIssueView;
    protected ForegroundLinearLayout mLicenceView;
    protected ImageView mLicenseFrontView;
    protected ImageView mLicenseBackView;
    protected NestedScrollView mNestedScrollView;
    protected View mLicenseTitle;
    /**
     * Set by the scroll listener once the bottom of the birth-date row has been on screen and
     * never reset afterwards; until then a failed onMoveNext scrolls to the licence title instead
     * of showing the missing-data dialog.
     */
    private boolean mHasScrolled;
    private LicenseCheckinRequirement mRequirements;
    private File mLicenseFrontFile;
    private File mLicenseBackFile;
    private Picasso mPicasso;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicasso = Picasso.get();
    }

    @Override
    @SuppressLint({"NewApi"})
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkin_license, viewGroup, false);

        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        mNumberView = (CheckedTextView) view.findViewById(R.id.check_license_number);
        mDateIssueView = (CheckedTextView) view.findViewById(R.id.check_license_date_first_issue);
        mDateBirthView = (CheckedTextView) view.findViewById(R.id.check_license_date_birth);
        mLicenceView = (ForegroundLinearLayout) view.findViewById(R.id.check_license);
        mLicenseFrontView = (ImageView) view.findViewById(R.id.check_license_front);
        mLicenseBackView = (ImageView) view.findViewById(R.id.check_license_back);
        mLicenseTitle = view.findViewById(R.id.license_number_title_view);

        mLicenseBackView.setOnLongClickListener(v -> onLicenseBackLongClick());
        mLicenseBackView.setOnClickListener(v -> onLicenseBackClick());
        mLicenseFrontView.setOnLongClickListener(v -> onLicenseFrontLongClick());
        mLicenseFrontView.setOnClickListener(v -> onLicenseFrontClick());
        mLicenceView.setOnClickListener(v -> onLicenseClick());

        mNumberView.setOnClickListener(v -> onCheckClick((Checkable) v));
        mDateBirthView.setOnClickListener(v -> onCheckClick((Checkable) v));
        mDateIssueView.setOnClickListener(v -> onCheckClick((Checkable) v));

        // The visible bottom edge is the view height plus the scroll offset: with height 800 and
        // scrollY 300 it is 1100, so a birth-date row ending at 1050 counts as seen, and the
        // listener then removes itself so the check stops running on every scroll.
        mNestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mNestedScrollView.getHeight() + mNestedScrollView.getScrollY() >= mDateBirthView.getBottom()) {
                    mHasScrolled = true;
                    mNestedScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                }
            }
        });

        return view;
    }

    public void onCheckClick(Checkable textView) {
        // Each tap flips the row, then onRequirementChange passes the new state on to the base
        // class.
        textView.setChecked(!textView.isChecked());
        onRequirementChange();
    }

    public void onLicenseFrontClick() {
        dispatchTakePictureIntent(CHECK_IN_PHOTO_LICENSE_FRONT);
    }

    public boolean onLicenseFrontLongClick() {
        // A long press removes the photo from disk and evicts Picasso's memory-cache entry for
        // that path, so a later shot saved to the same file is not shown from the cache; rebinding
        // then brings back the placeholder or hides both pictures, and returning true consumes the
        // press so the plain click does not also fire.
        mLicenseFrontFile.delete();
        mPicasso.invalidate(mLicenseFrontFile);
        bindLicenseFrontPicture();
        onRequirementChange();
        return true;
    }

    public void onLicenseBackClick() {
        dispatchTakePictureIntent(CHECK_IN_PHOTO_LICENSE_BACK);
    }

    public boolean onLicenseBackLongClick() {
        mLicenseBackFile.delete();
        mPicasso.invalidate(mLicenseBackFile);
        bindLicenseBackPicture();
        onRequirementChange();
        return true;
    }

    public void onLicenseClick() {
        // Opens the camera for the first missing side, front before back, and does nothing once
        // both files exist.
        if (!mLicenseFrontFile.exists()) {
            dispatchTakePictureIntent(CHECK_IN_PHOTO_LICENSE_FRONT);
        } else if (!mLicenseBackFile.exists()) {
            dispatchTakePictureIntent(CHECK_IN_PHOTO_LICENSE_BACK);
        }
    }

    @Override
    public boolean onMoveNext() {
        // Photos are checked before the ticked rows; the dialog's positive action calls
        // onLicenseClick, which opens the camera on whichever side is still missing.
        if (!arePhotosValid()) {

            new MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(R.string.license_check_missing_picture_alert_title)
                    .setMessage(R.string.license_check_missing_picture_alert_message)
                    .setPositiveButton(R.string.license_check_missing_picture_alert_action, (dialog, which) -> onLicenseClick())
                    .setNegativeButton(R.string.shared_cancel, null).show();

            return false;
        }
        if (!areDataValid()) {
            // The first failure before the user has scrolled down only brings the rows into view;
            // after that the dialog explains what is missing and offers to reload the agreement.
            if (!mHasScrolled) {
                requestScroll();
            } else {
                new MaterialAlertDialogBuilder(requireActivity())
                        .setTitle(R.string.license_check_missing_alert_title)
                        .setMessage(R.string.license_check_missing_alert_message)
                        .setPositiveButton(R.string.shared_ok, null)
                        .setNegativeButton(R.string.checkin_open_reload_agreement,
                                (dialog, which) -> requestReloadAgreement()).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onFocus() {
        super.onFocus();
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/license_check", getRentalId());
    }

    private void requestScroll() {
        // Posting runs the scroll after the pending layout pass, so the title's top position is
        // measured by the time it is read.
        mNestedScrollView.post(() -> mNestedScrollView.smoothScrollTo(0, mLicenseTitle.getTop()));
    }

    private boolean areDataValid() {
        return mNumberView.isChecked() && mDateIssueView.isChecked() && mDateBirthView.isChecked();
    }

    private boolean arePhotosValid() {
        return ValidableUtils.isValid(mLicenseFrontFile, mLicenseBackFile);
    }

    @Override
    public void bind(CheckinRequirements checkinRequirements) {
        // When the requirement has no file recorded yet, a path is built from the rental id; that
        // file need not exist on disk, and whether it exists is what every picture and validity
        // check tests.
        mRequirements = checkinRequirements.licenseCheckinRequirement;

        mLicenseFrontFile = mRequirements.frontPictureFile;
        if (mLicenseFrontFile == null) {
            mLicenseFrontFile = LicenseCheckinRequirement.createFrontPictureFile(getActivity(), getRentalId());
        }

        mLicenseBackFile = mRequirements.backPictureFile;
        if (mLicenseBackFile == null) {
            mLicenseBackFile = LicenseCheckinRequirement.createBackPictureFile(getActivity(), getRentalId());
        }
        Timber.d("License Font file : %s", mLicenseFrontFile.getAbsolutePath());
        Timber.d("License Back file : %s", mLicenseBackFile.getAbsolutePath());

        mNumberView.setText(mRequirements.number);
        mNumberView.setChecked(mRequirements.isNumberValid);
        mDateIssueView.setText(mRequirements.displayFirstIssueDate);
        mDateIssueView.setChecked(mRequirements.isIssueDateValid);
        mDateBirthView.setText(mRequirements.displayBirthDate);
        mDateBirthView.setChecked(mRequirements.isBirthDateValid);

        bindLicenseFrontPicture();
        bindLicenseBackPicture();

    }


    @Override
    public CheckinRequirements assemble(CheckinRequirements checkinRequirements) {
        // Copies the current ticks and file paths into the object taken in bind and hangs it back
        // on the shared requirements.
        mRequirements.isNumberValid = mNumberView.isChecked();
        mRequirements.isIssueDateValid = mDateIssueView.isChecked();
        mRequirements.isBirthDateValid = mDateBirthView.isChecked();
        mRequirements.frontPictureFile = mLicenseFrontFile;
        mRequirements.backPictureFile = mLicenseBackFile;

        checkinRequirements.licenseCheckinRequirement = mRequirements;
        return checkinRequirements;
    }

    /*
     * Photo intent
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed camera result leaves the files, views and requirement state as
        // they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CHECK_IN_PHOTO_LICENSE_FRONT:
                onReceiveFrontPicture();
                break;
            case CHECK_IN_PHOTO_LICENSE_BACK:
                onReceiveBackPicture();
                break;
        }
    }

    private void onReceiveFrontPicture() {
        Timber.d("onReceiveFrontPicture");
        // The EXIF data is written to the file before the cache is evicted, so the rebind decodes
        // the finished file rather than a cached earlier image.
        ExifUtils.writeExifToFile(getActivity(), mLicenseFrontFile);

        mPicasso.invalidate(mLicenseFrontFile);
        onRequirementChange();
        bindLicenseFrontPicture();

        // Chains straight to the back photo after a new front when the back is missing; a back
        // result never chains to the front.
        if (!mLicenseBackFile.exists()) {
            dispatchTakePictureIntent(CHECK_IN_PHOTO_LICENSE_BACK);
        }
    }

    private void onReceiveBackPicture() {
        Timber.d("onReceiveBackPicture");
        ExifUtils.writeExifToFile(getActivity(), mLicenseBackFile);

        mPicasso.invalidate(mLicenseBackFile);
        onRequirementChange();
        bindLicenseBackPicture();
    }

    /*
     * Picture
     */

    private void bindLicenseFrontPicture() {
        Timber.d("bindLicenseFrontPicture (%s)", mLicenseFrontFile.getAbsolutePath());

        // Visibility and placeholders are updated before the existence check, so they also follow
        // a deleted file, which then returns without loading anything.
        onPictureChange();

        if (!mLicenseFrontFile.exists()) {
            return;
        }

        // fit waits until the ImageView has a measured size and resizes the decode to it;
        // centerInside keeps the whole licence visible without cropping.
        mPicasso.load(mLicenseFrontFile)
                .fit()
                .centerInside()
                .into(mLicenseFrontView);
    }

    private void bindLicenseBackPicture() {
        Timber.d("bindLicenseBackPicture (%s)", mLicenseBackFile.getAbsolutePath());

        onPictureChange();

        if (!mLicenseBackFile.exists()) {
            return;
        }

        mPicasso.load(mLicenseBackFile)
                .fit()
                .centerInside()
                .into(mLicenseBackView);
    }

    private void onPictureChange() {
        // Two layouts: if either photo exists, the overlay is hidden and both pictures are shown,
        // with the camera placeholder standing in for a missing side; if neither exists, both
        // pictures are made INVISIBLE, which keeps their space, and the overlay is shown.
        if (mLicenseBackFile.exists() || mLicenseFrontFile.exists()) {
            mLicenceView.setForegroundVisible(false);

            if (!mLicenseBackFile.exists()) {
                mLicenseBackView.setImageResource(R.drawable.bkg_placeholder_camera);
            }

            if (!mLicenseFrontFile.exists()) {
                mLicenseFrontView.setImageResource(R.drawable.bkg_placeholder_camera);
            }

            mLicenseBackView.setVisibility(View.VISIBLE);
            mLicenseFrontView.setVisibility(View.VISIBLE);

        } else {
            mLicenseBackView.setVisibility(View.INVISIBLE);
            mLicenseFrontView.setVisibility(View.INVISIBLE);

            mLicenceView.setForegroundVisible(true);
        }
    }

    private void dispatchTakePictureIntent(int requestCode) {
        // Any code other than front is logged as back, but the switch below still throws on an
        // unknown code.
        String screen = requestCode == CHECK_IN_PHOTO_LICENSE_FRONT ? "front" : "back";
        Timber.i("license_checkin_take_picture %s", screen);

        //Init parameters photo
        int instruction;
        File file;
        // Stays 0 for the front side; only the back request passes the flip drawable to the camera
        // screen.
        int icon = 0;

        switch (requestCode) {
            case CHECK_IN_PHOTO_LICENSE_FRONT:
                file = mLicenseFrontFile;
                instruction = R.string.checkin_add_additional_driver_front_picture_instruction;
                break;
            case CHECK_IN_PHOTO_LICENSE_BACK:
                file = mLicenseBackFile;
                instruction = R.string.checkin_add_additional_driver_back_picture_instruction;
                icon = R.drawable.ic_agreement_license_flip;
                break;
            default:
                throw new IllegalStateException("Request code invalid.");
        }

        // Makes any missing parent directories so the camera screen has somewhere to write the
        // file; the result of mkdirs is not checked.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        Intent intent = CameraActivity.createIntent(requireContext(), file, getString(instruction), icon);
        startActivityForResult(intent, requestCode);
    }
}
