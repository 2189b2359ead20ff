/*
 * Reuses the license-edit screen as an order-flow step inside OrderActivity, with its own title,
 * next-button label and analytics path. On next it submits the edited license and always targets
 * the summary step. mapRedirectTo replaces that step with a redirection step when the reply
 * carries a non-empty redirect. Loading, error handling and the pending-subscription lifecycle
 * match the profile step.
 */
package com.syvafen.android.fragment.order;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.syvafen.android.R;
import com.syvafen.android.activity.order.OrderActivity;
import com.syvafen.android.data.repository.OrderRepository;
import com.syvafen.android.fragment.session.LicenseEditFragment;
import com.syvafen.android.presentation.order.OrderErrorDialogUtils;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.KeyboardUtils;
import com.syvafen.android.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OrderLicenseFragment extends LicenseEditFragment implements OrderFragment {

    private static final String TAG = LogUtil.makeLogTag(OrderLicenseFragment.class);

    private OrderActivity mOrderActivity;
    /**
     * Non-null from subscription until onCompleted. onActivityCreated re-applies loading from it,
     * and onDestroy cancels it.
     */
    private Subscription mSubmitSubscription;
    private OrderFragmentHelper mOrderFragmentHelper;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The helper must exist before onStart and onPrepareOptionsMenu, which read the order id,
        // booking mode and button label from it.
        mOrderFragmentHelper = new OrderFragmentHelper(this);
    }

    /**
     * No super call, so the parent license screen builds no menu here.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // DO NOTHING
    }

    @Override
    public void onStart() {
        super.onStart();

        final Map<String, Object> context = new HashMap<>(1);
        // Reports "instant_bookable" or "matchable" from the helper, together with the order id,
        // under the license path.
        String contextValue = mOrderFragmentHelper.isInstantBooking() ? "instant_bookable" : "matchable";
        context.put("context", contextValue);
        AnalyticsUtils.sendView("/order/user/license", mOrderFragmentHelper.getOrderId(), context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setBackgroundResource(R.color.order_user_background);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final ActionBar actionBar = getSupportActionBar();
        // With no action bar the title and next-button label both stay unchanged.
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(R.string.order_user_license_title);
        actionBar.setSubtitle(null);

        mOrderFragmentHelper.setNextButtonText(R.string.order_user_next);
    }

    // The older OrderFragment's refresh hook; the current step interface has none, and nothing calls it.
    public void refresh() {
        // DO NOTHING
    }

    // region Life cycle

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not an OrderActivity.
        mOrderActivity = (OrderActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A submit still pending when the activity is recreated puts the new view back into its
        // loading state.
        if (mSubmitSubscription != null) {
            onStartLoading();
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing here keeps a late reply from moving the flow after the fragment is
        // destroyed.
        if (mSubmitSubscription != null) {
            mSubmitSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    // endregion

    // region Next

    @Override
    public void onMoveNext() {
        KeyboardUtils.hideKeyboard(getActivity());
        // Because failures are mapped to null before observeOn, the subscriber always completes.
        // Loading starts on subscribe and stops after termination, whether the submit succeeds or
        // fails.
        mSubmitSubscription = moveNext()
                .subscribeOn(Schedulers.io())
                .onErrorReturn(onErrorReturn())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onStartLoading)
                .doAfterTerminate(this::onStopLoading)
                .map(mapRedirectTo())
                .subscribe(new Subscriber<OrderStep>() {
                    @Override
                    public void onCompleted() {
                        mSubmitSubscription = null;
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // DO NOTHING
                    }

                    @Override
                    public void onNext(final OrderStep step) {
                        // Skips null steps, which stand for a failed submit whose error is already
                        // displayed, and skips when no activity is attached.
                        if (!isUnsubscribed() && getOrderActivity() != null && step != null) {
                            getOrderActivity().setNextButtonPicks(null);
                            getOrderActivity().moveNext(step);
                        }
                    }
                });
    }

    protected Func1<OrderStep, OrderStep> mapRedirectTo() {
        return step -> {
            // For example, a reply with redirectTo "X" yields an OrderRedirectionFragment step for
            // "X". An empty redirect keeps the summary step.
            if (step != null && !TextUtils.isEmpty(step.getRedirectTo())) {
                return new OrderStep(OrderRedirectionFragment.class, OrderRedirectionFragment.createArgs(step.getRedirectTo()), null);
            }
            return step;
        };
    }

    protected Func1<Throwable, OrderStep> onErrorReturn() {
        // This can run off the main thread, so the error dialog is posted to the UI thread and
        // null is emitted in place of a step.
        return e -> {
            FragmentActivity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(() -> displayErrorMessage(e));
            }
            return null;
        };
    }

    protected void displayErrorMessage(Throwable throwable) {
        Log.e(TAG, "displayErrorMessage " + throwable.getMessage(), throwable);
        // The failure is always logged, but the dialog is skipped when the fragment is not
        // visible.
        if (!isVisible()) {
            return;
        }
        OrderErrorDialogUtils.displayErrorMessage(throwable, getActivity());
    }

    private Single<OrderStep> moveNext() {
        // buildLicense runs before mEditableLicense is sent.
        buildLicense();
        return new OrderRepository(getActivity())
                .license(mEditableLicense)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(orderWrapper -> new OrderStep(OrderSummaryFragment.class, OrderSummaryFragment.createArgs(orderWrapper.order), orderWrapper.redirectTo));
    }

    // endregion

    // region Refactor UI

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (mOrderActivity != null) {
            mOrderActivity.onStartLoading();
        }
        setViewEnabled(false);
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        if (mOrderActivity != null) {
            mOrderActivity.onStopLoading();
        }
        setViewEnabled(true);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        View view = getView();
        if (view != null) {
            view.setEnabled(enabled);
            // Dims the view to 30% opacity while it is disabled.
            view.setAlpha(enabled ? 1f : 0.3f);
        }
    }

    // endregion

    // region OrderFragment

    @Override
    public OrderActivity getOrderActivity() {
        return mOrderActivity;
    }

    @Override
    public boolean isLast() {
        // This step is never the last in the flow and is always viewable.
        return false;
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    // endregion
}
