/*
 * Lets the user send a central lock or unlock command for the rental, then polls until the car
 * reports a result. Each button builds a Command. proceed subscribes to its createCommand on the
 * io scheduler, shows a progress dialog on subscribe, and delivers the reply on the main thread to
 * a subscriber from getSubscriber. While the reply says "processing", or carries only a command
 * id, checkCommandStatus waits, then re-queries through createCommandCheck with a growing counter.
 * mSubscription holds the one request in flight: each new request unsubscribes the previous one,
 * and onDestroy drops the last. The final result closes the progress dialog, shows a message
 * dialog, and lets the Command send analytics.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.data.model.open.CarLock;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.exception.ServerException;
import com.syvafen.android.fragment.dialog.MaterialDialogFragment;
import com.syvafen.android.fragment.dialog.ProgressDialogFragment;
import com.syvafen.android.presentation.open.agreement.common.AbstractOpenAgreementFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.LogUtil;

import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class TroubleshootCheckoutFragment extends AbstractOpenAgreementFragment {

    private static final String TAG = LogUtil.makeLogTag(TroubleshootCheckoutFragment.class);

    // delays in seconds between two status checks
    private static final int POLLING_NORMAL = 1;
    private static final int POLLING_LONG = 5;

    /**
     * The single request or delayed poll in flight, replaced at every step.
     */
    private Subscription mSubscription;

    private OpenRentalRepository mRentalRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once and shared by both commands and all of their polls.
        mRentalRepository = new OpenRentalRepository(getContext());

        Crashlytics.log("lock_troubleshoot_open_checkout.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_troubleshoot_open_checkout, container, false);
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null) {
            // Cancels any pending delayed poll so that no reply reaches the dialogs after the
            // fragment is destroyed.
            mSubscription.unsubscribe();
        }

        super.onDestroy();
    }

    @Override
    public OpenAgreement assemble(OpenAgreement agreement) {
        // The screen shows no agreement data, so nothing is merged or bound.
        return agreement;
    }

    @Override
    public void bindAgreement(OpenAgreement agreement) {
        // nothing
    }

    @Override
    public void trackAnalyticsStepEvent(long rentalId) {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/post_lock_dashboard", rentalId);
    }

    @OnClick(R.id.btn_open_agreement_locking)
    public void onLockClick() {
        proceed(new Command() {
            @Override
            public Single<CarLock> createCommand() {
                return mRentalRepository.openCarCentralLocks(getRentalId());
            }

            @Override
            public Single<CarLock> createCommandCheck(long commandId) {
                return mRentalRepository.openCarCentralLocks(getRentalId(), commandId);
            }

            @Override
            public void onSuccess() {
                AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/post_lock_dashboard/locking/successful", getRentalId());
            }

            @Override
            public void onError(Throwable e) {
                // A server "not_in_rental_timeframe" error gets its own event path, and any other
                // error counts as failed.
                AnalyticsUtils.sendViewWithObjectId(isTrackTimeFrameError(e) ?
                        "/agreement/open/checkout/post_lock_dashboard/locking/timeframe_error" :
                        "/agreement/open/checkout/post_lock_dashboard/locking/failed", getRentalId());
            }

            @Override
            public int getMessageResId() {
                return R.string.open_agreement_lock_processing_title;
            }
        });

        // Sent as soon as the request is set up, before any reply arrives.
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/post_lock_dashboard/lock", getRentalId());
    }

    @OnClick(R.id.btn_open_agreement_unlocking)
    public void onUnlockClick() {
        proceed(new Command() {
            @Override
            public Single<CarLock> createCommand() {
                return mRentalRepository.openCarCentralUnlocks(getRentalId());
            }

            @Override
            public Single<CarLock> createCommandCheck(long commandId) {
                return mRentalRepository.openCarCentralUnlocks(getRentalId(), commandId);
            }

            @Override
            public void onSuccess() {
                AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/post_lock_dashboard/unlocking/successful", getRentalId());
            }

            @Override
            public void onError(Throwable e) {
                AnalyticsUtils.sendViewWithObjectId(isTrackTimeFrameError(e) ?
                        "/agreement/open/checkout/post_lock_dashboard/unlocking/timeframe_error" :
                        "/agreement/open/checkout/post_lock_dashboard/unlocking/failed", getRentalId());
            }

            @Override
            public int getMessageResId() {
                return R.string.open_agreement_unlock_processing_title;
            }
        });

        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/post_lock_dashboard/unlock", getRentalId());
    }

    private void proceed(final Command command) {
        if (mSubscription != null) {
            // Dropping the old subscription means a second tap, or switching between lock and
            // unlock, cannot let an earlier reply act on the dialogs.
            mSubscription.unsubscribe();
        }

        // The counter starts at 1 with no command id, because the first reply is expected to
        // supply the id.
        mSubscription = command.createCommand()
                .doOnSubscribe(displayProgress(command.getMessageResId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSubscriber(command, null, 1));
    }

    private void checkCommandStatus(final Command command, long commandId, int counter) {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }

        // Polls run at counter 2, 3, 4 and so on, because getSubscriber adds one each round.
        // Counters 2 to 4 therefore wait 1 second, and every check from counter 5 on waits 5
        // seconds.
        int polling = counter < 5 ? POLLING_NORMAL : POLLING_LONG;

        // The Single becomes an Observable to apply delaySubscription, then turns back into a
        // Single. The wait thus falls between the previous reply and the next query, and the
        // progress dialog from proceed stays up throughout.
        mSubscription = command.createCommandCheck(commandId)
                .toObservable()
                .delaySubscription(polling, TimeUnit.SECONDS)
                .toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSubscriber(command, commandId, counter));
    }

    /**
     * commandId is null only for the first request's subscriber.
     */
    private SingleSubscriber<CarLock> getSubscriber(final Command command, final Long commandId, final int counter) {
        return new SingleSubscriber<CarLock>() {
            @Override
            public void onSuccess(CarLock carLock) {
                // A reply that arrives after this subscriber has been unsubscribed is ignored.
                if (isUnsubscribed()) {
                    return;
                }
                if (carLock.getStatus() != null) {
                    switch (carLock.getStatus()) {
                        case "success":
                            // success
                            displaySuccess();
                            command.onSuccess();
                            break;
                        // For example, a first reply of "processing" with command id 42 leads to
                        // checkCommandStatus(42, 2), which queries again after 1 second.
                        case "processing":
                            // Polls with the id the response carries, or else the id this
                            // subscriber was created with.
                            doCheckCommandStatus(command, carLock.getCommandId() != null ? carLock.getCommandId() : commandId, counter);
                            break;
                        case "failed":
                            // error
                            Exception e = new Exception(carLock.getStatus());
                            displayError(e);
                            command.onError(e);
                            break;
                    }
                } else if (carLock.getCommandId() != null) {
                    doCheckCommandStatus(command, carLock.getCommandId(), counter);
                } else if (commandId != null) {
                    doCheckCommandStatus(command, commandId, counter);
                } else {
                    displayError(new IllegalStateException());
                }
            }

            private void doCheckCommandStatus(Command command, Long commandId, int counter) {
                // This parameter shadows the outer commandId, so a null here means neither the
                // reply nor the subscriber supplied an id.
                if (commandId != null) {
                    checkCommandStatus(command, commandId, counter + 1);
                } else {
                    displayError(new IllegalStateException("No command id."));
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isUnsubscribed()) {
                    return;
                }

                // Closes the progress dialog and shows the error, then lets the Command record the
                // analytics event.
                displayError(e);
                command.onError(e);
            }
        };
    }

    private Action0 displayProgress(final int messageResId) {
        return () -> {
            // Checking the tag first keeps a second progress dialog from stacking on an existing
            // one.
            if (getFragmentManager().findFragmentByTag("ProgressDialog") == null) {
                ProgressDialogFragment.create(getString(messageResId))
                        .show(getFragmentManager(), "ProgressDialog");
            }
        };
    }

    private void displayError(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
        CrashlyticsUtils.logException(e);

        // The progress dialog is looked up by tag because it is created inside displayProgress and
        // not kept in a field.
        ProgressDialogFragment fragment = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("ProgressDialog");
        if (fragment != null) {
            fragment.dismiss();
        }

        // ErrorMessageUtils turns the throwable into the text the user sees.
        MaterialDialogFragment.create(0, ErrorMessageUtils.getErrorMessage(getContext(), e),
                getString(R.string.label_close), null, null)
                .show(getFragmentManager(), "ErrorDialog");
    }

    private void displaySuccess() {
        ProgressDialogFragment fragment = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("ProgressDialog");
        if (fragment != null) {
            fragment.dismiss();
        }

        MaterialDialogFragment.create(0, getString(R.string.open_agreement_troubleshoot_lock_sucess_msg),
                getString(R.string.label_close), null, null)
                .show(getFragmentManager(), "ErrorDialog");
    }

    private boolean isTrackTimeFrameError(Throwable e) {
         // True only for a ServerException carrying the "not_in_rental_timeframe" error.
         if (e instanceof ServerException) {
            return ((ServerException) e).isError("not_in_rental_timeframe");
         }

         return false;
    }

    /**
     * createCommand starts the action and createCommandCheck re-queries a known command id. The
     * callbacks send outcome analytics, and getMessageResId gives the progress text.
     */
    private interface Command {
        Single<CarLock> createCommand();

        Single<CarLock> createCommandCheck(long commandId);

        void onSuccess();

        void onError(Throwable e);

        int getMessageResId();
    }
}
