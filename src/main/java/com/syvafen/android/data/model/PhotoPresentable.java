/*
 * Parcelable photo source giving one URI for a large image and one for a small image.
 */
package com.syvafen.android.data.model;

import android.net.Uri;
import android.os.Parcelable;

public interface PhotoPresentable extends Parcelable {
  Uri getLargeUri();

  Uri getSmallUri();
}
