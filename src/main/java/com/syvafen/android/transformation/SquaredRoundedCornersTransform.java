/*
 * Implements a Picasso transformation that center-crops a bitmap to a square and paints it,
 * through a clamped bitmap shader, into a rounded rectangle of the given radius. A second overload
 * rounds a Drawable at a given width and height without squaring it. Both share one Paint, one
 * RectF and a lazily created Canvas, so calls on the same instance reuse that state.
 */
package com.syvafen.android.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Transformation;

/**
 * Squares and crops the given bitmap and draws the result to a rounded rectangle.
 */
public class SquaredRoundedCornersTransform implements Transformation {
  private final int mCornerRadius;
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Canvas mCanvas;
  private final RectF mTmpRectF = new RectF();

  public SquaredRoundedCornersTransform(int cornerRadius) {
    mCornerRadius = cornerRadius;
  }

  @Override
  public Bitmap transform(Bitmap bitmap) {
    final int squareSize = Math.min(bitmap.getWidth(), bitmap.getHeight());

    // The offsets center the square: a 300×200 bitmap gives squareSize 200, an x offset of 50 and
    // a y offset of 0.
    final Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - squareSize) / 2, (bitmap.getHeight() - squareSize) / 2, squareSize, squareSize);
    // createBitmap can return the source itself when the region covers the whole bitmap, so the
    // source is recycled only when a new bitmap was made.
    if (cropped != bitmap) {
      bitmap.recycle();
    }

    final Bitmap output = Bitmap.createBitmap(squareSize, squareSize, cropped.getConfig());
    if (mCanvas == null ) {
      mCanvas = new Canvas(output);
    } else {
      mCanvas.setBitmap(output);
    }
    final BitmapShader shader = new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    mPaint.setShader(shader);

    mTmpRectF.set(0, 0, squareSize, squareSize);
    mCanvas.drawRoundRect(mTmpRectF, mCornerRadius, mCornerRadius, mPaint);
    cropped.recycle();

    return output;
  }

  @Override
  public String key() {
    // The radius is part of the key, so cached results differ for each corner radius.
    return "squared_rounded_corners_" + mCornerRadius;
  }

  public Bitmap transform(Drawable source, int width, int height) {
    // The drawable is drawn into this scratch bitmap using its own bounds, then rounded into the
    // output at the same size.
    final Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    if (mCanvas == null ) {
      mCanvas = new Canvas(cropped);
    } else {
      mCanvas.setBitmap(cropped);
    }

    source.draw(mCanvas);
    final BitmapShader shader = new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    mPaint.setShader(shader);

    mTmpRectF.set(0, 0, width, height);
    // The canvas is pointed at the output only after the source is drawn, so the shader reads the
    // scratch bitmap while the canvas writes the output.
    mCanvas.setBitmap(output);
    mCanvas.drawRoundRect(mTmpRectF, mCornerRadius, mCornerRadius, mPaint);
    cropped.recycle();

    return output;
  }
}
