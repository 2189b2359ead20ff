/*
 * Parcelable avatar holding one thumbnail URL filled by Gson from "thumb_url". Equality, hashing
 * and the parcel content all rest on that one string, and the private constructor reads back the
 * single string that writeToParcel writes.
 */
package com.syvafen.android.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Avatar implements Parcelable {

  @SerializedName("thumb_url")
  public String thumbUrl;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Avatar avatar = (Avatar) o;

    // Equal when both URLs are null or both are equal strings.
    return !(thumbUrl != null ? !thumbUrl.equals(avatar.thumbUrl) : avatar.thumbUrl != null);

  }

  @Override
  public int hashCode() {
    return thumbUrl != null ? thumbUrl.hashCode() : 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(thumbUrl);
  }

  /**
   * Creator that Android uses to rebuild avatars from a parcel.
   */
  public static Creator<Avatar> CREATOR = new Creator<Avatar>() {
    @Override
    public Avatar createFromParcel(Parcel source) {
      return new Avatar(source);
    }

    @Override
    public Avatar[] newArray(int size) {
      return new Avatar[size];
    }
  };

  private Avatar(Parcel source) {
    this.thumbUrl = source.readString();
  }
}
