/*
 * Decides when to ask the user to rate the app on the Play Store, from a launch count and install
 * time kept in a private SharedPreferences file. onStart has to run on each launch first. It
 * records the first-launch time, increments the launch counter and copies the stored values into
 * static fields, which showRateDialogIfNeeded reads later. The dialog's buttons either set a
 * lasting opt-out or wipe the counters so the waiting period starts again. Each outcome is
 * reported through AnalyticsUtils.
 */
package com.syvafen.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.syvafen.android.R;

import java.util.Date;

public class RateThisApp {
    private static final String TAG = LogUtil.makeLogTag(RateThisApp.class);

    private static final String PREF_INSTALL_DATE = "rta_install_date";
    private static final String PREF_LAUNCH_TIMES = "rta_launch_times";
    private static final String PREF_OPTOUT = "rta_opt_out";

    /**
     * In-memory copies of the stored values; they are refreshed from preferences only in onStart,
     * so they keep these defaults until it has run.
     */
    private static boolean sOptOut = false;
    private static Date sInstallDate = new Date();
    private static int sLaunchTimes = 0;

    public static final int INSTALL_DAYS = 10;
    public static final int LAUNCH_TIMES = 10;
    public static final String PREF_NAME = "RateThisApp";

    public static void onStart(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Record the install date on first launch
        long installDate = pref.getLong(PREF_INSTALL_DATE, 0);
        // A stored 0 means no install time yet, either on first launch or after
        // clearSharedPreferences removed it for a reminder.
        if (installDate == 0) {
            installDate = new Date().getTime();
            editor.putLong(PREF_INSTALL_DATE, installDate);
            log("First install: " + new Date(installDate).toString());
        }
        int launchTimes = pref.getInt(PREF_LAUNCH_TIMES, 0);
        launchTimes++;
        editor.putInt(PREF_LAUNCH_TIMES, launchTimes);
        log("Launch times; " + launchTimes);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the reads below already see the new install time and count.
        editor.apply();
        sInstallDate = new Date(pref.getLong(PREF_INSTALL_DATE, 0));
        sLaunchTimes = pref.getInt(PREF_LAUNCH_TIMES, 0);
        sOptOut = pref.getBoolean(PREF_OPTOUT, false);
        printStatus(context);
    }

    /**
     * The dialog is shown once the app was launched at least {LAUNCH_TIMES:10} times
     * and {INSTALL_DAYS:10} days have passed since install, unless the user opted out.
     */
    private static boolean shouldShowRateDialog() {
        if (sOptOut) {
            return false;
        } else {
            if (sLaunchTimes >= RateThisApp.LAUNCH_TIMES) {
                // Ten days is 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms. That still fits in an int
                // before it is compared with the long time difference.
                return (new Date().getTime() - sInstallDate.getTime() >= RateThisApp.INSTALL_DAYS * 24 * 60 * 60 * 1000);
            }
        }
        return false;
    }

    /**
     * Call after onStart; otherwise the static state still holds zero launches and the dialog
     * stays hidden.
     */
    public static void showRateDialogIfNeeded(Context context) {
        if (RateThisApp.shouldShowRateDialog()) {
            RateThisApp.showRateDialog(context);
            AnalyticsUtils.sendView("/rate/prompt");
        }
    }

    private static void showRateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.rate_dialog_title);
        builder.setMessage(String.format(context.getString(R.string.rate_dialog_message), context.getString(R.string.app_name)));
        builder.setPositiveButton(R.string.rate_dialog_ok, (dialog, which) -> {
            final String appPackageName = context.getPackageName();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            // Choosing to rate opts out for good, just as declining does.
            RateThisApp.setOptOut(context, true);
            AnalyticsUtils.sendView("/rate/attempt");
        });
        builder.setNeutralButton(R.string.rate_dialog_cancel, (dialog, which) -> {
            // Choosing later and dismissing the dialog both remove the install time and count. The
            // next onStart then stores a fresh install time and counts from one, so the prompt can
            // return after another ten launches and ten days.
            RateThisApp.clearSharedPreferences(context);
            AnalyticsUtils.sendView("/rate/reminder");
        });
        builder.setNegativeButton(R.string.rate_dialog_no, (dialog, which) -> {
            RateThisApp.setOptOut(context, true);
            AnalyticsUtils.sendView("/rate/decline");
        });
        builder.setOnCancelListener(dialog -> {
            RateThisApp.clearSharedPreferences(context);
            AnalyticsUtils.sendView("/rate/reminder");
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        try {
            // The cast assumes the buttons share a LinearLayout parent; switching it to vertical
            // stacks the buttons so long labels have room.
            LinearLayout layout = (LinearLayout) dialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
            // Modify button alignment in the AlertDialog container
            layout.setOrientation(LinearLayout.VERTICAL);
        } catch (Exception e) {
            // Just in case positive button doesn't exist
        }
    }

    /**
     * The opt-out flag is left in place, so only the waiting period is reset.
     */
    private static void clearSharedPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(PREF_INSTALL_DATE);
        editor.remove(PREF_LAUNCH_TIMES);
        editor.apply();
    }

    private static void setOptOut(Context context, boolean optOut) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_OPTOUT, optOut);
        editor.apply();
    }

    private static void log(String message) {
        // Logging is disabled
    }

    /**
     * Reports the stored state through log, which discards its messages.
     */
    private static void printStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        log("*** RateThisApp Status ***");
        log("Install Date: " + new Date(pref.getLong(PREF_INSTALL_DATE, 0)));
        log("Launch Times: " + pref.getInt(PREF_LAUNCH_TIMES, 0));
        log("Opt out: " + pref.getBoolean(PREF_OPTOUT, false));
    }
}
