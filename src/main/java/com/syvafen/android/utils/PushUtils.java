/*
 * Turns Firebase push notifications on or off through FirebaseManager, but only in builds that
 * BuildUtils reports as production or staging; in any other build both calls do nothing.
 */
package com.syvafen.android.utils;

import android.content.Context;

import com.syvafen.android.fcm.FirebaseManager;
import com.syvafen.android.util.BuildUtils;

public class PushUtils {

  public static boolean pushNotificationShouldBeEnabled() {
    return BuildUtils.isProductionBuild() || BuildUtils.isStagingBuild();
  }

  public static void enablePushNotification(Context context) {
    if (pushNotificationShouldBeEnabled()) {
      FirebaseManager.enablePush(context);
    }
  }

  public static void disablePushNotification(Context context) {
    if (pushNotificationShouldBeEnabled()) {
      FirebaseManager.disablePush(context);
    }
  }
}
