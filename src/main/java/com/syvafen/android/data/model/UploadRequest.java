/*
 * A photo upload tracked through its lifecycle: it is built with chained setters, starts in
 * UPLOADING, and is identified by a process-wide counter id that alone decides equals and
 * hashCode. As a PhotoPresentable it shows its local file as both large and small image. The
 * parcel form holds the id, the enums by name, the fields and the params map as a count followed
 * by key/value pairs, and restoring from a parcel advances the shared counter past the restored
 * id.
 */
package com.syvafen.android.data.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadRequest implements PhotoPresentable, Parcelable {

  /**
   * Shared by all instances in the process and restarting at 0 with each new process. Restoring a
   * request from a parcel moves the counter past its id, so requests created later get new ids.
   */
  private static final AtomicInteger REQUEST_COUNTER = new AtomicInteger(0);

  public enum State {
    UPLOADING,
    SUCCEED,
    FAILED
  }

  public enum Category {
    CAR_PHOTO,
    USER_AVATAR,
    AGREEMENT,
    PROFILE_VERIFICATION,
    OPEN_AGREEMENT_CHECKIN,
    OPEN_AGREEMENT_CHECKIN_INTERIOR,
    OPEN_AGREEMENT_CHECKOUT,
    OPEN_AGREEMENT_CHECKOUT_DAMAGES,
    UNSPECIFIED;
  }

  /**
   * Only identity: two requests with the same fields from separate constructor calls are unequal,
   * while a copy rebuilt from a parcel equals its source.
   */
  private final int mRequestId;

  /**
   * Starts empty; setParams replaces the reference and getParams returns the live map, so changes
   * through either are seen here.
   */
  private LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

  private Category mCategory;
  private long mGroupId;
  /**
   * New requests start in UPLOADING until setState moves them on.
   */
  private State mState = State.UPLOADING;
  private String mLocalPath;
  private String mBucketUrl;
  private String mRemoteUrl;

  private Integer mPhotoIndex;

  public UploadRequest() {
    mRequestId = REQUEST_COUNTER.getAndIncrement();
  }

  public String getFilename() {
    // Needs the local path set first; a null path makes the File constructor throw
    // NullPointerException.
    File file = new File(mLocalPath);
    return file.getName();
  }

  public Uri getUri() {
    File file = new File(mLocalPath);
    return Uri.fromFile(file);
  }

  @Override
  public Uri getLargeUri() {
    return getUri();
  }

  @Override
  public Uri getSmallUri() {
    return getUri();
  }

  @Override
  public String toString() {
    return "UploadRequest{" +
        "mCategory=" + mCategory +
        ", mGroupId=" + mGroupId +
        ", mState=" + mState +
        ", mLocalPath='" + mLocalPath + '\'' +
        ", mRemoteUrl='" + mRemoteUrl + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UploadRequest that = (UploadRequest) o;

    return mRequestId == that.mRequestId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mRequestId);
    // Enums are stored by name and rebuilt with valueOf, so category and state must be non-null
    // here, and renaming a constant makes older parcels unreadable.
    dest.writeString(mCategory.name());
    dest.writeLong(mGroupId);
    dest.writeString(mState.name());
    dest.writeString(mLocalPath);
    dest.writeString(mBucketUrl);
    dest.writeString(mRemoteUrl);
    // writeValue keeps a null index distinct from any number.
    dest.writeValue(mPhotoIndex);

    // The map is written as its size and then alternating keys and values: {"acl": "x"} writes 1,
    // "acl", "x".
    dest.writeInt(mParams.size());
    for (Map.Entry<String, String> entry : mParams.entrySet()) {
      dest.writeString(entry.getKey());
      dest.writeString(entry.getValue());
    }
  }

  public static final Parcelable.Creator<UploadRequest> CREATOR = new Parcelable.Creator<UploadRequest>() {
    @Override
    public UploadRequest createFromParcel(Parcel source) {
      return new UploadRequest(source);
    }

    @Override
    public UploadRequest[] newArray(int size) {
      return new UploadRequest[size];
    }
  };

  private UploadRequest(Parcel source) {
    mRequestId = source.readInt();
    int current = REQUEST_COUNTER.get();
    // Raises the counter to id + 1 only when it is not already past the id, retrying if another
    // thread changed it: a counter of 3 with id 7 becomes 8, while a counter of 9 is left alone.
    while (current <= mRequestId && !REQUEST_COUNTER.compareAndSet(current, mRequestId + 1)) {
      current = REQUEST_COUNTER.get();
    }
    mCategory = Category.valueOf(source.readString());
    mGroupId = source.readLong();
    mState = State.valueOf(source.readString());
    mLocalPath = source.readString();
    mBucketUrl = source.readString();
    mRemoteUrl = source.readString();
    // The stored value is an Integer or null, so the cast holds for parcels written by
    // writeToParcel.
    mPhotoIndex = (Integer) source.readValue(Integer.class.getClassLoader());

    // Rebuilds the map in the written order, keeping the insertion order of the LinkedHashMap.
    int size = source.readInt();
    for (int i = 0; i < size; ++i) {
      final String key = source.readString();
      final String value = source.readString();
      mParams.put(key, value);
    }
  }

  public String getBucketUrl() {
    return mBucketUrl;
  }

  public Category getCategory() {
    return mCategory;
  }

  public long getGroupId() {
    return mGroupId;
  }

  public String getLocalPath() {
    return mLocalPath;
  }

  public LinkedHashMap<String, String> getParams() {
    return mParams;
  }

  public Integer getPhotoIndex() {
    return mPhotoIndex;
  }

  public String getRemoteUrl() {
    return mRemoteUrl;
  }

  public State getState() {
    return mState;
  }

  @Override
  public int hashCode() {
    return mRequestId;
  }

  /**
   * Each setter returns this so a request can be built in one chain.
   */
  public UploadRequest setBucketUrl(String bucketUrl) {
    mBucketUrl = bucketUrl;
    return this;
  }

  public UploadRequest setCategory(Category category) {
    mCategory = category;
    return this;
  }

  public UploadRequest setGroupId(long groupId) {
    mGroupId = groupId;
    return this;
  }

  public UploadRequest setLocalPath(String localPath) {
    mLocalPath = localPath;
    return this;
  }

  public UploadRequest setParams(LinkedHashMap<String, String> params) {
    mParams = params;
    return this;
  }

  public UploadRequest setPhotoIndex(Integer photoIndex) {
    mPhotoIndex = photoIndex;
    return this;
  }

  public UploadRequest setRemoteUrl(String remoteUrl) {
    mRemoteUrl = remoteUrl;
    return this;
  }

  public UploadRequest setState(State state) {
    mState = state;
    return this;
  }
}
