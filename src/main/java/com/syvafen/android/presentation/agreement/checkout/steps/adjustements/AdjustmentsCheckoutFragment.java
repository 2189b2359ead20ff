/*
 * Fetches the agreement's end-of-rental adjustment and lets the driver either settle it or move on
 * without paying. bind stores the agreement and starts a fetch. The result either lists the
 * driver's payment rows under a proceed button labelled for a debit or a credit, or shows the
 * adjustment's errors with a next button. Proceeding posts the adjustment and moves to the next
 * step only if the response says it was adjusted; arranging or next moves on without posting. Each
 * request first shows the progress bar and hides the rest, and its subscription joins a composite
 * that onDestroy unsubscribes.
 */
package com.syvafen.android.presentation.agreement.checkout.steps.adjustements;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.RestError;
import com.syvafen.android.data.model.agreement.Adjustment;
import com.syvafen.android.data.model.agreement.AdjustmentResponse;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.repository.AdjustmentRepository;
import com.syvafen.android.exception.ServerException;
import com.syvafen.android.presentation.agreement.AgreementFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.view.TitleValueTextView;
import com.raltatia.timber.Timber;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AdjustmentsCheckoutFragment extends AgreementFragment {

  /**
   * Holds every request started here, including repeated retries, until onDestroy unsubscribes
   * them all.
   */
  private final CompositeSubscription mSubscriptions = new CompositeSubscription();
  protected TextView mTitleTextView;
  protected LinearLayout mDetailsLayout;
  protected Button mProceedButton;
  protected Button mArrangeButton;
  protected View mRetryButton;
  protected View mNextButton;
  protected View mErrorMessage;
  protected TextView mErrorMessageTextView;
  protected View mProgressBar;
  protected View mPiggyBankIcon;
  protected View mBottomBar;
  private AdjustmentRepository mAdjustmentRepository;
  /**
   * Null before the first result, during a fetch and after a failed fetch; onFinish reads it to
   * decide whether leaving is allowed.
   */
  private Adjustment mAdjustment;
  private Agreement mAgreement;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mAdjustmentRepository = new AdjustmentRepository(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_checkout_adjustments, container, false);
    mErrorMessage = v.findViewById(R.id.error_message);
    mTitleTextView = (TextView) v.findViewById(android.R.id.title);
    mErrorMessageTextView = (TextView) v.findViewById(android.R.id.message);
    mProgressBar = v.findViewById(android.R.id.progress);
    mPiggyBankIcon = v.findViewById(android.R.id.icon);
    mBottomBar = v.findViewById(R.id.bottom_bar);
    mDetailsLayout = (LinearLayout) v.findViewById(R.id.checkout_adjustment_details);
    mProceedButton = (Button) v.findViewById(R.id.checkout_adjustement_proceed);
    mArrangeButton = (Button) v.findViewById(R.id.checkout_adjustement_arrange);
    mRetryButton = v.findViewById(R.id.checkout_adjustement_retry);
    mNextButton = v.findViewById(R.id.check_next);

    mRetryButton.setOnClickListener(view -> onRetryFetchAmountClick());
    mProceedButton.setOnClickListener(view -> onProceedAdjustment());
    mArrangeButton.setOnClickListener(view -> onProceedArrangement());
    // Next and arrange share a handler: both move on without posting anything and both log the
    // arrangement page.
    mNextButton.setOnClickListener(view -> onProceedArrangement());

    return v;
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/adjustments",
        getAgreement().rentalId);
  }

  @Override
  public void onDestroy() {
    // Stops pending requests; in RxJava 1 an unsubscribed composite also unsubscribes anything
    // added to it later.
    mSubscriptions.unsubscribe();
    super.onDestroy();
  }

  @Override
  public void bind(Agreement agreement) {
    mAgreement = agreement;
    fetchAdjustment(agreement);
  }

  /**
   * Returns true when nothing is loaded yet, the fetch failed or the adjustment cannot be made. It
   * shows a dialog and returns false only when an adjustable amount is pending.
   */
  public boolean onFinish() {
    if (mAdjustment == null || !mAdjustment.canAdjust) {
      return true;
    } else {
      new MaterialAlertDialogBuilder(requireActivity())
          .setTitle(R.string.checkout_adjustments_finish_dialog_title)
          .setPositiveButton(R.string.shared_ok, null)
          .show();

      return false;
    }
  }

  public void onRetryFetchAmountClick() {
    // Reuses the agreement stored by bind, so a retry before bind passes null to the repository.
    fetchAdjustment(mAgreement);
  }

  /**
   * Hides the content, title, icon and bottom bar, which also covers the action buttons, so only
   * the progress bar shows while the post runs.
   */
  public void onProceedAdjustment() {
    mErrorMessage.setVisibility(View.GONE);
    mDetailsLayout.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.VISIBLE);
    mBottomBar.setVisibility(View.GONE);
    mTitleTextView.setVisibility(View.GONE);
    mPiggyBankIcon.setVisibility(View.GONE);

    Subscription subscription = mAdjustmentRepository.postAdjustment(mAgreement)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleSubscriber<AdjustmentResponse>() {
          @Override
          public void onSuccess(AdjustmentResponse adjustmentResponse) {
            // Results that arrive after unsubscription are dropped so that views are not touched
            // once the fragment is destroyed.
            if (isUnsubscribed()) {
              return;
            }
            bindResponse(adjustmentResponse);
          }

          @Override
          public void onError(Throwable throwable) {
            if (isUnsubscribed()) {
              return;
            }
            bindError(throwable);
          }
        });
    mSubscriptions.add(subscription);
    // Logged when the request starts, whether or not it later succeeds.
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/adjustments/refund",
        getAgreement().rentalId);
  }

  public void onProceedArrangement() {
    dispatchMoveNext();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/adjustments/arrangement",
        getAgreement().rentalId);
  }

  private void fetchAdjustment(Agreement agreement) {
    // Clearing first means onFinish allows leaving while this fetch runs and after it fails.
    mAdjustment = null;
    mErrorMessage.setVisibility(View.GONE);
    mDetailsLayout.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.VISIBLE);
    mBottomBar.setVisibility(View.GONE);
    mTitleTextView.setVisibility(View.GONE);
    mPiggyBankIcon.setVisibility(View.GONE);

    Subscription subscription = mAdjustmentRepository.getAdjustment(agreement)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleSubscriber<Adjustment>() {
          @Override
          public void onSuccess(Adjustment adjustment) {
            if (isUnsubscribed()) {
              return;
            }
            bindAdjustment(adjustment);
          }

          @Override
          public void onError(Throwable throwable) {
            if (isUnsubscribed()) {
              return;
            }
            bindError(throwable);
          }
        });
    mSubscriptions.add(subscription);
  }

  /**
   * Shows the error layout with the retry button and hides the proceed and arrange buttons. It
   * never changes the next button, which keeps whatever visibility the caller gave it.
   */
  private void bindError(Throwable throwable) {
    Timber.e(throwable);

    mErrorMessageTextView.setText(ErrorMessageUtils.getErrorMessage(getContext(), throwable));

    mErrorMessage.setVisibility(View.VISIBLE);
    mRetryButton.setVisibility(View.VISIBLE);
    mBottomBar.setVisibility(View.VISIBLE);
    mPiggyBankIcon.setVisibility(View.VISIBLE);
    mTitleTextView.setVisibility(View.GONE);
    mDetailsLayout.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.GONE);
    mProceedButton.setVisibility(View.GONE);
    mArrangeButton.setVisibility(View.GONE);
  }

  /**
   * A null or empty list shows a fixed fallback error; otherwise only the first error is shown,
   * wrapped in a ServerException with its code and localized description for ErrorMessageUtils to
   * turn into text.
   */
  private void bindError(List<RestError> errors) {
    if (errors == null || errors.isEmpty()) {
      bindError(new IllegalStateException("No error to show."));
    } else {
      RestError error = errors.get(0);
      bindError(new ServerException(error.getCode(), error.getLocalizedDescription(), null, null));
    }
  }

  private void bindAdjustment(Adjustment adjustment) {
    // Stored before the branch so onFinish sees canAdjust even when binding the details later
    // fails.
    mAdjustment = adjustment;

    mPiggyBankIcon.setVisibility(View.VISIBLE);
    mBottomBar.setVisibility(View.VISIBLE);
    mProgressBar.setVisibility(View.GONE);
    mTitleTextView.setVisibility(View.VISIBLE);

    if (adjustment.canAdjust) {
      bindCanAdjust(adjustment);
    } else {
      bindCantAdjust(adjustment);
    }
  }

  /**
   * Shows the adjustment's errors, including their retry button, then reveals next so the driver
   * can still continue.
   */
  private void bindCantAdjust(Adjustment adjustment) {
    bindError(adjustment.errors);
    mNextButton.setVisibility(View.VISIBLE);
  }

  private void bindCanAdjust(Adjustment adjustment) {
    mDetailsLayout.setVisibility(View.VISIBLE);
    mProceedButton.setVisibility(View.VISIBLE);
    mArrangeButton.setVisibility(View.VISIBLE);
    mRetryButton.setVisibility(View.GONE);

    Adjustment.Payments.Driver details = adjustment.payments.driver;
    List<Adjustment.Payments.Driver.DetailsRow> rows = details.displayDetails;

    // Clearing first keeps rows from piling up when a retry binds a second adjustment.
    mDetailsLayout.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(getActivity());

    for (Adjustment.Payments.Driver.DetailsRow row : rows) {
      TitleValueTextView titleValueTextView = (TitleValueTextView) inflater.inflate(R.layout.layout_agreement_review_text_value, mDetailsLayout, false);
      titleValueTextView.setTitle(Html.fromHtml(row.label));
      titleValueTextView.setValue(Html.fromHtml(row.value));

      mDetailsLayout.addView(titleValueTextView);
    }

    int titleResId;
    int actionResId;
    String amount = details.amount;
    String type = details.type;

    // A null or unknown type falls to the error branch, whose bindError hides the details and the
    // proceed and arrange buttons that were just shown.
    if ("debit".equals(type)) {
      titleResId = R.string.checkout_adjustments_amount_due;
      actionResId = R.string.checkout_adjustments_proceed_to_payment_action;
    } else if ("credit".equals(type)) {
      titleResId = R.string.checkout_adjustments_amount_to_refund;
      actionResId = R.string.checkout_adjustments_proceed_to_refund_action;
    } else {
      bindError(new IllegalStateException("Adjustment type not recognized : " + type));
      return;
    }

    mTitleTextView.setText(getString(titleResId));
    // The amount string fills the action's format argument, so an amount of "12.50" appears inside
    // the proceed button label.
    mProceedButton.setText(getString(actionResId, amount));
    mNextButton.setVisibility(View.GONE);
  }

  private void bindResponse(AdjustmentResponse response) {
    // When adjusted, the flow moves on; otherwise the response errors replace the progress bar
    // that onProceedAdjustment left showing.
    if (response.isAdjusted) {
      dispatchMoveNext();
    } else {
      bindError(response.errors);
    }
  }
}
