package com.syvafen.android.fragment.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.BaseWebViewActivity;
import com.syvafen.android.fragment.AuthenticatedWebViewFragment;
import com.syvafen.android.util.AnalyticsUtils;

/**
 * The web page where a driver confirms the cancellation of an order's requests
 * (/dashboard/orders/{id}/confirm_cancellation), shown signed in inside the web-view screen.
 */
public class OrderCancellationFragment extends AuthenticatedWebViewFragment {

    private static final String ORDER_ID = "OrderCancellationFragment.ORDER_ID";
    private static final String URL = "OrderCancellationFragment.URL";

    private long mOrderId = -1L;
    private String mUrl;

    /**
     * The page to open is the link that led here, so its host and query stay as the server wrote them.
     */
    public static Intent create(Context context, long orderId, String url) {
        Bundle args = new Bundle();
        args.putLong(ORDER_ID, orderId);
        args.putString(URL, url);
        return BaseWebViewActivity.create(context, OrderCancellationFragment.class, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        mOrderId = args.getLong(ORDER_ID, -1L);
        mUrl = args.getString(URL);
        if (mUrl != null) {
            openUrl();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getSupportActionBar().setTitle(R.string.order_cancellation_title);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.sendViewWithOrderId("/dashboard/orders/confirm_cancellation", mOrderId);
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }
}
