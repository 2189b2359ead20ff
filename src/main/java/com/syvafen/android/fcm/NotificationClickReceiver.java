/*
 * Handles the broadcast sent when a push notification is tapped. It first records the click in
 * analytics with the campaign id and notification name, then opens a screen chosen from the
 * extras. A "url" extra is routed by matching its path against the web view's regex pattern types.
 * Most branches build a back stack with MainActivity under the target screen, and unmatched URLs
 * fall back to OneTimeTokenActivity. Without a URL, the "rental_id" and "adjustment_id" extras
 * pick the native rental screens.
 */
package com.syvafen.android.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.syvafen.android.activity.MainActivity;
import com.syvafen.android.activity.OneTimeTokenActivity;
import com.syvafen.android.activity.match.MatchShowActivity;
import com.syvafen.android.activity.referral.ReferralActivity;
import com.syvafen.android.fragment.CalendarShowFragment;
import com.syvafen.android.fragment.WebViewFragment;
import com.syvafen.android.fragment.rental.AdjustmentShowFragment;
import com.syvafen.android.presentation.profileverification.CompletedProfileVerificationActivity;
import com.syvafen.android.presentation.profileverification.ProfileVerificationActivity;
import com.syvafen.android.presentation.rental.show.RentalShowActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.URLUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Interceptor of clicks on push notifications
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtil.makeLogTag(NotificationClickReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early on a null context or intent, so both are non-null below.
        if (context == null || intent == null) return;

        // The click is reported before routing, so it is counted even when the intent has no
        // extras to route on.
        AnalyticsUtils.sendViewWithNotificationsValues("/push_notification/clicked",
                intent.getStringExtra("campaign_id"),
                intent.getStringExtra("notification_name"),
                false);

        Bundle bundle = intent.getExtras();
        // A "url" extra takes priority; the rental and adjustment ids are only read when no URL is
        // present.
        if (bundle != null) {
            // open the required view depending on the payload
            if (bundle.containsKey("url"))
                openUrl(context, bundle);
            else
                openActivity(context, bundle);
        }
    }

    /**
     * Pattern checks run in order and the first match wins. An unmatched non-empty URL opens
     * through OneTimeTokenActivity, and an empty URL opens nothing.
     */
    private void openUrl(Context context, Bundle bundle) {
        Context applicationContext = context.getApplicationContext();

        String url = bundle.getString("url");
        String path = URLUtils.getPath(url);

        // One matcher is handed to every pattern check; the branches below read capture groups
        // from it after their check succeeds.
        Matcher m = Pattern.compile("").matcher("");

        // Search form, rental index and car index paths all start MainActivity with the path set
        // as the intent data.
        if (WebViewFragment.RegexPatternType.SEARCH_FORM.matches(path, m)) {
            context.startActivity(buildIntentMainActivity(context, path));
        } else if (WebViewFragment.RegexPatternType.RENTAL_INDEX.matches(path, m)) {
            context.startActivity(buildIntentMainActivity(context, path));
        } else if (WebViewFragment.RegexPatternType.CAR_INDEX.matches(path, m)) {
            context.startActivity(buildIntentMainActivity(context, path));
        } else if (WebViewFragment.RegexPatternType.REFERRAL.matches(path, m)) {
            // MainActivity opened at "/account" goes beneath ReferralActivity, so pressing back
            // from referral returns to MainActivity at that path.
            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addNextIntent(buildIntentMainActivity(context, "/account"));
            builder.addNextIntent(ReferralActivity.create(context));
            builder.startActivities();
        } else if (WebViewFragment.RegexPatternType.CAR_CALENDAR_SHOW.matches(path, m)) {
            // Capture group 2 of the car calendar pattern is read as the car id.
            long carId = Long.parseLong(m.group(2));
            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addNextIntent(new Intent(context, MainActivity.class));
            builder.addNextIntent(CalendarShowFragment.Companion.create(applicationContext, carId, false));
            builder.startActivities();
        } else if (WebViewFragment.RegexPatternType.MATCH_SHOW_OWNER.matches(path, m)) {
            long matchId = Long.parseLong(m.group(2));
            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addNextIntent(new Intent(context, MainActivity.class));
            builder.addNextIntent(MatchShowActivity.createMatchOwner(applicationContext, matchId));
            builder.startActivities();
        } else if (WebViewFragment.RegexPatternType.MATCH_SHOW_DRIVER.matches(path, m)) {
            long matchId = Long.parseLong(m.group(2));
            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addNextIntent(new Intent(context, MainActivity.class));
            builder.addNextIntent(MatchShowActivity.createMatchDriver(applicationContext, matchId));
            builder.startActivities();
        } else if (WebViewFragment.RegexPatternType.PROFILE_VERIFICATION.matches(path, m)) {
            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addNextIntent(new Intent(context, MainActivity.class));
            builder.addNextIntent(new Intent(context, ProfileVerificationActivity.class));
            builder.startActivities();
        } else if (WebViewFragment.RegexPatternType.PROFILE_VERIFICATION_STATUS.matches(path, m)) {
            // Unlike the car and match branches, this pattern's id comes from capture group 1.
            long identityVerificationAuthorizationId = Long.parseLong(m.group(1));
            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addNextIntent(new Intent(context, MainActivity.class));
            builder.addNextIntent(CompletedProfileVerificationActivity.Companion
                    .create(context, identityVerificationAuthorizationId));
            builder.startActivities();
        } else if (!TextUtils.isEmpty(url)) {
            if (WebViewFragment.RegexPatternType.MATCH_SHOW_DRIVER.matches(path, m)) {
                Intent intent = OneTimeTokenActivity.openUrlWithTott(context, url, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // Any other URL opens in OneTimeTokenActivity on top of MainActivity, so back
                // lands in the main screen.
                TaskStackBuilder builder = TaskStackBuilder.create(context);
                builder.addNextIntent(new Intent(context, MainActivity.class));
                builder.addNextIntent(OneTimeTokenActivity.openUrlWithTott(context, url, 1));
                builder.startActivities();
            }
        }
    }

    /**
     * Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK; the path
     * becomes the intent's data URI.
     */
    private Intent buildIntentMainActivity(Context context, String path) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setData(Uri.parse(path));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Builds the stack MainActivity, then an optional rental screen, then an optional adjustment
     * screen. For example, rental_id "12" with adjustment_id "5" gives Main, RentalShow(12),
     * Adjustment(12, 5). adjustment_id "5" alone gives Main, Adjustment(0, 5). With neither key,
     * only MainActivity opens.
     */
    private void openActivity(Context context, Bundle bundle) {
        boolean hasRentalId = bundle.containsKey("rental_id");
        boolean hasAdjustmentId = bundle.containsKey("adjustment_id");

        TaskStackBuilder builder = TaskStackBuilder.create(context);

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.addNextIntent(intent);

        if (hasRentalId) {
            String rentalStringId = bundle.getString("rental_id");
            long rentalId = Long.valueOf(rentalStringId);
            builder.addNextIntent(RentalShowActivity.create(context, rentalId));
        }

        if (hasAdjustmentId) {
            // Both ids arrive as strings and are parsed here; a missing rental id is passed as 0.
            long rentalId = hasRentalId ? Long.valueOf(bundle.getString("rental_id")) : 0;
            long adjustmentId = Long.valueOf(bundle.getString("adjustment_id"));
            builder.addNextIntent(AdjustmentShowFragment.create(context, rentalId, adjustmentId));
        }

        builder.startActivities();
    }
}
