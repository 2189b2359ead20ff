/*
 * Runs a scheduled background task that loads a rental's open agreement and posts its check-in, or
 * its check-out if no check-in was posted. Each repository call runs on the io scheduler and its
 * result is handled on the main thread. The chain is load, post, stamp sentAt, save, then stop,
 * and every path ends in stopNoRetry or stopAndRetry. A failed post increments a per-rental
 * failure count that decides whether to retry, and a successful post clears it. A check-out
 * success also removes the stored user token, while a check-in success keeps it.
 */
package com.syvafen.android.system.service.open;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.syvafen.android.R;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckin;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.domain.agreement.AgreementPostFailureManager;
import com.syvafen.android.domain.agreement.AgreementPostTokenManager;
import com.syvafen.android.domain.open.agreement.OpenAgreementLogmaticLogger;
import com.syvafen.android.presentation.open.agreement.OpenAgreementActivity;
import com.syvafen.android.system.service.common.task.ServiceTask;
import com.syvafen.android.system.service.common.task.ServiceTaskExecutor;
import com.syvafen.android.util.LogUtil;

import java.util.Date;
import java.util.Random;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * This {@link ServiceTask} posts the open agreement check-in or check-out of a rental to the backend.
 */
public class OpenAgreementServiceTask extends ServiceTask {

  private static final String TAG = LogUtil.makeLogTag(OpenAgreementServiceTask.class);

  private static final String EXTRA_RENTAL_ID = "OpenAgreementServiceTask.RENTAL_ID";

  private final OpenAgreementLogmaticLogger mLogmatic = new OpenAgreementLogmaticLogger(this);
  private OpenRentalRepository mRentalRepository;
  private long mRentalId;

  /**
   * Schedules the task with no initial delay.
   */
  public static void schedule(Context context, long rentalId) {
    schedule(context, rentalId, 0);
  }

  public static void schedule(Context context, long rentalId, long initialInterval) {
    final Bundle bundle = create(rentalId);
    // The task name includes the rental id, so each rental gets its own name; rental 42 gives
    // "OpenAgreementServiceTask42".
    schedule(
        context,
        2,
        "OpenAgreementServiceTask" + rentalId,
        bundle,
        initialInterval
    );
  }

  private static Bundle create(long rentalId) {
    Bundle bundle = new Bundle();
    bundle.putLong(EXTRA_RENTAL_ID, rentalId);
    return bundle;
  }

  public OpenAgreementServiceTask(Context context, ServiceTaskExecutor serviceTaskExecutor,
      Bundle taskParams) {
    super(context, serviceTaskExecutor, taskParams);

    mRentalRepository = new OpenRentalRepository(getContext());
    // A bundle without this key yields 0 as the rental id.
    mRentalId = taskParams.getLong(EXTRA_RENTAL_ID);
  }

  @Override
  public void onStart() {
    mRentalRepository.loadAgreement(getContext(), mRentalId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleSubscriber<OpenAgreement>() {
          @Override
          public void onSuccess(OpenAgreement openAgreement) {
            // A false result means nothing is in flight, so no post callback will stop the task;
            // stopping here keeps it from hanging.
            if (!postAgreement(openAgreement)) {
              stopNoRetry();
            }
          }

          @Override
          public void onError(Throwable error) {
            stopNoRetry(error);
          }
        });
  }

  @Override
  public Notification getForegroundNotification() {
    // The request code varies from 0 to 2047, so PendingIntents for different notifications are
    // less likely to match an existing one.
    final int requestCode = new Random().nextInt(2048);
    final Intent intent = OpenAgreementActivity.create(getContext(), mRentalId);
    final PendingIntent contentIntent = PendingIntent.getActivity(
        getContext(), requestCode, intent, 0);

    // Gives a title such as "<vehicle label> #42", built from the rental id.
    final String contentTitle =
        String.format("%s #%d", getContext().getString(R.string.vehicle_def), mRentalId);
    final String contentText = getContext().getString(R.string.rental_sending_data_msg);

    return new NotificationCompat.Builder(getContext(), "background")
        .setSmallIcon(R.drawable.ic_logo_white)
        .setContentIntent(contentIntent)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .build();
  }

  private boolean postAgreement(final OpenAgreement openAgreement) {
    // The || short-circuits, so check-out is only tried when check-in was not posted because it is
    // absent, already sent or invalid. A true result means a post is in flight and its callback
    // will stop the task.
    return openAgreement != null && (postCheckin(openAgreement) || postCheckout(openAgreement));
  }

  private boolean postCheckin(final OpenAgreement openAgreement) {
    final OpenAgreementCheckin checkin = openAgreement.checkin();

    if (checkin == null) return false;

    // A non-null sentAt marks a finished post, so rerunning the task after a success does not post
    // the check-in twice.
    if (checkin.sentAt() != null) {
      mLogmatic.onCheckinAlreadySent(openAgreement);
      return false;
    }

    if (!checkin.steps().isValidForPosting()) {
      mLogmatic.onCheckinInvalid(openAgreement);
      return false;
    }

    String userToken =
        new AgreementPostTokenManager(getContext()).getUserToken(openAgreement.rentalId());

    mRentalRepository.postOpenCheckin(openAgreement, userToken)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleSubscriber<Void>() {
          @Override
          public void onSuccess(Void value) {
            onCheckinPostSuccess(openAgreement);
          }

          @Override
          public void onError(Throwable error) {
            onPostFail(openAgreement, error);
          }
        });

    // Returns before the post completes; the subscriber above stops the task later.
    return true;
  }

  private void onCheckinPostSuccess(OpenAgreement openAgreement) {
    mLogmatic.onPostSuccess(openAgreement);
    // Clearing the count lets a later failure for this rental start counting retries from zero.
    AgreementPostFailureManager.clearFailureCount(getContext(), openAgreement.rentalId());
    saveCheckinSentDate(openAgreement);
  }

  private void saveCheckinSentDate(OpenAgreement openAgreement) {
    // Stamps sentAt with the current time; the sentAt check in postCheckin reads this value on
    // later runs.
    OpenAgreement agreement = openAgreement.toBuilder()
        .checkin(openAgreement.checkin().toBuilder().sentAt(new Date()).build())
        .build();

    saveAgreementAndStop(agreement);
  }

  private boolean postCheckout(final OpenAgreement openAgreement) {
    final OpenAgreementCheckout checkout = openAgreement.checkout();

    if (checkout == null) return false;

    if (checkout.sentAt() != null) {
      mLogmatic.onCheckoutAlreadySent(openAgreement);
      return false;
    }

    if (!checkout.steps().isValidForPosting()) {
      mLogmatic.onCheckoutInvalid(openAgreement);
      return false;
    }

    String userToken =
        new AgreementPostTokenManager(getContext()).getUserToken(openAgreement.rentalId());

    mRentalRepository.postOpenCheckout(openAgreement, userToken)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleSubscriber<Void>() {
          @Override
          public void onSuccess(Void value) {
            onCheckoutPostSuccess(openAgreement);
          }

          @Override
          public void onError(Throwable error) {
            onPostFail(openAgreement, error);
          }
        });

    return true;
  }

  private void onCheckoutPostSuccess(OpenAgreement openAgreement) {
    mLogmatic.onPostSuccess(openAgreement);
    AgreementPostFailureManager.clearFailureCount(getContext(), openAgreement.rentalId());
    // The token is removed only after check-out, since check-in and check-out are both posted with
    // the same per-rental token.
    new AgreementPostTokenManager(getContext()).removeUserToken(openAgreement.rentalId());
    saveCheckoutSentDate(openAgreement);
  }

  private void saveCheckoutSentDate(OpenAgreement openAgreement) {
    OpenAgreement agreement = openAgreement.toBuilder()
        .checkout(openAgreement.checkout().toBuilder().sentAt(new Date()).build())
        .build();

    saveAgreementAndStop(agreement);
  }

  /**
   * The task stops only after the save ends. A save error stops without retry, even though the
   * post itself succeeded.
   */
  private void saveAgreementAndStop(OpenAgreement agreement) {
    mRentalRepository.saveAgreement(getContext(), agreement)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleSubscriber<OpenAgreement>() {
          @Override
          public void onSuccess(OpenAgreement value) {
            stopNoRetry();
          }

          @Override
          public void onError(Throwable error) {
            stopNoRetry(error);
          }
        });
  }

  private void onPostFail(final OpenAgreement openAgreement, Throwable error) {
    mLogmatic.onPostFail(openAgreement, error);

    // A true result from the increment leads to a retry with the error; a false one ends retrying.
    if (AgreementPostFailureManager.incrementFailureCount(getContext(),
        openAgreement.rentalId())) {
      stopAndRetry(error);
    } else {
      //no more retries: clear failure count so the next start of this service starts from 0
      AgreementPostFailureManager.clearFailureCount(getContext(), openAgreement.rentalId());
      stopNoRetry(error);
    }
  }
}
