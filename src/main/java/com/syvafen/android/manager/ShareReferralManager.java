package com.syvafen.android.manager;

/**
 * Remembers that the referral link was shared: the share chooser reports the target the user
 * picked (to a broadcast receiver, which sets the flag), and the referral screen reads the flag
 * when the chooser closes, then resets it so one share is acknowledged once.
 */
public final class ShareReferralManager {

  private static final ShareReferralManager INSTANCE = new ShareReferralManager();

  private volatile boolean mShareReferral;

  private ShareReferralManager() {}

  public static ShareReferralManager getInstance() {
    return INSTANCE;
  }

  public boolean isShareReferral() {
    return mShareReferral;
  }

  public void setShareReferral(boolean shareReferral) {
    mShareReferral = shareReferral;
  }

  public void reset() {
    mShareReferral = false;
  }
}
