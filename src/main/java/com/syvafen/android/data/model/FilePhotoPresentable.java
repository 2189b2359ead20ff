/*
 * Photo backed by a local file, turned into a file URI once at construction. The same URI serves
 * as both large and small image, and it is the only thing written to the parcel, read back with
 * Uri's class loader.
 */
package com.syvafen.android.data.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class FilePhotoPresentable implements PhotoPresentable {

  public static final Parcelable.Creator<FilePhotoPresentable> CREATOR
      = new Parcelable.Creator<FilePhotoPresentable>() {
    public FilePhotoPresentable createFromParcel(Parcel in) {
      return new FilePhotoPresentable(in);
    }

    public FilePhotoPresentable[] newArray(int size) {
      return new FilePhotoPresentable[size];
    }
  };

  private final Uri mUri;

  public FilePhotoPresentable(File file) {
    mUri = Uri.fromFile(file);
  }

  @Override
  public Uri getLargeUri() {
    return mUri;
  }

  @Override
  public Uri getSmallUri() {
    return mUri;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(mUri, flags);
  }

  private FilePhotoPresentable(Parcel in) {
    // Mirrors writeToParcel, which writes the URI alone.
    mUri = in.readParcelable(Uri.class.getClassLoader());
  }
}
