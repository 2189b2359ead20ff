/*
 * Maps a banner icon name from the server to a drawable resource; get finds a constant by exact,
 * case-sensitive name and returns null for an unknown or null name, so callers must check.
 */
package com.syvafen.android.data.model;

import com.zalnorex.voiturelib.R;

public enum BannerIcon {
  WARNING("warning", R.drawable.ic_banner_warning);

  private final String mValue;
  private final int mIcon;

  BannerIcon(String value,
             int icon) {
    this.mValue = value;
    this.mIcon = icon;
  }

  public static BannerIcon get(String value) {
    for (BannerIcon item : values()) {
      if (item.mValue.equals(value)) {
        return item;
      }
    }
    return null;
  }

  public int getIconResId() {
    return mIcon;
  }

  public String getValue() {
    return mValue;
  }
}
