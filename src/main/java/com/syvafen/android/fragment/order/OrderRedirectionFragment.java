package com.syvafen.android.fragment.order;

import android.os.Bundle;

import com.raltatia.router.Router;

import rx.Single;

/**
 * The step the server sends the order flow away with (redirect_to): its link (a booking's payment
 * page, the profile wizard, ...) is opened through the router in place of the flow, which ends.
 */
public class OrderRedirectionFragment extends AbstractOrderFragment {

    private static final String KEY_URL = "OrderRedirectionFragment.URL";

    private boolean mOpened;

    public static Bundle createArgs(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the link was already opened once.
        mOpened = savedInstanceState != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mOpened) return;
        mOpened = true;

        String url = requireArguments().getString(KEY_URL);
        if (url != null) {
            Router.open(requireContext(), url);
        }
        requireActivity().finish();
    }

    @Override
    protected Single<OrderStep> moveNext() {
        return null;
    }

    @Override
    public boolean isLast() {
        return true;
    }

    @Override
    public boolean isViewable() {
        return false;
    }
}
