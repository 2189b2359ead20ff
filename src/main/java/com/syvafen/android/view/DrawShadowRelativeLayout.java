/*
 * A RelativeLayout that paints one shadow drawable over its children after they are drawn. The
 * shadow is stretched across the full width, from a top offset down to the bottom edge. The offset
 * starts at 0 and can be set directly, or, when a shadow_below_of id is given, taken from the
 * bottom of that child after its first layout. Size changes and offset changes both go through
 * updateShadowBounds, so the bounds always use the latest width, height and offset. A Float
 * property lets an animator fade the shadow, but the fade only affects nine-patch drawables.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zalnorex.voiturelib.R;

public class DrawShadowRelativeLayout extends RelativeLayout {

    /**
     * Animatable handle for the shadow alpha. Each set stores the value and schedules a redraw on
     * the next animation frame, so an ObjectAnimator can drive it without further calls.
     */
    private static final Property<DrawShadowRelativeLayout, Float> SHADOW_ALPHA =
            new Property<DrawShadowRelativeLayout, Float>(Float.class, "shadowAlpha") {
                @Override
                public Float get(DrawShadowRelativeLayout object) {
                    return object.mAlpha;
                }

                @Override
                public void set(DrawShadowRelativeLayout object, Float value) {
                    object.mAlpha = value;
                    ViewCompat.postInvalidateOnAnimation(object);
                }
            };

    private final Drawable mShadowDrawable;
    private final int mShadowBelowOf;
    private boolean mShadowVisible;

    private int mWidth, mHeight;
    private int mShadowTopOffset;

    private float mAlpha = 1f;

    private NinePatchDrawable mShadowNinePatchDrawable;

    public DrawShadowRelativeLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawShadowRelativeLayout(final Context context, final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.DrawShadowFrameLayout, 0, 0);
        mShadowDrawable = a.getDrawable(R.styleable.DrawShadowFrameLayout_shadow_bottom_drawable);
        if (mShadowDrawable != null) {
            mShadowDrawable.setCallback(this);
            // A second, typed reference is kept because only a nine-patch exposes the Paint whose
            // alpha draw() changes.
            if (mShadowDrawable instanceof NinePatchDrawable) {
                mShadowNinePatchDrawable = ((NinePatchDrawable) mShadowDrawable);
            }
        }
        mShadowVisible = a.getBoolean(R.styleable.DrawShadowFrameLayout_shadow_visible, true);
        // The framework skips draw() for views marked will-not-draw, so drawing is enabled only
        // when the shadow is visible and a drawable was supplied.
        setWillNotDraw(!mShadowVisible || mShadowDrawable == null);
        mShadowBelowOf = a.getResourceId(R.styleable.DrawShadowFrameLayout_shadow_below_of, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mShadowBelowOf != 0) {
            final View view = findViewById(mShadowBelowOf);
            // The anchor's position is unknown until it has been laid out, so the offset is read
            // on its first pre-draw. The listener removes itself so it runs only once, and
            // returning false cancels that frame so it is redrawn with the new bounds.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    setShadowTopOffset(view.getTop() + view.getHeight());
                    return false;
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        updateShadowBounds();
    }

    private void updateShadowBounds() {
        if (mShadowDrawable != null) {
            mShadowDrawable.setBounds(0, mShadowTopOffset, mWidth, mHeight);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        // This runs after super.draw so the shadow lands on top of the children. Example: an
        // mAlpha of 0.5 gives a paint alpha of (int) 127.5 = 127.
        if (mShadowDrawable != null && mShadowVisible) {
            if (mShadowNinePatchDrawable != null) {
                mShadowNinePatchDrawable.getPaint().setAlpha((int) (255 * mAlpha));
            }
            mShadowDrawable.draw(canvas);
        }
    }

    /**
     * Sets the shadow's top edge, in pixels from this layout's top, and redraws. The one-shot
     * pre-draw listener above also calls this with the anchor's bottom.
     */
    public void setShadowTopOffset(final int shadowTopOffset) {
        this.mShadowTopOffset = shadowTopOffset;
        updateShadowBounds();
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
