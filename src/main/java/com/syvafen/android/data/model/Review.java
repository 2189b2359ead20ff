/*
 * Read-only review filled by Gson: comment, creation date, a display string for that date, the
 * author taken from the JSON "source" object, and a rating that is null when absent. toString
 * omits the display date.
 */
package com.syvafen.android.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Review {

  @SerializedName("comment")
  private String mComment;

  @SerializedName("created_at")
  private Date mCreatedAt;

  @SerializedName("display_created_at")
  private String mDisplayCreatedAt;

  @SerializedName("source")
  private User mUser;

  @Override
  public String toString() {
    return "Review{" +
        "mComment='" + mComment + '\'' +
        ", mCreatedAt=" + mCreatedAt +
        ", mUser=" + mUser +
        ", mRating=" + mRating +
        '}';
  }

  /**
   * Boxed Float, so a missing rating stays null rather than 0.
   */
  @SerializedName("rating")
  private Float mRating;

  public String getComment() {
    return mComment;
  }

  public String getDisplayCreatedAt() {
    return mDisplayCreatedAt;
  }

  public Float getRating() {
    return mRating;
  }

  public User getUser() {
    return mUser;
  }
}
