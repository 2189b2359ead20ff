/*
 * Runs a car lock command through the subclass's openLockAction calls and shows its progress, its
 * outcome and a retry button. bindAgreement picks the starting point: resume polling a saved
 * command, redisplay a saved reply, show success if the agreement already records the lock, or
 * else call lock. lock sends the first request. If the reply carries a command id,
 * checkCommandStatus polls with the second openLockAction until the status leaves "processing". On
 * success the activity finishes two seconds later, and on failure the retry button appears.
 */
package com.syvafen.android.presentation.open.agreement.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvafen.android.R;
import com.syvafen.android.data.model.car.Car;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.model.open.CarLock;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.presentation.common.CircleProgressBar;
import com.syvafen.android.transformation.CircleTransform;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class AbstractLockOpenAgreementFragment extends AbstractOpenAgreementFragment {

    private static final String TAG = LogUtil.makeLogTag(AbstractLockOpenAgreementFragment.class);

    /**
     * Bundle key that keeps mCarLock across recreation, so bindAgreement can resume polling a
     * command that is still processing.
     */
    private static final String STATE_CAR_LOCK = "AbstractLockOpenAgreementFragment.CAR_LOCK";
    @BindView(R.id.open_agreement_lock_description)
    protected TextView mStatusDescriptionView;
    @BindView(R.id.open_agreement_lock_title)
    protected TextView mStatusTitleView;
    @BindView(R.id.open_agreement_lock_progress)
    protected CircleProgressBar mLockProgressBar;
    @BindView(R.id.open_agreement_lock_retry_button)
    protected Button mRetryButton;
    @BindView(R.id.open_agreement_lock_car_picture)
    protected ImageView mCarPhotoView;
    /**
     * Latest CarLock reply from either request, or null before the first reply. assemble passes it
     * on to the subclass.
     */
    private CarLock mCarLock;
    /**
     * Starts false and stays false while a request runs. It becomes true once a success or an
     * error is shown.
     */
    private boolean mIsBackButtonEnabled;

    /**
     * Only one request runs at a time: lock and checkCommandStatus unsubscribe the previous
     * request before storing the new one, and onDestroy unsubscribes the last.
     */
    private Subscription mSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_agreement_lock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            mCarLock = savedInstanceState.getParcelable(STATE_CAR_LOCK);
        }
        mLockProgressBar.setImageResource(getLockerDrawableResId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAR_LOCK, mCarLock);
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean isBackButtonEnabled() {
        return mIsBackButtonEnabled;
    }

    @Override
    public OpenAgreement assemble(OpenAgreement agreement) {
        return assemble(agreement, mCarLock);
    }

    @OnClick(R.id.open_agreement_lock_retry_button)
    public void retry() {
        lock();
    }

    /**
     * Puts the screen back into its working state before the first request: progress running,
     * description and retry button hidden, back disabled.
     */
    public void lock() {
        mIsBackButtonEnabled = false;
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mLockProgressBar.start();
        mStatusTitleView.setText(getProcessingTitleResId());
        mStatusDescriptionView.setVisibility(View.INVISIBLE);
        mRetryButton.setVisibility(View.INVISIBLE);

        mSubscription = openLockAction(getAgreement().rentalId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<CarLock>() {
                    @Override
                    public void onSuccess(CarLock value) {
                        mCarLock = value;
                        // A reply with a command id starts polling at check count 1. A reply
                        // without one is shown directly, unless the request was cancelled.
                        if (value.getCommandId() != null) {
                            checkCommandStatus(value.getCommandId(), 1);
                        } else if (!isUnsubscribed()) {
                            bindCarLock(value);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Shows no error for a request that was already cancelled.
                        if (isUnsubscribed()) return;
                        bindError(error);
                    }
                });
    }

    private void checkCommandStatus(final long commandId, final int checkCount) {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }

        // Poll every second for the first attempts, then back off to five seconds.
        final int delay = checkCount <= 4 ? 1 : 5;
        // delaySubscription holds back the request itself. Checks 1 to 4 wait one second and later
        // checks wait five, so, ignoring request time, the fifth check starts about 9 seconds
        // after polling begins. doOnSuccess calls onCommandSuccess for every reply, processing
        // ones included, before the switch to the main thread.
        mSubscription = openLockAction(getAgreement().rentalId(), commandId)
                .toObservable()
                .delaySubscription(delay, TimeUnit.SECONDS)
                .toSingle()
                .subscribeOn(Schedulers.io())
                .doOnSuccess(this::onCommandSuccess)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<CarLock>() {
                    @Override
                    public void onSuccess(CarLock value) {
                        mCarLock = value;

                        // While the status is "processing", polling continues with the count
                        // raised by one, which also replaces mSubscription. Any other status is
                        // shown, unless this request was cancelled.
                        if ("processing".equals(value.getStatus())) {
                            checkCommandStatus(commandId, checkCount + 1);
                        } else if (!isUnsubscribed()) {
                            bindCarLock(value);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (isUnsubscribed()) return;
                        bindError(error);
                    }
                });
    }

    @Override
    public void bindAgreement(OpenAgreement agreement) {
        bindCar(agreement.rental().car());

        // Resuming a saved processing command restarts polling from check count 1, so the
        // one-second delays apply again.
        if (mCarLock != null && "processing".equals(mCarLock.getStatus())
                && mCarLock.getCommandId() != null) {
            mLockProgressBar.start();
            mStatusTitleView.setText(getProcessingTitleResId());
            checkCommandStatus(mCarLock.getCommandId(), 1);
        } else if (mCarLock != null) {
            bindCarLock(mCarLock);
        } else if (getAgreementCarLockStatus(agreement)) {
            onLockSuccess();
        } else {
            lock();
        }
    }

    private void bindCar(@NonNull Car car) {
        CarPhotos carPhotos = car.getMainPhoto();
        if (carPhotos == null) {
            mCarPhotoView.setImageResource(R.drawable.ic_car_placeholder);
        } else {
            Picasso.get()
                    .load(carPhotos.getThumbUrl())
                    .noFade()
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_car_placeholder)
                    .error(R.drawable.ic_car_placeholder)
                    .into(mCarPhotoView);
        }
    }

    private void bindCarLock(CarLock carLock) {
        // Only "success" and "failed" change the screen; any other status leaves the progress as
        // it is.
        if ("success".equals(carLock.getStatus())) {
            onLockSuccess();
        } else if ("failed".equals(carLock.getStatus())) {
            onLockError();
        }
    }

    /**
     * Writes the reply into the agreement through the subclass's assemble and saves it, passing
     * onSuccess with this reply as the saveAgreement callback.
     */
    private void onCommandSuccess(CarLock lock) {
        OpenAgreement agreement = assemble(getAgreement(), lock);
        saveAgreement(agreement, () -> onSuccess(lock));
    }

    private void onLockError() {
        mStatusTitleView.setText(getErrorTitleResId());
        mStatusDescriptionView.setText(getErrorDescriptionResId());
        mStatusDescriptionView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
        mLockProgressBar.onError();
        mIsBackButtonEnabled = true;
        onError();
    }

    private void onLockSuccess() {
        mStatusTitleView.setText(getSuccessTitleResId());
        mStatusDescriptionView.setText(getSuccessDescriptionResId());
        mStatusDescriptionView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.INVISIBLE);
        mLockProgressBar.onSuccess();
        mIsBackButtonEnabled = true;
        scheduleFinish();
    }

    /**
     * If the fragment has been detached within the two seconds, getActivity returns null and
     * nothing is finished.
     */
    private void scheduleFinish() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.finish();
        }, TimeUnit.SECONDS.toMillis(2));
    }

    private void bindError(Throwable throwable) {
        // Logs the error and reports it to Crashlytics, then shows the same screen as a "failed"
        // status.
        Log.e(TAG, "onError : " + throwable.getMessage(), throwable);
        CrashlyticsUtils.logException(throwable);
        onLockError();
    }

    protected abstract boolean getAgreementCarLockStatus(OpenAgreement agreement);

    protected abstract Single<CarLock> openLockAction(long rentalId);

    protected abstract Single<CarLock> openLockAction(long rentalId, long commandId);

    @DrawableRes
    protected abstract int getLockerDrawableResId();

    @StringRes
    protected abstract int getProcessingTitleResId();

    @StringRes
    protected abstract int getSuccessTitleResId();

    @StringRes
    protected abstract int getSuccessDescriptionResId();

    @StringRes
    protected abstract int getErrorTitleResId();

    @StringRes
    protected abstract int getErrorDescriptionResId();

    /**
     * carLock is null when assemble(OpenAgreement) is called before any reply has arrived.
     */
    protected abstract OpenAgreement assemble(OpenAgreement agreement, CarLock carLock);

    protected abstract void onSuccess(@NonNull CarLock carLock);

    protected abstract void onError();

}
