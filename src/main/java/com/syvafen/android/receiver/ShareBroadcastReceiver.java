package com.syvafen.android.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.syvafen.android.manager.ShareReferralManager;
import com.syvafen.android.util.AnalyticsUtils;

import java.util.Collections;

/**
 * Told by the share chooser (ReferralFragment's pending intent) which app the user picked to share
 * the referral invitation with: the share counts as made, so the referral screen shows its success
 * dialog when the chooser returns, and the chosen app is logged.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent == null ? null : intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        ShareReferralManager.getInstance().setShareReferral(true);
        AnalyticsUtils.sendViewWithValues("/referral/share/success",
                Collections.singletonMap("target", chosen == null ? null : chosen.getPackageName()));
    }
}
