/*
 * Checks runtime permissions for camera and location through ActivityCompat.checkSelfPermission.
 */
package com.syvafen.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public abstract class PermissionUtils {

  /**
   * Returns true only when every listed permission is granted, stopping at the first one that is
   * not. Called with no permissions, it returns true.
   */
  private static boolean checkPermission(Context context, String... permissions) {
    for (String permission : permissions) {
      if (ActivityCompat.checkSelfPermission(context, permission)
          != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true only when every listed permission reports PERMISSION_DENIED; a single granted
   * permission makes it false.
   */
  private static boolean checkPermissionDenied(Context context, String... permissions) {
    for (String permission : permissions) {
      if (ActivityCompat.checkSelfPermission(context, permission)
          != PackageManager.PERMISSION_DENIED) {
        return false;
      }
    }
    return true;
  }

  public static boolean checkCameraPermission(Context context) {
    return checkPermission(context, Manifest.permission.CAMERA);
  }

  public static boolean checkLocationPermission(Context context) {
    // Both fine and coarse location must be granted, so holding only coarse location returns
    // false.
    return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  /**
   * Checks if both fine and coarse location permissions are denied.
   */
  public static boolean checkLocationPermissionDenied(Context context) {
    return checkPermissionDenied(context, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
  }

}
