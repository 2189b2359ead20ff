/*
 * Shows one rental adjustment as an authenticated web page, and closes itself when the page moves
 * on to the rental. The static create builds the launch Intent with both ids as arguments.
 * onCreate reads those ids, or finishes the host activity if either is absent, and then loads the
 * page whose address getUrl builds from them. Navigation to a rental page ends the host activity
 * with RESULT_OK.
 */
package com.syvafen.android.fragment.rental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.BaseWebViewActivity;
import com.syvafen.android.data.network.EndpointManager;
import com.syvafen.android.fragment.AuthenticatedWebViewFragment;
import com.syvafen.android.fragment.WebViewFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.utils.URLUtils;

import java.util.regex.Matcher;

public class AdjustmentShowFragment extends AuthenticatedWebViewFragment {

    private static final String EXTRA_RENTAL_ID = AdjustmentShowFragment.class.getName() + ".EXTRA_RENTAL_ID";
    private static final String EXTRA_ADJUSTMENT_ID = AdjustmentShowFragment.class.getName() + ".EXTRA_ADJUSTMENT_ID";

    private long mRentalId;
    private long mAdjustmentId;

    /**
     * Returns an Intent for BaseWebViewActivity that hosts this fragment class, with both ids in
     * the argument bundle that onCreate requires.
     */
    public static Intent create(Context context, long rentalId, long adjustmentId) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_RENTAL_ID, rentalId);
        args.putLong(EXTRA_ADJUSTMENT_ID, adjustmentId);
        return BaseWebViewActivity.create(context, AdjustmentShowFragment.class, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Deactivate back navigation inside the web view
        setBackNavigationEnabled(false);

        Bundle args = getArguments();
        // Both keys must be present, because getLong returns 0 for a missing key; without them the
        // host activity closes instead of loading a page.
        if (args != null && args.containsKey(EXTRA_RENTAL_ID) && args.containsKey(EXTRA_ADJUSTMENT_ID)) {
            mRentalId = args.getLong(EXTRA_RENTAL_ID);
            mAdjustmentId = args.getLong(EXTRA_ADJUSTMENT_ID);
            openUrl();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.sendView("/dashboard/adjustment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.dashboard_adjustment_title, mRentalId));
    }

    @Override
    protected String getUrl() {
        // For rental 42 and adjustment 7, this gives the web base URL followed by
        // /dashboard/rentals/42/adjustment/edits/7.
        return String.format(EndpointManager.webviewBaseUrl + "/dashboard/rentals/%s/adjustment/edits/%s",
                mRentalId, mAdjustmentId);
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, final String url) {
        // Only the URL path is tested against RENTAL_SHOW. A match ends the screen with RESULT_OK,
        // and returning true stops the web view from loading it; other URLs go to the parent
        // handling.
        Matcher rentalShowRegexPatternMatcher = WebViewFragment.RegexPatternType.RENTAL_SHOW.matcher(URLUtils.getPath(url));
        if (rentalShowRegexPatternMatcher.matches()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
