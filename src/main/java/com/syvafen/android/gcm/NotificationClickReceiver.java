/*
 * Handles taps on push notifications. It sends a view event and then opens a screen chosen from
 * the notification's extras. With a "url" extra, the URL's path is matched against patterns in
 * order, and the target screen is usually stacked on top of MainActivity so that Back returns
 * there. Without one, the rental_id and adjustment_id extras decide which screens are stacked
 * above MainActivity.
 */
package com.syvafen.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.TaskStackBuilder;
import android.text.TextUtils;

import com.syvafen.android.activity.MainActivity;
import com.syvafen.android.activity.OneTimeTokenActivity;
import com.syvafen.android.activity.match.MatchShowActivity;
import com.syvafen.android.fragment.CalendarShowFragment;
import com.syvafen.android.fragment.WebViewFragment;
import com.syvafen.android.fragment.rental.AdjustmentShowFragment;
import com.syvafen.android.fragment.rental.RentalShowFragment;
import com.syvafen.android.presentation.profileverification.CompletedProfileVerificationActivity;
import com.syvafen.android.presentation.profileverification.ProfileVerificationActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.URLUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationClickReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtil.makeLogTag(NotificationClickReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((context == null) || (intent == null)) {
            return;
        }

        // The view is sent before the extras are checked, so it is counted even when no screen
        // opens.
        AnalyticsUtils.sendView("/received_push");

        Bundle data = intent.getExtras();
        // Without any extras, no screen is opened.
        if (null != data) {
            if (data.containsKey("url")) {
                openUrl(context, data);
            } else {
                openActivity(context, data);
            }
        }
    }

    private void openUrl(Context context, Bundle data) {
        Context appContext = context.getApplicationContext();

        String url = data.getString("url");

        // Only the URL's path is matched; the full URL is kept for the intents that need it.
        String currentUrl = URLUtils.getPath(url);
        Pattern pattern = Pattern.compile("");
        Matcher regexMatcher = pattern.matcher("");

        if (WebViewFragment.RegexPatternType.CAR_INDEX.matches(currentUrl, regexMatcher)) {

            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setData(Uri.parse(url));

            // A receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to start
            // MainActivity from here.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        } else if (WebViewFragment.RegexPatternType.CAR_CALENDAR_SHOW
                .matches(currentUrl, regexMatcher)) {
            // Group 2 of the calendar pattern holds the car id; parseLong throws if it is not
            // numeric.
            long carId = Long.parseLong(regexMatcher.group(2));

            // MainActivity is put underneath so that Back from the calendar screen returns to it
            // instead of leaving the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
            stackBuilder.addNextIntent(CalendarShowFragment.Companion.create(appContext, carId, false));
            stackBuilder.startActivities();
        } else if (WebViewFragment.RegexPatternType.MATCH_SHOW_OWNER.matches(currentUrl, regexMatcher)) {
            // For both match patterns the match id is taken from group 2.
            long matchId = Long.parseLong(regexMatcher.group(2));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
            stackBuilder.addNextIntent(MatchShowActivity.createMatchOwner(appContext, matchId));
            stackBuilder.startActivities();
        } else if (WebViewFragment.RegexPatternType.MATCH_SHOW_DRIVER.matches(currentUrl, regexMatcher)) {
            long matchId = Long.parseLong(regexMatcher.group(2));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
            stackBuilder.addNextIntent(MatchShowActivity.createMatchDriver(appContext, matchId));
            stackBuilder.startActivities();
        } else if (WebViewFragment.RegexPatternType.PROFILE_VERIFICATION.matches(currentUrl, regexMatcher)) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
            stackBuilder.addNextIntent(new Intent(context, ProfileVerificationActivity.class));
            stackBuilder.startActivities();
        } else if (WebViewFragment.RegexPatternType.PROFILE_VERIFICATION_STATUS
            .matches(currentUrl, regexMatcher)) {
            // Unlike the other patterns here, the version id is in group 1.
            long versionId = Long.parseLong(regexMatcher.group(1));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
            stackBuilder.addNextIntent(CompletedProfileVerificationActivity.Companion.create(context, versionId));
            stackBuilder.startActivities();
        } else {

            // URLs that match no pattern open through the one-time-token activity; an empty or
            // missing URL opens nothing.
            if (!TextUtils.isEmpty(url)) {
                if (WebViewFragment.RegexPatternType.MATCH_SHOW_DRIVER.matches(currentUrl, regexMatcher)) {
                    Intent browserIntent =
                            OneTimeTokenActivity
                                    .openUrlWithTott(context, url, 0);
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                } else {
                    // Opened with 1 as the last argument, on top of MainActivity.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
                    stackBuilder.addNextIntent(OneTimeTokenActivity.openUrlWithTott(context, url, 1));
                    stackBuilder.startActivities();
                }
            }
        }
    }

    private void openActivity(Context context, Bundle data) {
        // Ids arrive as strings in the extras and are parsed with Long.valueOf, which throws on
        // non-numeric text.
        boolean hasRentalId = data.containsKey("rental_id");
        boolean hasAdjustmentId = data.containsKey("adjustment_id");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        Intent intent = new Intent(context, MainActivity.class);
        // The root intent carries FLAG_ACTIVITY_NEW_TASK for the same reason as in openUrl: a
        // receiver has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stackBuilder.addNextIntent(intent);

        if (hasRentalId) {
            stackBuilder.addNextIntent(RentalShowFragment.create(context,
                    Long.valueOf(data.getString("rental_id"))));
        }

        if (hasAdjustmentId) {
            // With both keys, the adjustment screen sits above the rental screen. For example,
            // {rental_id: "12", adjustment_id: "5"} stacks MainActivity, rental 12, then
            // adjustment 5 of rental 12. Without rental_id, 0 is passed as the rental id.
            stackBuilder.addNextIntent(AdjustmentShowFragment.create(context,
                    hasRentalId ? Long.valueOf(data.getString("rental_id")) : 0,
                    Long.valueOf(data.getString("adjustment_id"))));
        }

        // With neither key present, only MainActivity opens.
        stackBuilder.startActivities();
    }
}
