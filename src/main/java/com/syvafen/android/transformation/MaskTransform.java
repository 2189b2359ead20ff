package com.syvafen.android.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Transformation;

/**
 * Cuts the given bitmap to the shape of a mask drawable (e.g. a circle for avatars): the mask is
 * stretched over the bitmap, which keeps its pixels only where the mask is opaque.
 */
public class MaskTransform implements Transformation {

  private final Context mContext;
  @DrawableRes private final int mMaskId;

  public MaskTransform(Context context, @DrawableRes int maskId) {
    mContext = context.getApplicationContext();
    mMaskId = maskId;
  }

  @Override
  public Bitmap transform(Bitmap source) {
    final int width = source.getWidth();
    final int height = source.getHeight();

    final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(output);

    final Drawable mask = ContextCompat.getDrawable(mContext, mMaskId);
    if (mask != null) {
      mask.setBounds(0, 0, width, height);
      mask.draw(canvas);
    }

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(source, 0, 0, paint);

    source.recycle();
    return output;
  }

  @Override
  public String key() {
    return "mask-" + mMaskId;
  }
}
