/*
 * Reuses the profile-edit screen as one step of the order flow inside OrderActivity. It sets the
 * toolbar title and next-button label, and sends a screen-view analytics event on start. On next
 * it submits the edited user and maps the reply to the following OrderStep: the license step when
 * the reply points at the license URI, otherwise the summary. mapRedirectTo then swaps any
 * remaining redirect for a redirection step, and the result goes to OrderActivity.moveNext. While
 * the submit is pending, this fragment and the activity show loading and the view is dimmed and
 * disabled.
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
import com.syvafen.android.fragment.session.ProfileEditFragment;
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

public class OrderIdentityFragment extends ProfileEditFragment implements OrderFragment {

    private static final String TAG = LogUtil.makeLogTag(OrderIdentityFragment.class);

    private OrderActivity mOrderActivity;
    /**
     * Set when onMoveNext subscribes and cleared in onCompleted. onActivityCreated uses it to
     * restore the loading state, and onDestroy uses it to cancel.
     */
    private Subscription mSubmitSubscription;
    private OrderFragmentHelper mOrderFragmentHelper;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // onStart and onPrepareOptionsMenu read the order id, booking mode and next-button label
        // through this helper, so it must exist before those callbacks.
        mOrderFragmentHelper = new OrderFragmentHelper(this);
    }

    /**
     * Overridden without calling super, so the parent profile screen builds no menu of its own
     * during the order flow.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // DO NOTHING
    }

    @Override
    public void onStart() {
        super.onStart();

        final Map<String, Object> context = new HashMap<>(1);
        // The analytics context is "instant_bookable" when the helper reports instant booking and
        // "matchable" otherwise. It is sent with the order id under the profile path.
        String contextValue = mOrderFragmentHelper.isInstantBooking() ? "instant_bookable" : "matchable";
        context.put("context", contextValue);
        AnalyticsUtils.sendView("/order/user/profile", mOrderFragmentHelper.getOrderId(), context);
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
        // Without an action bar the method returns early, which also skips setting the next-button
        // label.
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(R.string.order_user_profile_title);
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
        // The cast assumes the host is an OrderActivity; any other host throws ClassCastException
        // here.
        mOrderActivity = (OrderActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A subscription that still exists here means a submit is pending across view recreation,
        // so the loading UI is applied again to the new view.
        if (mSubmitSubscription != null) {
            onStartLoading();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending submit so its callbacks no longer drive this fragment after
        // destruction.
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
        // onErrorReturn turns any failure into a null step, so the subscriber's onError is never
        // reached and onCompleted still clears the subscription. doOnSubscribe and
        // doAfterTerminate bracket the loading UI. The redirect mapping runs last, on the main
        // thread.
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
                        // A null step means the request failed and the error is already shown, so
                        // the flow does not advance. It also does not advance once the activity
                        // has detached.
                        if (!isUnsubscribed() && getOrderActivity() != null && step != null) {
                            getOrderActivity().setNextButtonPicks(null);
                            getOrderActivity().moveNext(step);
                        }
                    }
                });
    }

    protected Func1<OrderStep, OrderStep> mapRedirectTo() {
        return step -> {
            // Any non-empty redirect wins. For example, a summary step carrying redirectTo "X"
            // becomes an OrderRedirectionFragment step built from "X", with no further redirect.
            if (step != null && !TextUtils.isEmpty(step.getRedirectTo())) {
                return new OrderStep(OrderRedirectionFragment.class, OrderRedirectionFragment.createArgs(step.getRedirectTo()), null);
            }
            return step;
        };
    }

    protected Func1<Throwable, OrderStep> onErrorReturn() {
        // This sits before observeOn in the chain, so it can run on the io thread. That is why the
        // dialog is posted with runOnUiThread. Returning null turns the failure into an ordinary
        // emission.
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
        // The error is always logged, but the dialog appears only while the fragment is visible.
        if (!isVisible()) {
            return;
        }
        OrderErrorDialogUtils.displayErrorMessage(throwable, getActivity());
    }

    private Single<OrderStep> moveNext() {
        // buildUser runs before mEditableUser is read for the request.
        buildUser();
        return new OrderRepository(getActivity())
                .user(mEditableUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    // The license step is chosen only when redirectTo equals the license URI
                    // exactly. An empty or different redirect leads to the summary step, which
                    // carries that redirect on to mapRedirectTo.
                    if (response == null || TextUtils.isEmpty(response.redirectTo) ||
                            !"syvafen://order/user/license".equals(response.redirectTo)) {
                        return new OrderStep(OrderSummaryFragment.class, OrderSummaryFragment.createArgs(response.order), response.redirectTo);
                    }

                    // The license step carries a null redirect, so mapRedirectTo passes it through
                    // unchanged.
                    return new OrderStep(OrderLicenseFragment.class, LicenseEditFragment.createArgs(null, true), null);
                });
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
            // The disabled state is shown by dropping the view to 30% opacity.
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
