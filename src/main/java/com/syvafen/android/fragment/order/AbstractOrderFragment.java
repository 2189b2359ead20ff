package com.syvafen.android.fragment.order;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.StringRes;

import com.syvafen.android.activity.order.OrderActivity;
import com.syvafen.android.data.model.order.OrderRequest;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.presentation.order.OrderErrorDialogUtils;
import com.syvafen.android.util.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.functions.Func1;

/**
 * Base of the order flow's steps: the step builds the request that leads to the next step
 * (moveNext) and OrderActivity runs it with its loading state and shows the step it gives.
 */
public abstract class AbstractOrderFragment extends BaseFragment implements OrderFragment {

    private OrderActivity mOrderActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mOrderActivity = (OrderActivity) context;
    }

    /**
     * The request leading to the next step, or null when there is none (the last step).
     */
    protected abstract Single<OrderStep> moveNext();

    @Override
    public void onMoveNext() {
        Single<OrderStep> single = moveNext();
        if (single != null) {
            getOrderActivity().onMoveNext(single);
        }
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        View view = getView();
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    @Override
    public OrderActivity getOrderActivity() {
        return mOrderActivity;
    }

    @Override
    public boolean isLast() {
        return false;
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    protected void setNextButtonText(@StringRes int text) {
        getOrderActivity().setNextButtonText(text);
    }

    protected OrderRequest getOrderRequest() {
        return getOrderActivity().getOrderRequest();
    }

    protected Long getOrderId() {
        return getOrderActivity().getOrderId();
    }

    /**
     * A failed request shows the order's error dialog (on the UI thread: this may run on the io
     * thread) and gives no step, so the flow stays on this step.
     */
    protected Func1<Throwable, OrderStep> onErrorReturn() {
        return throwable -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> OrderErrorDialogUtils.displayErrorMessage(throwable, activity));
            }
            return null;
        };
    }

    /** Sends the step's page view with the order's id and whether it is an instant booking. */
    protected void sendAnalytics(String path) {
        Map<String, Object> values = new HashMap<>(2);
        values.put("context", getOrderActivity().isInstantBooking() ? "instant_booking" : "matchable");
        AnalyticsUtils.sendView(path, getOrderId(), values);
    }
}
