/*
 * Drives the multi-step checkout flow for the agreement activity: six fragment classes indexed by
 * position, a back-navigation table and a finish gate. finish hands the decision to the
 * adjustments fragment when that fragment is current. Otherwise, if the agreement is in
 * CheckoutClose with exterior damage reported and no photos sent yet, it blocks finishing and
 * shows a dialog that can send the damage photos. mDamagedPhotosSent and mSharedFile carry the
 * result of that send into later finish, onResume and onDestroy calls.
 */
package com.syvafen.android.presentation.agreement.checkout.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.AgreementState;
import com.syvafen.android.data.model.agreement.checkout.requirements.ExteriorInspectionCheckoutRequirement;
import com.syvafen.android.helper.AgreementPhotosSender;
import com.syvafen.android.presentation.agreement.checkout.HomeCheckoutFragment;
import com.syvafen.android.presentation.agreement.checkout.steps.CompleteCheckoutFragment;
import com.syvafen.android.presentation.agreement.checkout.steps.ReviewCheckoutFragment;
import com.syvafen.android.presentation.agreement.checkout.steps.ReviewHomeCheckoutFragment;
import com.syvafen.android.presentation.agreement.checkout.steps.SignatureCheckoutFragment;
import com.syvafen.android.presentation.agreement.checkout.steps.adjustements.AdjustmentsCheckoutFragment;
import com.syvafen.android.presentation.agreement.common.AbstractAgreementActivity;
import com.syvafen.android.presentation.agreement.common.CheckinCheckoutAdapter;
import com.syvafen.android.util.AnalyticsUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CheckoutOpenAdapter implements CheckinCheckoutAdapter {
    private final Class[] mFragmentClasses = {
            HomeCheckoutFragment.class,
            ReviewHomeCheckoutFragment.class,
            ReviewCheckoutFragment.class,
            SignatureCheckoutFragment.class,
            AdjustmentsCheckoutFragment.class,
            CompleteCheckoutFragment.class,
    };

    /**
     * Index-aligned with mFragmentClasses. Positions 0 to 2 go back to 0,
     * SignatureCheckoutFragment at 3 goes back to ReviewCheckoutFragment at 2, and the adjustments
     * and complete steps at 4 and 5 map to -1.
     */
    private final int[] mPreviousPosition = {0, 0, 0, 2, -1, -1};

    /**
     * Set only after the photo send completes. Once true, finish no longer shows the damage dialog
     * and onResume closes the activity.
     */
    private boolean mDamagedPhotosSent;
    /**
     * Last file emitted by the photo sender, kept so onDestroy can pass it to the permission
     * revoke.
     */
    private File mSharedFile;

    @Override
    public int getPreviousPosition(final int position) {
        return mPreviousPosition[position];
    }

    @Override
    public Fragment instantiateFragment(final Context context, final int position) {
        return Fragment.instantiate(context, mFragmentClasses[position].getName());
    }

    @Override
    public int getCount() {
        return mFragmentClasses.length;
    }

    @Override
    public Class getFragmentClass(final int position) {
        // Out-of-range positions yield null rather than throwing, so finish can compare any
        // current position; for example, -1 gives null and falls through to the state check.
        return position < 0 || position >= mFragmentClasses.length ? null
                : mFragmentClasses[position];
    }

    @Override
    public boolean finish(final AbstractAgreementActivity activity, final Agreement agreement) {
        // On the adjustments step the fragment alone decides, and the damage check below is not
        // reached.
        if (getFragmentClass(activity.getCurrentPosition()) == AdjustmentsCheckoutFragment.class) {
            return onFinishOnAdjustments(activity, agreement);
        }

        AgreementState currentState = agreement.currentState;

        // The agreement must already carry a checkout with its requirements at this point.
        ExteriorInspectionCheckoutRequirement exteriorInspectionCheckoutRequirement =
                agreement.agreementCheckout.checkoutRequirements
                        .exteriorInspectionCheckoutRequirement;

        // Example: state CheckoutClose, hasBeenDamaged true and photos not yet sent gives false
        // and shows the dialog. After a completed send, the same agreement gives true.
        if (AgreementState.CheckoutClose.equals(currentState)
                && exteriorInspectionCheckoutRequirement.hasBeenDamaged
                && !mDamagedPhotosSent) {
            onFinishWithDamages(activity, agreement);

            // do not continue
            return false;
        }

        // continue
        return true;
    }

    private boolean onFinishOnAdjustments(final AbstractAgreementActivity activity,
                                          final Agreement agreement) {
        AdjustmentsCheckoutFragment fragment = ((AdjustmentsCheckoutFragment) activity
                .getCurrentFragment());
        return fragment.onFinish();
    }

    private void onFinishWithDamages(final AbstractAgreementActivity activity,
                                     final Agreement agreement) {
        // The dialog is not cancelable, so the user must pick one of the two buttons. The
        // builder's null listeners are replaced below through setButton once the dialog is shown.
        final AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.checkout_adjustments_report_damage_alert_title)
                .setMessage(R.string.checkout_adjustments_report_damage_alert_message)
                .setPositiveButton(R.string.checkout_adjustments_report_damage_alert_confirm, null)
                .setNegativeButton(R.string.shared_no, null)
                .setCancelable(false)
                .show();

        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                activity.getString(R.string.checkout_adjustments_report_damage_alert_confirm),
                (dialogInterface, i) -> {
                    // If a send already completed, confirming just closes the activity; otherwise
                    // it starts the send.
                    if (mDamagedPhotosSent) {
                        dialog.dismiss();
                        activity.forceFinish();
                    } else {
                        sendPhotos(dialog, activity, agreement);
                    }
                });

        // Declining skips the photos and force-finishes the activity.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.shared_no),
                (dialogInterface, i) -> {
                    dialog.dismiss();

                    activity.forceFinish();
                });

        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/incident_report_send",
                agreement.rentalId);
    }

    private void sendPhotos(final AlertDialog dialog,
                            final Activity activity,
                            final Agreement agreement) {
        // Prepares and shares the photos on the IO scheduler and delivers results on the main
        // thread. At subscription the dialog switches to a wait message with both buttons hidden.
        // Completion dismisses it and marks the photos as sent. An error only dismisses it and
        // leaves the flag false, so a later finish shows the dialog again. Each emitted file
        // replaces mSharedFile, and the final handling is left to AgreementPhotosSender's
        // subscriber.
        AgreementPhotosSender.prepareAndSharePhotos(activity, agreement)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    dialog.setMessage(activity.getString(R.string.shared_please_wait));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                })
                .doOnCompleted(() -> {
                    dialog.dismiss();

                    mDamagedPhotosSent = true;
                })
                .doOnError(throwable -> dialog.dismiss())
                .doOnNext(sharedFile -> mSharedFile = sharedFile)
                .subscribe(AgreementPhotosSender.subscriber(activity, agreement));

        AnalyticsUtils.sendViewWithObjectId(
                "/agreement/mobile/checkout/incident_report_send/click",
                agreement.rentalId);
    }

    @Override
    public void onResume(AbstractAgreementActivity activity) {
        // Once the photos were sent, resuming the activity closes it right away.
        if (mDamagedPhotosSent) {
            activity.forceFinish();
        }
    }

    @Override
    public void onDestroy(AbstractAgreementActivity activity) {
        // mSharedFile is still null here if no file was emitted.
        AgreementPhotosSender.legacyRevokeFileReadPermission(activity, mSharedFile);

    }
}
