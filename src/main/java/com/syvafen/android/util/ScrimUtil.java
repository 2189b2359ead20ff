/*
 * Builds gradient drawables that fade a colour from transparent up to its own alpha along a cubic
 * curve, oriented by a Gravity value. The last ten are kept in an LruCache keyed by colour, stop
 * count and gravity. Callers passing the same arguments get the same shared drawable instance.
 */
package com.syvafen.android.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.annotation.ColorInt;
import android.util.LruCache;
import android.view.Gravity;

public class ScrimUtil {

  private static final LruCache<Integer, Drawable> cubicGradientScrimCache = new LruCache<>(10);

  public static Drawable makeCubicGradientScrimDrawable(@ColorInt int baseColor,
      int numStops, int gravity) {
    // The key mixes the three arguments with a multiplier of 31. The lookup uses numStops before
    // clamping, so 0, 1 and 2 stops get separate entries for identical drawables.
    int key = baseColor;
    key = 31 * key + numStops;
    key = 31 * key + gravity;
    Drawable cached = cubicGradientScrimCache.get(key);
    if (cached != null) {
      return cached;
    }

    // At least two stops are needed so that numStops - 1 below is never zero.
    numStops = Math.max(numStops, 2);

    PaintDrawable cubicDrawable = new PaintDrawable();
    cubicDrawable.setShape(new RectShape());

    final int[] stopColors = new int[numStops];

    int red = Color.red(baseColor);
    int green = Color.green(baseColor);
    int blue = Color.blue(baseColor);
    int alpha = Color.alpha(baseColor);

    for (int i = 0; i < numStops; i++) {
      // x runs evenly from 0 to 1 and opacity is x cubed. With 3 stops, x = 0, 0.5 and 1 give 0,
      // 0.125 and 1, so a base alpha of 255 becomes 0, 31 and 255.
      final float x = i * 1f / (numStops - 1);
      final float opacity = constrain(0, 1, (float) Math.pow(x, 3));
      stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
    }

    float x0 = 0;
    float y0 = 0;
    float x1 = 0;
    float y1 = 0;

    // The gradient runs from (x0, y0) to (x1, y1) as fractions of the drawable's size. Its last,
    // opaque stop lands on the gravity's edge: LEFT sets x0 = 1, so the fade goes from transparent
    // at the right to opaque at the left.
    final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
    //noinspection WrongConstant
    switch (horizontalGravity) {
      case Gravity.LEFT:
        x0 = 1;
        break;

      case Gravity.RIGHT:
        x1 = 1;
        break;

      case Gravity.START:
        x0 = 1;
        break;

      case Gravity.END:
        x1 = 1;
        break;

      default:
        break;
    }

    // CENTER_VERTICAL and unlisted values leave both y ends at 0. BOTTOM alone runs from
    // transparent at the top to opaque at the bottom.
    switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
      case Gravity.CENTER_VERTICAL:
      default:
        y0 = 0;
        break;

      case Gravity.TOP:
        y0 = 1;
        break;

      case Gravity.BOTTOM:
        y1 = 1;
        break;
    }

    final float fx0 = x0;
    final float fy0 = y0;
    final float fx1 = x1;
    final float fy1 = y1;
    cubicDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
      // The shader is rebuilt for each size, scaling the fractional endpoints to pixels; CLAMP
      // holds the end colours beyond the endpoints.
      @Override public Shader resize(int width, int height) {
        return new LinearGradient(fx0 * width, fy0 * height, fx1 * width, fy1 * height, stopColors,
            null, Shader.TileMode.CLAMP);
      }
    });
    cubicGradientScrimCache.put(key, cubicDrawable);
    return cubicDrawable;
  }

  private static float constrain(float min, float max, float v) {
    return Math.max(min, Math.min(max, v));
  }
}
