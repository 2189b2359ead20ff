/*
 * Country filled by Gson with name, code and phone prefix. It sorts by accent-stripped name
 * ignoring case, and getNameWithPhonePrefix formats, for example, name "France" and prefix "33" as
 * "France (+33)".
 */
package com.syvafen.android.data.model;

import com.syvafen.android.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class Country implements Comparable<Country> {

  @SerializedName("name")
  private String mName;

  @SerializedName("code")
  private String mCode;

  @SerializedName("phone_prefix")
  private String mPhonePrefix;

  public String getNameWithPhonePrefix() {
    return String.format("%s (+%s)", mName, mPhonePrefix);
  }

  @Override public int compareTo(Country another) {
    // A null country counts as smaller, so nulls sort first.
    if (another == null) {
      return 1;
    }
    return StringUtils.removeAccents(mName).compareToIgnoreCase(StringUtils.removeAccents(another.getName()));
  }

  public String getCode() {
    return mCode;
  }

  public String getName() {
    return mName;
  }

  public String getPhonePrefix() {
    return mPhonePrefix;
  }
}
