/*
 * Crops the largest centred square out of Picasso's bitmap and recycles the source once a separate
 * crop exists. It then paints the crop through a shader into a new bitmap as a circle, and key
 * gives the cache name.
 */
package com.syvafen.android.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Centre-crops the given bitmap to a square and draws it as a circle (avatars).
 */
public class CircleTransform implements Transformation {

  @Override
  public Bitmap transform(Bitmap bitmap) {
    final int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

    // A 300×200 source gives size 200 and a crop starting at x 50, y 0.
    final Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
        (bitmap.getHeight() - size) / 2, size, size);
    final Bitmap.Config config =
        bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    // The crop can be the source itself when nothing is cut, and recycling it then would lose the
    // pixels still needed below.
    if (cropped != bitmap) {
      bitmap.recycle();
    }

    final Bitmap output = Bitmap.createBitmap(size, size, config);
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    final float radius = size / 2f;
    new Canvas(output).drawCircle(radius, radius, radius, paint);
    cropped.recycle();

    return output;
  }

  @Override
  public String key() {
    return "circle";
  }
}
