/*
 * Routes a URL to an app screen. URLs starting with "syvafen" are app links: the alert and
 * paypal_error hosts show a dialog whose buttons report back through RouterCallback, and any other
 * host becomes a view intent for one fixed package. For other URLs, the path is tested against
 * WebViewFragment.RegexPatternType patterns in a fixed order, and the first match picks a native
 * screen. Unmatched hierarchical URLs open in a one-time-token screen or a custom tab, depending
 * on login state, and opaque URIs go to the system.
 */
package com.syvafen.android.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syvafen.android.activity.OneTimeTokenActivity;
import com.syvafen.android.activity.match.MatchShowActivity;
import com.syvafen.android.activity.user.UserShowActivity;
import com.syvafen.android.fragment.CalendarShowFragment;
import com.syvafen.android.fragment.WebViewFragment;
import com.syvafen.android.fragment.order.OrderCancellationFragment;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.car.CarDashboardActivity;
import com.syvafen.android.presentation.payment.PaymentActivity;
import com.syvafen.android.presentation.profileverification.CompletedProfileVerificationActivity;
import com.syvafen.android.presentation.profileverification.ProfileVerificationActivity;
import com.syvafen.android.presentation.rental.show.RentalShowActivity;
import com.syvafen.android.util.URLUtils;
import com.syvafen.android.utils.UtmsUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Router {

    /**
     * Receives a dialog button's action URL, or null when the alert link gives no action for that
     * button.
     */
    public interface RouterCallback {
        void onClick(String url);
    }

    public static void open(Context context, String url) {
        Router.open(context, url, null);
    }

    public static void open(Context context, String urlToOpen, String referrer) {
        Router.open(context, urlToOpen, referrer, null, null);
    }

    /**
     * url must be non-null because startsWith runs on it directly; when no callbacks are given, an
     * alert's buttons only close the dialog.
     */
    public static void open(Context context, String url, String referrer,
                            RouterCallback positiveCallback, RouterCallback negativeCallback) {
        if (url.startsWith("syvafen")) {
            Uri uri = Uri.parse(url);

            if ("alert".equals(uri.getHost()) || "paypal_error".equals(uri.getHost())) {
                handleHybridAlert(uri, context, positiveCallback, negativeCallback);
            } else {
                openDeepLink(context, uri);
            }
        } else {
            String path = URLUtils.getPath(url);
            Uri uri = Uri.parse(url);
            // A placeholder matcher: the branches read matcher.group right after matches(path,
            // matcher) succeeds, so they rely on that call leaving its groups in this matcher.
            Matcher matcher = Pattern.compile("").matcher("");

            // Only the first matching branch runs, so the order decides between overlapping
            // patterns. The user id comes from the last path segment, and a non-numeric segment
            // makes parseLong throw NumberFormatException.
            if (WebViewFragment.RegexPatternType.USER_SHOW.matches(path, matcher)) {
                context.startActivity(UserShowActivity.create(context,
                        Long.parseLong(Uri.parse(url).getLastPathSegment()), referrer));
            } else if ((WebViewFragment.RegexPatternType.PICKS_BOOKING_NEW.matches(path)
                    || WebViewFragment.RegexPatternType.MATCHES_BOOKING_NEW.matches(path))
                    && !Router.isForceWebBrowserUri(uri)) {
                // A force_web_browser=true query skips the payment screen, and the URL falls
                // through to the later checks.
                Intent intent = new Intent(context, PaymentActivity.class);
                intent.setData(uri);
                context.startActivity(intent);
            } else if (WebViewFragment.RegexPatternType.SEARCH_FORM.matches(path, matcher)) {
                openDeepLink(context, Uri.parse("syvafen://dashboard/home"));
            } else if (WebViewFragment.RegexPatternType.RENTAL_SHOW.matches(path, matcher)) {
                // Group 2 must hold a number here and in the branches below; parseLong throws on
                // null or on non-digit text.
                context.startActivity(RentalShowActivity.create(context, Long.parseLong(matcher.group(2))));
            } else if (WebViewFragment.RegexPatternType.ORDER_CONFIRM_CANCELLATION.matches(path, matcher)) {
                context.startActivity(OrderCancellationFragment.create(context, Long.parseLong(matcher.group(2)), path));
            } else if (WebViewFragment.RegexPatternType.MATCH_SHOW_DRIVER.matches(path, matcher)) {
                context.startActivity(MatchShowActivity.createMatchDriver(context, Long.parseLong(matcher.group(2))));
            } else if (WebViewFragment.RegexPatternType.CAR_DASHBOARD.matches(path, matcher)) {
                long carId = Long.parseLong(matcher.group(2));
                context.startActivity(CarDashboardActivity.Companion.create(context, carId, referrer));
            } else if (WebViewFragment.RegexPatternType.CAR_CALENDAR_SHOW.matches(path, matcher)) {
                context.startActivity(CalendarShowFragment.Companion.create(context, Long.parseLong(matcher.group(2)), false));
            } else if (WebViewFragment.RegexPatternType.PROFILE_VERIFICATION.matches(path, matcher)) {
                context.startActivity(new Intent(context, ProfileVerificationActivity.class));
            } else if (WebViewFragment.RegexPatternType.PROFILE_VERIFICATION_STATUS.matches(path, matcher)) {
                // This pattern keeps its id in group 1.
                context.startActivity(CompletedProfileVerificationActivity.Companion
                    .create(context, Long.parseLong(matcher.group(1))));
            } else if (uri.isHierarchical()) {
                SessionManager sessionManager = SessionManager.getInstance();

                if (sessionManager.isLoggedIn()) {
                    // Logged-in users open the URL through OneTimeTokenActivity; guests get a
                    // custom tab with UTM parameters appended.
                    context.startActivity(OneTimeTokenActivity.openUrlWithTott(context, url, 1, referrer));
                } else {
                    URLUtils.openUrlInCustomTab(context, UtmsUtils.appendUtms(url));
                }
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    public static boolean handleHybridAlert(Uri uri, Context context,
                                            RouterCallback positiveCallback,
                                            RouterCallback negativeCallback) {
        String title = uri.getQueryParameter("title");
        String message = uri.getQueryParameter("message");
        String positiveAction = uri.getQueryParameter("positive_action");
        String negativeAction = uri.getQueryParameter("negative_action");
        String positiveButton = uri.getQueryParameter("positive_button_title");
        String negativeButton = uri.getQueryParameter("negative_button_title");

        new MaterialDialog.Builder(context)
                .title(title)
                .content(Html.fromHtml(message != null ? message : ""))
                .positiveText(positiveButton)
                .negativeText(negativeButton)
                .onNegative((dialog, which) -> {
                    // Dismissing first means anything the callback opens appears after the dialog
                    // is gone. With a null callback the click only closes the dialog, and a
                    // missing action is passed as null; the positive button below follows the same
                    // rule.
                    dialog.dismiss();

                    if (negativeAction != null && negativeCallback != null) {
                        negativeCallback.onClick(negativeAction);
                    } else if (negativeCallback != null) {
                        negativeCallback.onClick(null);
                    }
                })
                .onPositive((dialog, which) -> {
                    dialog.dismiss();

                    if (positiveAction != null && positiveCallback != null) {
                        positiveCallback.onClick(positiveAction);
                    } else if (positiveCallback != null) {
                        positiveCallback.onClick(null);
                    }
                }).show();

        return true;
    }

    /**
     * setPackage restricts resolution to one package, so no app chooser appears; if that package
     * has no matching activity, startActivity throws ActivityNotFoundException.
     */
    private static void openDeepLink(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setPackage("com.zalnorex.voiturelib");
        context.startActivity(intent);
    }

    /**
     * An absent parameter yields the default false; ?force_web_browser=true gives true, and
     * ?force_web_browser=0 gives false.
     */
    public static boolean isForceWebBrowserUri(Uri uri) {
        return Boolean.TRUE.equals(uri.getBooleanQueryParameter("force_web_browser", false));
    }
}
