/*
 * A button that draws a row of car thumbnails, called picks, next to its own text. Empty slots are
 * padded with dashed placeholders up to a requested count, and a "+N" badge follows when not every
 * pick fits. onSizeChanged works out the square slot size, the picks area and the badge band from
 * the view size and the text bounds, and onDraw uses them. Thumbnails load through one shared
 * Picasso instance, and each car's Target and bitmap are cached by car id; a finished load
 * invalidates the view so the next draw shows the image. The requested count survives state
 * saving, but the picks do not.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.Gravity;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.model.order.OrderCar;
import com.syvafen.android.transformation.SquaredRoundedCornersTransform;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.ObjectUtils;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderPicksButton extends AppCompatButton {

  private static final String TAG = LogUtil.makeLogTag(OrderPicksButton.class);

  private final SquaredRoundedCornersTransform mTransformation;
  private final int mPlaceholderBackgroundColor;
  private final int mPlaceholderBorderColor;
  private final float mBorderRadius;
  private final float mBorderWidth;

  private final Drawable mPickPlaceholderDrawable;
  private final Picasso mPicasso;
  /**
   * Holding the targets here keeps them reachable, since Picasso references a Target only weakly.
   * An entry's presence also marks that a car's load has already started.
   */
  private final LongSparseArray<Target> mPicksImageTargets;
  /**
   * A null entry means that car's load is still pending or has failed.
   */
  private final LongSparseArray<Bitmap> mPicksImages;
  private final int mPicksPadding;
  private final int mPicksMargin;
  /**
   * A square slot at the origin; onDraw moves the canvas to each slot instead of moving this
   * rectangle.
   */
  private final RectF mPickBounds;
  private final RectF mPickBorderBound;
  private final RectF mPicksAreaBounds;
  private final Paint mPicksPaint;
  private final TextPaint mBadgeTextPaint;
  /**
   * Its width comes from the measured text "+99". onSizeChanged stretches its top and bottom to
   * the picks area, so the badge text is centered vertically there.
   */
  private final RectF mPicksBadgeBounds;
  private final List<OrderCar> mPicks;

  private RectF mPrimaryTextBounds;
  private Bitmap mPickPlaceholderBitmap;
  private Rect mTmpRect;
  private static Picasso sPicasso;

  /**
   * Builds the instance on first use; synchronization makes concurrent first calls create only
   * one.
   */
  private static synchronized Picasso getSharedPicasso() {
    if (sPicasso == null) {
      sPicasso = new Picasso.Builder(FacebookSdk.getApplicationContext())
        .defaultBitmapConfig(Bitmap.Config.ARGB_8888)
        .build();
    }
    return sPicasso;
  }
  /**
   * The minimum number of slots to draw; placeholders fill any slots not covered by picks.
   */
  private int mPicksCount = 3;
  /**
   * Stays false until setPicks gets a non-null list; while false, onDraw draws only the plain
   * button.
   */
  private boolean mDisplayPicks;
  public OrderPicksButton(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public OrderPicksButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OrderPicksButton, defStyleAttr, 0);
    mPicksMargin = a.getDimensionPixelOffset(R.styleable.OrderPicksButton_picksMargin, 0);
    mPicksPadding = a.getDimensionPixelOffset(R.styleable.OrderPicksButton_picksMargin, 0);
    final int picksBadgeStyleId = a.getResourceId(0, 0);
    final int pickPreviewStyleId = a.getResourceId(1, R.style.Widget_OrderPickPreview);
    a.recycle();

    a = context.obtainStyledAttributes(attrs, R.styleable.OrderPickPreview, 0, pickPreviewStyleId);
    mBorderWidth = a.getDimension(R.styleable.OrderPickPreview_previewBorderWidth, 0);
    mBorderRadius = a.getDimension(R.styleable.OrderPickPreview_previewBorderRadius, 0);
    mPickPlaceholderDrawable = a.getDrawable(R.styleable.OrderPickPreview_previewPlaceholder);
    mPlaceholderBackgroundColor = a.getColor(R.styleable.OrderPickPreview_previewPlaceholderBackgroundColor, Color.RED);
    mPlaceholderBorderColor = a.getColor(R.styleable.OrderPickPreview_previewPlaceholderBorderColor, Color.BLACK);
    final float borderDashes = a.getDimension(R.styleable.OrderPickPreview_previewDashLength, 4);
    a.recycle();

    final int[] TEXT_ATTRS = new int[] {
        android.R.attr.textSize, android.R.attr.textColor
    };
    // obtainStyledAttributes expects the attribute ids in ascending order.
    Arrays.sort(TEXT_ATTRS);
    a = context.obtainStyledAttributes(attrs, TEXT_ATTRS, 0, picksBadgeStyleId);
    int textSize = a.getDimensionPixelSize(0, -1);
    int textColor = a.getColor(1, Color.BLACK);
    a.recycle();

    mPicksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPicksPaint.setStyle(Paint.Style.STROKE);
    mPicksPaint.setStrokeWidth(mBorderWidth);
    // Equal dash and gap lengths, 4 by default, give the placeholder border its dashed outline.
    mPicksPaint.setPathEffect(new DashPathEffect(new float[] { borderDashes, borderDashes }, 0));
    mPicksPaint.setStrokeCap(Paint.Cap.ROUND);

    final TextPaint paint = getPaint();
    mBadgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    mBadgeTextPaint.setColor(textColor);
    mBadgeTextPaint.setTypeface(paint.getTypeface());
    mBadgeTextPaint.setTextSize(textSize);

    // The context comes from FacebookSdk, so that SDK must be initialized before this view is
    // built. All buttons share one Picasso instance.
    mPicasso = getSharedPicasso();
    mPicks = new ArrayList<>();
    mPicksImageTargets = new LongSparseArray<>();
    mPicksImages = new LongSparseArray<>();
    mPickBounds = new RectF();
    mPickBorderBound = new RectF();
    mPicksAreaBounds = new RectF();
    mPicksBadgeBounds = new RectF();


    // The badge width is measured once from "+99", so the space kept for the badge does not change
    // with the count shown.
    final String badge = "+99";
    getTextBound(badge, mBadgeTextPaint, mPicksBadgeBounds);
    mTmpRect = new Rect();
    // The same rounded-corner transform shapes both downloaded thumbnails and the placeholder
    // bitmap.
    mTransformation = new SquaredRoundedCornersTransform((int) mBorderWidth);
  }


  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SavedState ss = new SavedState(superState);
    // Only the requested slot count is saved, so picks must be set again after a restore.
    ss.mPicksCount = mPicksCount;
    return ss;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState ss = (SavedState) state;
    mPicksCount = ss.mPicksCount;

    super.onRestoreInstanceState(ss.getSuperState());
  }

  public void setPicksCount(final int picksCount) {
    mPicksCount = picksCount;
  }

  @Override
  public void setText(final CharSequence text, final BufferType type) {
    super.setText(text, type);

    // setText can run from the superclass constructor before this class's fields are assigned, so
    // the bounds rectangle is created here when it is missing.
    if (mPrimaryTextBounds == null) {
      mPrimaryTextBounds = new RectF();
    }
    // onSizeChanged later sets aside this measured width for the label, to the right of the picks
    // area.
    getTextBound(text, getPaint(), mPrimaryTextBounds);
  }

  public void setSecondaryText(final CharSequence secondaryText) {
    // Only the gravity depends on the argument: empty text centers the label, and any other text
    // pushes it right, as setPicks does.
    if (TextUtils.isEmpty(secondaryText)) {
      setGravity(Gravity.CENTER);
    } else {
      setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }
    invalidate();
  }

  private void getTextBound(final CharSequence text, final Paint paint, final RectF textBound) {
    textBound.setEmpty();
    if (text != null) {
      // For the same reason, mTmpRect may not exist yet when this runs during superclass
      // construction.
      if (mTmpRect == null) {
        mTmpRect = new Rect();
      }
      paint.getTextBounds(text.toString(), 0, text.length(), mTmpRect);
      textBound.set(mTmpRect.left, mTmpRect.top, mTmpRect.right, mTmpRect.bottom);
    }
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);

    if (!mDisplayPicks) {
      return;
    }

    canvas.save();
    // Moves the origin to the first slot: the left padding across, and the top padding plus the
    // pick margin down.
    canvas.translate(getPaddingLeft(), getPaddingTop() + mPicksMargin);

    // Example: a 300 px wide area with 90 px slots and 10 px padding fits 300 / 100 = 3 slots.
    final int maxPicks = (int) (mPicksAreaBounds.width() / (mPickBounds.width() + mPicksPadding));
    // Example: with a count of 3 and one pick, slot 0 shows the car and slots 1 and 2 show dashed
    // placeholders. Picks beyond maxPicks are not drawn but are counted in the badge.
    final int items = Math.max(mPicksCount, mPicks.size());

    for (int i = 0; i <  items && i < maxPicks; i++) {
      if (i > mPicks.size() - 1) {
        drawPlaceholder(canvas);
      } else {
        final OrderCar car = mPicks.get(i);
        if (car == null) {
          // A null car is skipped without moving the canvas, so the next item draws in the same
          // slot.
          continue;
        }
        final Bitmap pickImage = mPicksImages.get(car.getId());
        if (pickImage == null) {
          // A missing bitmap starts one load and shows the placeholder until onBitmapLoaded
          // invalidates. A failed load is not retried until the picks are cleared.
          if (mPicksImageTargets.get(car.getId()) == null) {
            loadCarPicture(car);
          }
          drawCarPlaceholder(canvas);
        } else {
          drawPick(canvas, pickImage);
        }
      }
      // Each step moves by one slot width plus the padding, the same divisor used for maxPicks.
      canvas.translate(mPicksPadding + mPickBounds.width(), 0);
    }

    // draw the +XX badge for the picks that don't fit
    drawExtraPicksBadge(canvas, maxPicks);
    canvas.restore();
  }

  private void drawExtraPicksBadge(final Canvas canvas, final int maxPicks) {
    if (mPicks.size() <= maxPicks) {
      return;
    }
    // Undoes the vertical offset so the badge band's top and bottom, which are in view
    // coordinates, apply. Horizontally, the badge starts one padding after the last slot drawn;
    // for example, 5 picks with room for 3 show "+2".
    canvas.translate(mPicksPadding, -getPaddingTop() - mPicksMargin);
    final String text = "+" + (mPicks.size() - maxPicks);
    drawText(canvas, text, mPicksBadgeBounds, mBadgeTextPaint);
  }

  private void drawPlaceholder(final Canvas canvas) {
    mPicksPaint.setStyle(Paint.Style.FILL);
    mPicksPaint.setColor(mPlaceholderBackgroundColor);
    canvas.drawRoundRect(mPickBounds, mBorderRadius, mBorderRadius, mPicksPaint);
    mPicksPaint.setStyle(Paint.Style.STROKE);
    mPicksPaint.setColor(mPlaceholderBorderColor);
    // setColor also sets alpha, so the disabled alpha of 100 is applied after the border color is
    // chosen.
    mPicksPaint.setAlpha(isEnabled() ? 255 : 100);
    canvas.drawRoundRect(mPickBorderBound, mBorderRadius, mBorderRadius, mPicksPaint);
  }

  private void drawCarPlaceholder(final Canvas canvas) {
    // Nothing is drawn until onSizeChanged has built the placeholder bitmap from the drawable
    // attribute.
    if (mPickPlaceholderBitmap == null) {
      return;
    }
    mPicksPaint.setAlpha(isEnabled() ? 255 : 100);
    canvas.drawBitmap(mPickPlaceholderBitmap, mPickBounds.left, mPickBounds.top, mPicksPaint);
  }

  private void drawPick(final Canvas canvas, final Bitmap pickImage) {
    // Maps the whole bitmap onto the slot, scaling it whenever its size differs from the slot's.
    mTmpRect.set(0, 0, pickImage.getWidth(), pickImage.getHeight());
    mPicksPaint.setAlpha(isEnabled() ? 255 : 100);
    canvas.drawBitmap(pickImage, mTmpRect, mPickBounds, mPicksPaint);
  }

  private void loadCarPicture(final OrderCar orderCar) {
    Target target = mPicksImageTargets.get(orderCar.getId());
    // Any earlier request held for this car is cancelled before a new one starts.
    if (target != null) {
      mPicasso.cancelRequest(target);
    }
    final List<CarPhotos> photos = orderCar.getPhotos();
    if (photos == null || photos.isEmpty()) {
      return;
    }
    final CarPhotos carPhoto = photos.get(0);
    final String imageUrl = ObjectUtils.defaultIfNull(carPhoto.getThumbLargeUrl(), carPhoto.getThumbUrl());
    if (imageUrl == null) {
      return;
    }
    target = getTarget(orderCar);
    // The request is sized to the current slot, so it relies on onSizeChanged having run; onDraw,
    // which calls this, runs after layout.
    mPicasso.load(imageUrl).resize((int) mPickBounds.width(), (int) mPickBounds.height()).transform(mTransformation).centerCrop().into(target);

    // Recording the target right away stops later frames from starting a second load while this
    // one is still running.
    mPicksImageTargets.put(orderCar.getId(), target);
  }

  private Target getTarget(final OrderCar orderCar) {
    return new Target() {
      @Override
      public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        final long orderId = orderCar.getId();
        mPicksImages.put(orderId, bitmap);
        invalidate();
      }

      @Override
      public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
        final long orderId = orderCar.getId();
        // Storing null and redrawing keeps the car placeholder showing in that slot.
        mPicksImages.put(orderId, null);
        invalidate();
      }

      @Override
      public void onPrepareLoad(final Drawable placeHolderDrawable) {
        final long orderId = orderCar.getId();
        // Runs before the load; no redraw is needed because the slot already shows the
        // placeholder.
        mPicksImages.put(orderId, null);
      }
    };
  }

  @Override
  public void setEnabled(final boolean enabled) {
    super.setEnabled(enabled);
    // The null check covers calls that arrive before the constructor has created the badge paint.
    if (mBadgeTextPaint != null) {
      mBadgeTextPaint.setAlpha(enabled ? 255 : 100);
    }
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // The width left after the label text and the horizontal padding.
    final int paddingWidth = (int) (w - mPrimaryTextBounds.width() - getPaddingLeft() - getPaddingRight());

    // The right edge also leaves room for the badge and the right padding. Example: w 600, label
    // 200 and paddings of 20 give 360; a 40 px badge puts the right edge at 360 - 40 - 20 = 300.
    mPicksAreaBounds.set(getPaddingLeft(), getPaddingTop(), paddingWidth - mPicksBadgeBounds.width() - getPaddingRight(), h - getPaddingBottom());
    mPicksBadgeBounds.top = mPicksAreaBounds.top;
    mPicksBadgeBounds.bottom = mPicksAreaBounds.bottom;

    // Slots are square and fill the height inside the padding and the pick margin on both sides.
    // For example, h 120, paddings of 10 and a margin of 5 give a 90 px slot.
    final int carSize = h  - getPaddingTop() - getPaddingBottom() - (mPicksMargin * 2);
    mPickBounds.set(0, 0, carSize, carSize);
    mPickBorderBound.set(mPickBounds);
    // Insetting by half the stroke width keeps the centered border stroke inside the slot.
    mPickBorderBound.inset(mBorderWidth / 2, mBorderWidth / 2);

    if (mPickPlaceholderDrawable != null) {
      mPickPlaceholderDrawable.setBounds(0, 0, carSize, carSize);
      if (mPickPlaceholderBitmap != null) {
        // The old placeholder bitmap is recycled before one is built for the new size.
        mPickPlaceholderBitmap.recycle();
      }
      mPickPlaceholderBitmap = mTransformation.transform(mPickPlaceholderDrawable, carSize, carSize);
    }
  }

  public void setPicks(List<OrderCar> orderCars) {
    // A non-null list keeps the cached targets and bitmaps, so cars seen before reuse their
    // thumbnails. A null list hides the picks and drops both caches. An empty list still shows
    // placeholder slots.
    mPicks.clear();
    if (orderCars == null) {
      mDisplayPicks = false;
      mPicksImageTargets.clear();
      mPicksImages.clear();
      setGravity(Gravity.CENTER);
    } else {
      mDisplayPicks = true;
      mPicks.addAll(orderCars);
      setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }
    invalidate();
  }

  private void drawText(final Canvas canvas, final String text, final RectF bounds, TextPaint paint) {
    paint.getTextBounds(text, 0, text.length(), mTmpRect);
    // Draws the text right-aligned at bounds.right and centered vertically in the band, by
    // shifting the baseline by half the sum of the text's top and bottom extents.
    canvas.drawText(
      text,
      bounds.right - mTmpRect.width(),
      bounds.centerY() - (mTmpRect.bottom + mTmpRect.top) / 2f,
      paint
    );
  }

  /**
   * Adds the requested slot count to the view's saved state. The parcel constructor reads it after
   * the superclass state, in the same order writeToParcel writes it.
   */
  static class SavedState extends BaseSavedState {
    int mPicksCount;

    SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      mPicksCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(mPicksCount);
    }

    public static final Parcelable.Creator<SavedState> CREATOR
      = new Parcelable.Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }
}
