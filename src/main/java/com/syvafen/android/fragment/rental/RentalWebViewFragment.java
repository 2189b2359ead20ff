/*
 * Hosts a rental-related web page and turns taps on its links into native screens. The creation
 * arguments carry the page URL, an optional analytics event and the rental id. onCreate reads them
 * and records whether the start URL is a secondary-action page; that flag later decides whether
 * secondary-action links load inline and whether a rental-show link closes the screen.
 * shouldOverrideUrlLoading checks the tapped path against a fixed order of patterns, builds an
 * intent from the captured ids and starts it for reload, while onPageLoaded reports views.
 * Returned cancellation results and some rental-show links can raise a dialog offering to edit a
 * car's calendar.
 */
package com.syvafen.android.fragment.rental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.BaseWebViewActivity;
import com.syvafen.android.activity.user.UserShowActivity;
import com.syvafen.android.fragment.AuthenticatedWebViewFragment;
import com.syvafen.android.fragment.CalendarShowFragment;
import com.syvafen.android.fragment.WebViewFragment;
import com.syvafen.android.presentation.agreement.AgreementActivity;
import com.syvafen.android.presentation.car.show.CarShowActivity;
import com.syvafen.android.presentation.open.agreement.OpenAgreementActivity;
import com.syvafen.android.presentation.open.location.OpenRentalCarLocationActivity;
import com.syvafen.android.presentation.profileverification.CompletedProfileVerificationActivity;
import com.syvafen.android.presentation.profileverification.ProfileVerificationActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ObjectUtils;
import com.syvafen.android.util.URLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RentalWebViewFragment extends AuthenticatedWebViewFragment {
    /**
     * Argument keys are prefixed with the class name so they stay apart from other keys in the
     * same Bundle.
     */
    private static final String URL = "RentalWebViewFragment.URL";
    private static final String ANALYTICS_EVENT = "RentalWebViewFragment.ANALYTICS_EVENT";
    private static final String RENTAL_ID = "RentalWebViewFragment.RENTAL_ID";

    private String mUrl;
    private String mAnalyticsEvent;
    private long mRentalId;
    /**
     * Derived only from the start URL, so it stays the same while the user moves between pages in
     * this WebView.
     */
    private boolean mIsSecondaryAction;

    public static Intent create(Context context, Class<? extends RentalWebViewFragment> fragmentClass,
                                String url, String analyticsEvent, long rentalId, boolean clearTask) {
        Bundle arguments = new Bundle();
        arguments.putString(URL, url);
        arguments.putString(ANALYTICS_EVENT, analyticsEvent);
        arguments.putLong(RENTAL_ID, rentalId);

        // The flag is inverted before it reaches the host activity: clearTask true gives false
        // there.
        return BaseWebViewActivity.create(context, fragmentClass, arguments, !clearTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        mUrl = arguments.getString(URL);
        mAnalyticsEvent = arguments.getString(ANALYTICS_EVENT);
        mRentalId = arguments.getLong(RENTAL_ID);

        // This Matcher is a reusable holder, not a real pattern: the pattern checks take it, and
        // groups are read from it afterwards, so each check must leave it holding its own match.
        Pattern pattern = Pattern.compile("");
        Matcher regexMatcher = pattern.matcher("");
        String urlPath = URLUtils.getPath(mUrl);
        mIsSecondaryAction = isSecondaryActionUrl(mUrl, urlPath, regexMatcher);

        // Sets OK as the host activity's result up front, so the caller receives it when this
        // screen closes unless the result is set again later.
        requireActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Maps each query parameter name to its value. For example, "...?step=2&from=app" gives {step:
     * "2", from: "app"}. A repeated name keeps only its first value, because that is what
     * Uri.getQueryParameter returns.
     */
    private Map<String, Object> buildAnalyticsCustomValues(String urlWithParams) {
        Map<String, Object> customValues = new HashMap<>();
        Uri uri = Uri.parse(urlWithParams);

        for (String paramName : uri.getQueryParameterNames()) {
            customValues.put(paramName, uri.getQueryParameter(paramName));
        }
        return customValues;
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title string resource takes the rental id as its format argument.
        getSupportActionBar().setTitle(getString(R.string.web_view_title_rental_id, mRentalId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with an OK result is handled here. Its data may open the calendar
        // dialog, and then the page reloads. Every other result goes to the parent unchanged.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            onCancellationActivityResult(data);
            reload();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPageLoaded(String url) {
        super.onPageLoaded(url);
        String urlPath = URLUtils.getPath(url);

        // A view is sent when a fixed event was passed in, or when the loaded path is a
        // secondary-action page even without one.
        if (mAnalyticsEvent != null || WebViewFragment.RegexPatternType.RENTAL_SHOW_SECONDARY_ACTION.matches(urlPath)) {
            Map<String, Object> customValues = buildAnalyticsCustomValues(url);
            // The fixed event wins; without one, the event name is derived from the loaded URL's
            // path.
            AnalyticsUtils.sendView(ObjectUtils.defaultIfNull(mAnalyticsEvent, getAnalyticsEvent(url)), mRentalId,
                    customValues);
        }
    }

    /**
     * Removes every digit run from the path and then collapses double slashes. For example,
     * "/dashboard/rentals/42/cancel" becomes "/dashboard/rentals//cancel" and then
     * "/dashboard/rentals/cancel".
     */
    private String getAnalyticsEvent(String rawUrl) {
        Uri url = Uri.parse(rawUrl);
        return url.getPath().replaceAll("[0-9]+", "").replaceAll("//", "/");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String rawUrl) {
        // A tap back to the fragment's own start URL reloads the page. Returning true stops the
        // WebView from loading the URL itself.
        if (rawUrl.equals(mUrl)) {
            reload();
            return true;
        }
        String urlPath = URLUtils.getPath(rawUrl);
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher("");
        Intent intent = null;

        // Branches are tried in order, so the first pattern that matches wins. The agreement and
        // rental-show cases return at once; the others only pick an intent.
        if (WebViewFragment.RegexPatternType.AGREEMENT_SHOW.matches(urlPath, matcher)) {
            onAgreementUrl(matcher);
            return true;
        } else if (WebViewFragment.RegexPatternType.RENTAL_SHOW.matches(urlPath, matcher)) {
            return onRentalShowUrl(rawUrl);
        } else if (WebViewFragment.RegexPatternType.ADJUSTMENT_SHOW.matches(urlPath, matcher)) {

            intent = createAdjustmentShowIntent(matcher);
        } else if (WebViewFragment.RegexPatternType.PROFILE_VERIFICATION.matches(urlPath, matcher)) {
            intent = new Intent(requireContext(), ProfileVerificationActivity.class);
        } else if (WebViewFragment.RegexPatternType.PROFILE_VERIFICATION_STATUS.matches(urlPath, matcher)) {
            intent = createProfileVerificationIntent(matcher);
        } else if (WebViewFragment.SyvafenSchemeRegex.CAR_SHOW_FROM_RENTAL.matches(urlPath, matcher)) {
            intent = createCarShowIntent(matcher);
        } else if (WebViewFragment.SyvafenSchemeRegex.USER_SHOW_FROM_RENTAL.matches(urlPath, matcher)) {
            intent = createUserShowIntent(matcher);
        } else if (WebViewFragment.SyvafenSchemeRegex.OPEN_AGREEMENT.matches(urlPath, matcher)) {
            intent = createOpenAgreementIntent(matcher);
        } else if (WebViewFragment.SyvafenSchemeRegex.OPEN_CAR_LOCATION.matches(urlPath, matcher)) {
            intent = createOpenCarLocationIntent(matcher);
        } else if (isSecondaryActionUrl(rawUrl, urlPath, matcher)) {
            // Inside a secondary-action screen, returning false lets the WebView load the next
            // secondary page in place instead of stacking another screen.
            if (mIsSecondaryAction) {
                return false;
            }

            intent = createRentalWebViewIntent(rawUrl, matcher);
        }

        // Every native screen chosen above is started for reload, and the URL is not loaded in the
        // WebView.
        if (intent != null) {
            startActivityForReload(intent);
            return true;
        }
        // Paths that match none of the patterns fall through to the parent's handling.
        return super.shouldOverrideUrlLoading(view, rawUrl);
    }

    /**
     * Needs both the https scheme with the exact host and the secondary-action path pattern.
     */
    private boolean isSecondaryActionUrl(String url, String urlPath, Matcher matcher) {
        // Because of the short-circuit, the path pattern only runs when scheme and host match;
        // otherwise the matcher keeps what an earlier check left in it.
        Uri uri = Uri.parse(url);
        return "https".equals(uri.getScheme()) && "m.carrental.example".equals(uri.getHost())
                && WebViewFragment.RegexPatternType.RENTAL_SHOW_SECONDARY_ACTION
                .matches(urlPath, matcher);
    }

    /**
     * Returning true means the URL was handled here. Inside a secondary-action screen, reaching a
     * rental-show link closes this activity. Otherwise the result is whether the calendar dialog
     * was shown, and false lets the WebView load the link.
     */
    protected boolean onRentalShowUrl(String rawUrl) {
        if (mIsSecondaryAction) {
            requireActivity().finish();
            return true;
        } else {
            return showCalendarUpdateDialog(Uri.parse(rawUrl));
        }
    }

    protected void onAgreementUrl(Matcher matcher) {
        // FLAG_ACTIVITY_FORWARD_RESULT passes the agreement screen's result to whoever started
        // this activity, which then finishes.
        startActivity(createAgreementShowIntent(matcher).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        requireActivity().finish();
    }

    private Intent createProfileVerificationIntent(Matcher matcher) {
        // Capture group 1 of the status pattern holds the id; Long.parseLong throws if it is not a
        // plain decimal number.
        long versionId = Long.parseLong(matcher.group(1));
        return CompletedProfileVerificationActivity.Companion.create(requireContext(), versionId);
    }

    private Intent createOpenAgreementIntent(Matcher matcher) {
        long rentalId = Long.parseLong(matcher.group(1));
        return OpenAgreementActivity.create(requireActivity(), rentalId);
    }

    private Intent createUserShowIntent(Matcher matcher) {
        // For this pattern the id sits in capture group 2, unlike the open-agreement and
        // car-location patterns, which use group 1.
        long rentalId = Long.parseLong(matcher.group(2));

        return UserShowActivity.create(requireActivity(), rentalId);
    }

    private Intent createOpenCarLocationIntent(Matcher matcher) {
        long rentalId = Long.parseLong(matcher.group(1));
        return OpenRentalCarLocationActivity.Companion.create(requireActivity(), rentalId);
    }

    private Intent createCarShowIntent(Matcher matcher) {
        long rentalId = Long.parseLong(matcher.group(1));
        return CarShowActivity.createFromRentalShow(requireActivity(), rentalId);
    }

    private Intent createAgreementShowIntent(Matcher matcher) {
        long rentalId = Long.parseLong(matcher.group(2));
        return AgreementActivity.create(requireActivity(), rentalId);
    }

    private Intent createRentalWebViewIntent(String rawUrl, Matcher matcher) {
        // Passing a null analytics event makes the new screen name its views from each loaded
        // URL's path. Passing clearTask true gives the host activity false as its last argument.
        long rentalId = Long.parseLong(matcher.group(2));

        return RentalWebViewFragment.create(requireActivity(),
                RentalWebViewFragment.class,
                rawUrl,
                null,
                rentalId,
                true);
    }

    private Intent createAdjustmentShowIntent(Matcher matcher) {
        // Group 2 holds the rental id and group 3 the adjustment id, in path order.
        long rentalId = Long.parseLong(matcher.group(2));
        long adjustmentId = Long.parseLong(matcher.group(3));

        return AdjustmentShowFragment.create(requireActivity(), rentalId, adjustmentId);
    }

    private void onCancellationActivityResult(Intent data) {
        // Check whether we should display a dialog to update the calendar :

        if (data != null && data
                .hasExtra("com.syvafen.android.fragment.rental.RentalCancellationFragment.EXTRA_RETURN_URL")) {
            showCalendarUpdateDialog(
                    Uri.parse(data.getStringExtra("com.syvafen.android.fragment.rental.RentalCancellationFragment.EXTRA_RETURN_URL")));
        }
    }

    private boolean showCalendarUpdateDialog(Uri rawUrl) {
        // Both parameters must be present and the flag must read "true", ignoring case. For
        // example, "?show_edit_calendar_alert=true&car_id=7" opens the dialog for car 7 and
        // returns true, while "=1" returns false.
        String showEditCalendarAlert = rawUrl.getQueryParameter("show_edit_calendar_alert");
        String carId = rawUrl.getQueryParameter("car_id");

        if (showEditCalendarAlert == null || carId == null
                || !Boolean.parseBoolean(showEditCalendarAlert)) {
            return false;
        }

        // Long.parseLong throws if car_id is not a plain decimal number.
        showCalendarUpdateDialog(Long.parseLong(carId));
        return true;
    }

    private void showCalendarUpdateDialog(final long carId) {
        RentalWebViewFragment fragment = this;
        new MaterialDialog.Builder(requireContext()).title(R.string.dialog_rental_calendar_title)
                .content(R.string.dialog_rental_calendar_content)
                .positiveText(R.string.dialog_rental_calendar_positive)
                .negativeText(R.string.removed_all)
                .onPositive((dialog, which) -> {
                    startActivityForReload(CalendarShowFragment.Companion.create(fragment.requireActivity(), carId, false));
                }).show();
    }
}
