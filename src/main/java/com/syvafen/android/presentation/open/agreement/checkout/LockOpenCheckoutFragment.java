/*
 * Runs the car-locking step of an open-rental checkout by supplying lock-specific requests,
 * resources, analytics and agreement updates to AbstractLockOpenAgreementFragment. Every method
 * here is an override, so the base class decides when each one runs. assemble folds a CarLock
 * reply into a rebuilt OpenAgreement: it copies the lock outcome into the lock step, and the
 * reported car state into the fuel, mileage and coordinate fields. onSuccess and onError only
 * schedule background work and send analytics.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.data.model.open.CarLock;
import com.syvafen.android.data.model.open.CarState;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout;
import com.syvafen.android.data.model.open.agreement.OpenAgreementFuel;
import com.syvafen.android.data.model.open.agreement.OpenAgreementLock;
import com.syvafen.android.data.model.open.agreement.OpenAgreementMileage;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.presentation.open.agreement.common.AbstractLockOpenAgreementFragment;
import com.syvafen.android.system.service.open.OpenAgreementServiceTask;
import com.syvafen.android.util.AnalyticsUtils;

import rx.Single;

public class LockOpenCheckoutFragment extends AbstractLockOpenAgreementFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.log("lock_open_checkout.");
    }

    @Override
    public void trackAnalyticsStepEvent(long rentalId) {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/locking", rentalId);
    }

    @Override
    protected Single<CarLock> openLockAction(long rentalId) {
        // A new repository is made on each call; requireContext throws if the fragment is no
        // longer attached.
        OpenRentalRepository repository = new OpenRentalRepository(requireContext());
        return repository.openCarLocks(rentalId);
    }

    @Override
    protected Single<CarLock> openLockAction(long rentalId, long commandId) {
        OpenRentalRepository repository = new OpenRentalRepository(requireContext());
        // Differs from the one-argument overload only in forwarding commandId to the repository.
        return repository.openCarLocks(rentalId, commandId);
    }

    @Override
    protected int getLockerDrawableResId() {
        return R.drawable.img_agreement_opening_door;
    }

    @Override
    protected int getProcessingTitleResId() {
        return R.string.open_agreement_lock_processing_title;
    }

    @Override
    protected int getSuccessTitleResId() {
        return R.string.open_agreement_lock_success_title;
    }

    @Override
    protected int getErrorTitleResId() {
        return R.string.open_agreement_lock_error_title;
    }

    @Override
    protected int getSuccessDescriptionResId() {
        return R.string.open_agreement_lock_success_msg;
    }

    @Override
    protected int getErrorDescriptionResId() {
        return R.string.open_agreement_lock_error_msg;
    }

    @Override
    protected boolean getAgreementCarLockStatus(OpenAgreement agreement) {
        OpenAgreementCheckout checkout = agreement.checkout();
        OpenAgreementCheckout.Steps steps = checkout.steps();
        OpenAgreementLock lock = steps.lock();
        // A missing lock step, or an isLocked that is null or false, both count as not locked.
        return lock != null && Boolean.TRUE.equals(lock.isLocked());
    }

    @Override
    protected OpenAgreement assemble(OpenAgreement agreement, CarLock carLock) {
        if (carLock == null) {
            // A null reply leaves the agreement as it was.
            return agreement;
        }

        OpenAgreementCheckout checkout = agreement.checkout();
        OpenAgreementCheckout.Steps steps = checkout.steps();
        OpenAgreementCheckout.Steps.Builder stepsBuilder = steps.toBuilder();
        // Each builder starts from the current step so that any field not set below keeps its old
        // value.
        OpenAgreementFuel.Builder fuelBuilder = steps.fuel().toBuilder();
        OpenAgreementLock.Builder lockBuilder = steps.lock().toBuilder();
        OpenAgreementMileage.Builder mileageBuilder = steps.mileage().toBuilder();

        lockBuilder.completedAt(carLock.getCompletedAt())
                .displayCompletedAt(carLock.getDisplayCompletedAt())
                .isLocked("success".equals(carLock.getStatus()));

        CarState state = carLock.getCarState();
        // Without a car state, fuel, mileage and coordinates all keep their previous values.
        if (state != null) {
            // sometimes, fuel level is not present
            if (state.getFuelLevel() != null) {
                // Skipping a null fuel level keeps the earlier reading instead of clearing it.
                fuelBuilder.value(state.getFuelLevel());
            }
            // Unlike fuel, coordinates and mileage are copied without a null check, so the state's
            // values replace the old ones as they are.
            lockBuilder.coordinates(state.getCoordinates());
            mileageBuilder.value(state.getMileage());
        }

        stepsBuilder.lock(lockBuilder.build()).fuel(fuelBuilder.build()).mileage(mileageBuilder.build());
        steps = stepsBuilder.build();

        // The new steps must be wrapped back outward, first into the checkout and then into the
        // agreement, because each level is rebuilt rather than modified.
        checkout = checkout.toBuilder().steps(steps).build();

        return agreement.toBuilder().checkout(checkout).build();
    }

    @Override
    public void retry() {
        // The base retry runs first, and the retry view is logged afterwards.
        super.retry();

        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/locking/retry", getRentalId());
    }

    @Override
    protected void onSuccess(CarLock lock) {
        // Schedules OpenAgreementServiceTask for this rental before any analytics are sent.
        OpenAgreementServiceTask.schedule(requireContext(), getRentalId());

        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/locking/successful", getRentalId());

        CarState state = lock.getCarState();
        // The automatic gas-level event fires only when the reply carried a fuel level, which is
        // the same case in which assemble writes fuel.
        boolean fuelLevel = state != null && state.getFuelLevel() != null;
        if (fuelLevel) {
            AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/gas_level/auto", getRentalId());
        }
    }

    @Override
    protected void onError() {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/locking/failed", getRentalId());
    }
}
