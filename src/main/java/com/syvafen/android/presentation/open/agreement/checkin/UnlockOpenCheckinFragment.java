/*
 * Runs the car-unlock step of check-in on top of a shared lock fragment base class. It gives the
 * repository call that unlocks the car, merges the returned lock result and car readings into the
 * agreement's check-in steps, and reports whether the agreement already records an unlock. When
 * the base class reports success, it schedules a delayed agreement send and logs analytics views.
 * Failure and retry also log views. Resource getters supply the texts and icon the base class
 * shows for the processing, success and error states.
 */
package com.syvafen.android.presentation.open.agreement.checkin;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.data.model.open.CarLock;
import com.syvafen.android.data.model.open.CarState;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckin;
import com.syvafen.android.data.model.open.agreement.OpenAgreementFuel;
import com.syvafen.android.data.model.open.agreement.OpenAgreementLock;
import com.syvafen.android.data.model.open.agreement.OpenAgreementMileage;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.presentation.open.agreement.common.AbstractLockOpenAgreementFragment;
import com.syvafen.android.system.service.open.OpenAgreementServiceTask;
import com.syvafen.android.util.AnalyticsUtils;

import java.util.concurrent.TimeUnit;

import rx.Single;

public class UnlockOpenCheckinFragment extends AbstractLockOpenAgreementFragment {
    /**
     * Fifteen minutes expressed as 900 seconds, passed to OpenAgreementServiceTask.schedule as its
     * delay.
     */
    private static final long AGREEMENT_AUTO_SEND_DELAY = TimeUnit.MINUTES.toSeconds(15);

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("unlock_open_checkin.");
    }

    @Override
    public void trackAnalyticsStepEvent(long rentalId) {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/unlocking", rentalId);
    }

    @Override
    protected Single<CarLock> openLockAction(long rentalId) {
        return new OpenRentalRepository(requireContext()).openCarUnlocks(rentalId);
    }

    /**
     * Same unlock request as above, but also passes a specific car id to the repository.
     */
    @Override
    protected Single<CarLock> openLockAction(long rentalId, long carId) {
        return new OpenRentalRepository(requireContext()).openCarUnlocks(rentalId, carId);
    }

    @Override
    protected OpenAgreement assemble(OpenAgreement rental, CarLock carLock) {
        if (carLock == null) return rental;
        final OpenAgreementCheckin checkin = rental.checkin();
        final OpenAgreementCheckin.Steps steps = checkin.steps();

        final OpenAgreementFuel.Builder sFuel = steps.fuel().toBuilder();
        final OpenAgreementMileage.Builder sMileage = steps.mileage().toBuilder();
        final OpenAgreementLock.Builder sUnlock = steps.unlock().toBuilder();
        final OpenAgreementCheckin.Steps.Builder sStepsBuilder = steps.toBuilder();

        final CarState carState = carLock.getCarState();

        // Completion times are copied whatever the outcome. isUnlocked is true only for the exact
        // status "success", so any other status, or a null one, records false.
        sUnlock.completedAt(carLock.getCompletedAt())
            .displayCompletedAt(carLock.getDisplayCompletedAt())
            .isUnlocked("success".equals(carLock.getStatus()));

        // Each reading overwrites the agreement only when it is non-null, so missing readings keep
        // the values already stored. A reported fuel level also marks fuel as filled in
        // automatically.
        if (carState != null) {
            if (carState.getFuelLevel() != null) {
                sFuel.isAuto(true).value(carState.getFuelLevel());
            }
            if (carState.getPreviousRentalFuelLevel() != null) {
                sFuel.previousRentalFuelLevel(carState.getPreviousRentalFuelLevel());
            }
            if (carState.getMileage() != null) {
                sMileage.value(carState.getMileage());
            }
            if (carState.getCoordinates() != null) {
                sUnlock.coordinates(carState.getCoordinates());
            }
        }

        // Puts the three rebuilt steps back in, keeping any other steps as they were.
        sStepsBuilder.fuel(sFuel.build()).mileage(sMileage.build()).unlock(sUnlock.build());

        // Nests the new steps into a copied check-in and then into a copied rental, so fields this
        // method does not touch are preserved.
        return rental.toBuilder().checkin(
            checkin.toBuilder().steps(sStepsBuilder.build()).build()
        ).build();
    }

    @Override
    protected boolean getAgreementCarLockStatus(OpenAgreement rental) {
        OpenAgreementLock unlock = rental.checkin().steps().unlock();
        // Returns false when the unlock step is missing or isUnlocked is null or false. Only an
        // explicit true counts.
        return unlock != null && Boolean.TRUE.equals(unlock.isUnlocked());
    }

    @Override public void retry() {
        super.retry();
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/unlocking/retry", getRentalId());
    }

    @Override protected void onSuccess(CarLock carLock) {
        // Queues the agreement to be sent automatically after the delay, using the current rental
        // id.
        OpenAgreementServiceTask.schedule(requireContext(), getRentalId(), AGREEMENT_AUTO_SEND_DELAY);
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/unlocking/successful", getRentalId());

        final CarState carState = carLock.getCarState();
        // Uses the same condition under which assemble marks fuel as automatic, so the gas-level
        // view is logged only when the car reported a fuel level.
        final boolean sendGasFuel = (carState != null && carState.getFuelLevel() != null);
        if (sendGasFuel) {
            AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/gas_level/auto", getRentalId());
        }
    }

    @Override protected void onError() {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/unlocking/failed", getRentalId());
    }

    @Override protected int getErrorDescriptionResId() {
        return R.string.checkin_unlocking_error_description;
    }

    @Override protected int getErrorTitleResId() {
        return R.string.checkin_unlocking_error_title;
    }

    @Override protected int getLockerDrawableResId() {
        return R.drawable.ic_car_unlock;
    }

    @Override protected int getProcessingTitleResId() {
        return R.string.checkin_unlocking_your_car;
    }

    @Override protected int getSuccessDescriptionResId() {
        return R.string.checkin_unlocking_success_description;
    }

    @Override protected int getSuccessTitleResId() {
        return R.string.checkin_unlocking_success_title;
    }

}
