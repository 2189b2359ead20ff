/*
 * Loads images into an ImageView with Picasso, with an optional progress view beside it. The
 * overloads for files, URIs and a Picasso instance all end in loadPicture(RequestCreator, ...),
 * which attaches a callback. On success the image is shown with FIT_CENTER and the progress view
 * is hidden. On failure, or when there is no source, the error drawable is shown centred. The
 * regular loads crop the image to fill the view; the large variants fit the whole image inside it.
 */
package com.syvafen.android.util;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public abstract class PhotoUtils {

  public static void loadPicture(Context context, ImageView into, View progress, File localFile,
      int errorDrawableRes) {

    // Marking error if there are no photo
    if (!localFile.exists()) {
      // A missing file skips Picasso and shows the error drawable straight away.
      markError(into, progress, errorDrawableRes);
      return;
    }

    loadPicture(context, into, progress, Uri.fromFile(localFile), errorDrawableRes);
  }

  public static void loadPicture(Context context, ImageView into, View progress, Uri uri,
      int errorDrawableRes) {
    Picasso picasso = Picasso.get();

    // fit() resizes the image to the view's measured size; centerCrop fills that size and crops
    // what overflows.
    loadPicture(picasso.load(uri).fit().centerCrop(), into, progress, errorDrawableRes);
  }

  /**
   * Using centerInside.
   */
  public static void loadLargePicture(Context context, ImageView into, View progress,
      File localFile, int errorDrawableRes) {
    // Marking error if there are no photo
    if (!localFile.exists()) {
      markError(into, progress, errorDrawableRes);
      return;
    }

    loadLargePicture(context, into, progress, Uri.fromFile(localFile), errorDrawableRes);
  }

  /**
   * Using centerInside.
   */
  public static void loadLargePicture(Context context, ImageView into, View progress, Uri uri,
      int errorDrawableRes) {
    Picasso picasso = Picasso.get();
    loadLargePicture(picasso, into, progress, uri, errorDrawableRes);
  }

  /**
   * Using centerInside.
   */
  public static void loadLargePicture(Picasso picasso, ImageView into, View progress, Uri uri,
      int errorDrawableRes) {

    // centerInside keeps the whole image within the view's bounds instead of cropping it.
    loadPicture(picasso.load(uri).fit().centerInside(), into, progress, errorDrawableRes);
  }

  public static void loadPicture(Picasso picasso, ImageView into, View progress, Uri uri,
      int errorDrawableRes) {
    // Marking error if there are no photo
    if (uri == null) {
      markError(into, progress, errorDrawableRes);
      return;
    }
    loadPicture(picasso.load(uri).fit().centerCrop(), into, progress, errorDrawableRes);
  }

  public static void loadPicture(RequestCreator request, ImageView into, View progress,
      int errorDrawableRes) {
    request.into(into, getIntoCallback(into, progress, errorDrawableRes));
  }

  public static Callback getIntoCallback(ImageView into, View progress, int errorDrawableRes) {
    return new Callback() {
      @Override public void onSuccess() {
        // Display photo if photo is valid
        into.setVisibility(View.VISIBLE);
        // Setting FIT_CENTER here undoes the CENTER scale type that markError sets, so a view
        // reused after an error shows the photo scaled properly.
        into.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The progress view is optional and may be null.
        if (progress != null) {
          progress.setVisibility(View.GONE);
        }
      }

      @Override public void onError(Exception e) {
        PhotoUtils.onError(into, progress, errorDrawableRes);
      }
    };
  }

  public static void onError(ImageView into, View progress, int errorDrawableRes) {
    markError(into, progress, errorDrawableRes);
  }

  //region Private methods

  private static void markError(ImageView into, View progress, int errorDrawableRes) {
    // Hide progress, mark error
    if (progress != null) {
      progress.setVisibility(View.GONE);
    }
    into.setVisibility(View.VISIBLE);
    into.setImageResource(errorDrawableRes);
    // With CENTER the error drawable is shown at its own size, without scaling.
    into.setScaleType(ImageView.ScaleType.CENTER);
  }
  //endregion
}
