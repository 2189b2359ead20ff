/*
 * Posts the locally stored agreement of one rental to the server as a check-in or a check-out, as
 * a schedulable ServiceTask. The static schedule methods put the rental id and post type in a
 * Bundle. The constructor reads them back, and onStart loads the agreement once from the local
 * database. The post itself is a suspending repository call wrapped in an RxJava Single that runs
 * on an io thread and reports on the main thread. Success clears the rental's failure count,
 * records analytics and stops without retry. Failure increments the count and either stops for a
 * retry or resets the count and stops for good.
 */
package com.syvafen.android.system.service.agreement;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.syvafen.android.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.repository.AgreementRepository;
import com.syvafen.android.database.AgreementOpenHelper;
import com.syvafen.android.database.AgreementTable;
import com.syvafen.android.domain.agreement.AgreementLogmaticLogger;
import com.syvafen.android.domain.agreement.AgreementPostFailureManager;
import com.syvafen.android.domain.agreement.AgreementPostTokenManager;
import com.syvafen.android.presentation.agreement.AgreementActivity;
import com.syvafen.android.system.service.common.task.ServiceTask;
import com.syvafen.android.system.service.common.task.ServiceTaskExecutor;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.Random;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import retrofit2.HttpException;
import retrofit2.Response;
import rx.Single;

import rx.Observer;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AgreementServiceTask extends ServiceTask {

    private static final String TAG = LogUtil.makeLogTag(AgreementServiceTask.class);

    /**
     * The tag combines post type and rental id, for example "AgreementServiceTaskCheckin42" for
     * rental 42, so a check-in and a check-out of the same rental are scheduled under different
     * tags.
     */
    public static void scheduleCheckinPost(Context context, long rentalId) {
        Bundle bundle = create(rentalId, POST_TYPE_CHECKIN);
        schedule(context, SERVICE_ID, "AgreementServiceTaskCheckin" + rentalId,
                bundle, 0);
    }

    public static void scheduleCheckoutPost(Context context, long rentalId) {
        Bundle bundle = create(rentalId, POST_TYPE_CHECKOUT);
        schedule(context, SERVICE_ID,
                "AgreementServiceTaskCheckout" + rentalId, bundle, 0);
    }

    /**
     * Every schedule call in this class passes this same service id.
     */
    private static final int SERVICE_ID = 1;

    private static final String EXTRA_RENTAL_ID = "AgreementServiceTask.RENTAL_ID";
    private static final String EXTRA_TYPE = "AgreementServiceTask.TYPE";
    /**
     * Post types must differ from -1, which the constructor treats as a missing value.
     */
    private static final int POST_TYPE_CHECKIN = 1;
    private static final int POST_TYPE_CHECKOUT = 2;

    private final AgreementRepository mRepository;
    private final AgreementLogmaticLogger mLogmatic = new AgreementLogmaticLogger(this);

    private int mPostType;
    private long mRentalId;

    private static Bundle create(long rentalId, int postType) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_RENTAL_ID, rentalId);
        bundle.putInt(EXTRA_TYPE, postType);
        return bundle;
    }

    public AgreementServiceTask(Context context, ServiceTaskExecutor serviceTaskExecutor,
            Bundle bundle) {
        super(context, serviceTaskExecutor, bundle);
        mRepository = new AgreementRepository(context);

        // A missing key reads as -1, so a real rental id of -1 could not be told apart from an
        // absent one.
        mRentalId = bundle.getLong(EXTRA_RENTAL_ID, -1);
        mPostType = bundle.getInt(EXTRA_TYPE, -1);

        // If either parameter is missing, the task is stopped without retry right away.
        if (mRentalId == -1 || mPostType == -1) {
            stopNoRetry(new IllegalStateException("No parameters found."));
        }
    }

    @Override
    public void onStart() {
        // A new database wrapper is opened on each start and closed in onCompleted or onError, so
        // it does not outlive the query.
        AgreementOpenHelper openHelper = new AgreementOpenHelper(getContext());
        SqlBrite sqlBrite = SqlBrite.create();
        BriteDatabase briteDatabase = sqlBrite.wrapDatabaseHelper(openHelper, Schedulers.io());
        // take(1) keeps only the first result of the query, after which the stream completes and
        // onCompleted closes the database. The post started in onNext runs in its own subscription
        // and does not depend on that connection.
        AgreementTable.loadAgreement(briteDatabase, mRentalId)
                .take(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Agreement>() {
                    @Override
                    public void onCompleted() {
                        briteDatabase.close();
                    }

                    @Override
                    public void onError(Throwable e) {
                        briteDatabase.close();
                        stopNoRetry(e);
                    }

                    @Override
                    public void onNext(Agreement agreement) {
                        // A false result means no agreement row or an unknown type, so the task
                        // stops at once. True means a post was started, and the stop comes later
                        // from that post's callbacks.
                        if (!postAgreement(agreement, mPostType)) {
                            stopNoRetry();
                        }
                    }
                });
    }

    @Override
    public Notification getForegroundNotification() {
        Random random = new Random();
        // The request code is drawn from 0 to 2047 and is part of the PendingIntent's identity,
        // which lowers the chance that notifications for different rentals share one
        // PendingIntent.
        int id = random.nextInt(2048);
        Intent intent = AgreementActivity.create(getContext(), mRentalId);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), id, intent, 0);
        String title = String.format("%s #%d",
                getContext().getString(R.string.agreement_service_title), mRentalId);
        String message =
                getContext().getString(R.string.agreement_service_desc);
        // The notification is built on the "background" channel, and tapping it opens the
        // agreement screen for this rental.
        return new NotificationCompat.Builder(getContext(), "background")
                .setSmallIcon(R.drawable.ico_syvafen_notification)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .build();
    }

    /**
     * Posts an agreement.
     *
     * @param agreement  The agreement.
     * @param agreemType It must be {@link #POST_TYPE_CHECKIN} or {@link #POST_TYPE_CHECKOUT}
     * @return {@code false} if the agreement cannot be posted.
     */
    private boolean postAgreement(Agreement agreement, int agreemType) {
        // A null agreement, meaning no stored row for this rental, is reported as unpostable.
        if (agreement == null) {
            return false;
        }
        switch (agreemType) {
            case POST_TYPE_CHECKIN:
                return postCheckin(agreement);
            case POST_TYPE_CHECKOUT:
                return postCheckout(agreement);
            default:
                return false;
        }
    }

    private boolean postCheckin(final Agreement agreement) {
        // The user token is looked up for this rental before each post; it is removed only after a
        // successful check-out.
        String userToken = new AgreementPostTokenManager(getContext())
                .getUserToken(agreement.getRentalId());
        // subscribeOn(io) makes the blocking call inside post() run off the main thread, while the
        // callbacks come back on the main thread.
        post((scope, continuation) -> mRepository.postCheckinClose(agreement, userToken, continuation))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        onCheckinPostSuccess(agreement);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        onPostFail(agreement, throwable);
                    }
                });

        // Returns true as soon as the post is started; the outcome arrives later through onSuccess
        // or onError.
        return true;
    }

    private boolean postCheckout(final Agreement agreement) {
        String userToken = new AgreementPostTokenManager(getContext())
                .getUserToken(agreement.getRentalId());
        post((scope, continuation) -> mRepository.postCheckoutClose(agreement, userToken, continuation))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        onCheckoutPostSuccess(agreement);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        onPostFail(agreement, throwable);
                    }
                });

        return true;
    }

    /**
     * The repository's posts are suspending calls: one runs on the subscribing thread, and a post
     * the server refuses is an error, as the posts' former Singles gave it.
     */
    private static Single<Void> post(
            Function2<CoroutineScope, Continuation<? super Response<Void>>, Object> call) {
        // fromCallable defers the work, so nothing reaches the server until the Single is
        // subscribed.
        return Single.fromCallable(() -> {
            // runBlocking holds the subscribing thread until the suspending repository call
            // returns its Response.
            Response<Void> response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
            if (!response.isSuccessful()) {
                // Turning a non-2xx response into an HttpException makes it reach onError and
                // therefore onPostFail.
                throw new HttpException(response);
            }
            // A Single<Void> can only emit null, which is the signal that the post succeeded.
            return null;
        });
    }

    private void onCheckinPostSuccess(Agreement agreement) {
        onPostSuccess(agreement);
    }

    private void onCheckoutPostSuccess(Agreement agreement) {
        // After a check-out the token is no longer needed and is removed here. A check-in keeps
        // its token for the later check-out.
        AgreementPostFailureManager.clearFailureCount(getContext(), agreement.getRentalId());
        new AgreementPostTokenManager(getContext()).removeUserToken(agreement.getRentalId());
        onPostSuccess(agreement);
    }

    private void onPostSuccess(Agreement agreement) {
        AgreementPostFailureManager.clearFailureCount(getContext(), agreement.getRentalId());
        analytics(mPostType, agreement, true);
        mLogmatic.onPostSuccess(agreement);
        stopNoRetry();
    }

    private void onPostFail(Agreement agreement, Throwable throwable) {
        mLogmatic.onPostFail(agreement, throwable);
        analytics(mPostType, agreement, false);

        // incrementFailureCount decides whether to retry. When it returns false, the count is
        // reset before stopping, so a later scheduled post starts counting from zero.
        if (AgreementPostFailureManager.incrementFailureCount(getContext(), agreement.getRentalId())) {
            stopAndRetry(throwable);
        } else {
            AgreementPostFailureManager.clearFailureCount(getContext(), agreement.getRentalId());
            stopNoRetry(throwable);
        }
    }

    private void analytics(int postType, Agreement agreement, boolean success) {
        if ("prod".equals("develop")) {
            return;
        }
        // An unknown post type sends no analytics event.
        switch (postType) {
            case POST_TYPE_CHECKIN:
                AnalyticsUtils.sendAgreementCheckinSend(agreement.getRentalId(), success);
                break;
            case POST_TYPE_CHECKOUT:
                AnalyticsUtils.sendAgreementCheckoutSend(agreement.getRentalId(), success);
                break;
        }
    }
}
