package com.syvafen.android.presentation.agreement;

import android.content.Context;
import android.content.Intent;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.AgreementState;
import com.syvafen.android.data.repository.AgreementRepository;
import com.syvafen.android.database.AgreementTable;
import com.syvafen.android.presentation.agreement.checkin.common.CheckinCloseAdapter;
import com.syvafen.android.presentation.agreement.checkin.common.CheckinOpenAdapter;
import com.syvafen.android.presentation.agreement.checkout.common.CheckoutCloseAdapter;
import com.syvafen.android.presentation.agreement.checkout.common.CheckoutOpenAdapter;
import com.syvafen.android.presentation.agreement.common.AbstractAgreementActivity;
import com.syvafen.android.presentation.agreement.common.CheckinCheckoutAdapter;
import com.syvafen.android.system.worker.agreement.MobileAgreementWorker;

import rx.Observable;

/**
 * The mobile agreement of a rental (a car without a connected box): check-in (checks, review,
 * signatures) then, later, check-out, on the phone the owner and the driver share. The agreement
 * is the one stored on this device for the rental, else a new one from the server; each closed
 * check-in or check-out is uploaded by {@link MobileAgreementWorker}.
 */
public class AgreementActivity extends AbstractAgreementActivity {

    public static Intent create(Context context, long rentalId) {
        return AbstractAgreementActivity.create(context, AgreementActivity.class, rentalId);
    }

    @Override
    protected Observable<Agreement> loadAgreement(long rentalId) {
        Context context = getApplicationContext();
        return Observable.fromCallable(() -> AgreementTable.loadAgreementSynchronous(context, rentalId))
                .flatMap(stored -> {
                    if (stored != null) {
                        return Observable.just(stored);
                    }
                    // A first opening: the server's agreement, moved to its next state and kept.
                    return new AgreementRepository(context).getNewAgreement(rentalId)
                            .flatMap(agreement -> AgreementTable.getSaveAgreementObservable(context, agreement)
                                    .andThen(Observable.just(agreement)));
                });
    }

    @Override
    protected CheckinCheckoutAdapter getCheckinCheckoutAdapter(Agreement agreement) {
        AgreementState state = agreement.currentState;
        if (state == null) {
            return new CheckinOpenAdapter();
        }
        switch (state) {
            case CheckinClose:
                return new CheckinCloseAdapter();
            case CheckoutOpen:
                return new CheckoutOpenAdapter();
            case CheckoutClose:
                return new CheckoutCloseAdapter();
            case None:
            case CheckinOpen:
            default:
                return new CheckinOpenAdapter();
        }
    }

    @Override
    protected void onAgreementStateChanged(AgreementState fromState, AgreementState toState) {
        // A signed check-in or check-out is sent in the background, retried until it succeeds.
        if (toState == AgreementState.CheckinClose && fromState != AgreementState.CheckinClose) {
            MobileAgreementWorker.scheduleCheckin(getApplicationContext(), getAgreement().rentalId);
        } else if (toState == AgreementState.CheckoutClose && fromState != AgreementState.CheckoutClose) {
            MobileAgreementWorker.scheduleCheckout(getApplicationContext(), getAgreement().rentalId);
        }
    }
}
