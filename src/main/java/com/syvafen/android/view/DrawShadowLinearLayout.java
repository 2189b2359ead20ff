/*
 * LinearLayout that paints a shadow drawable over its children, from a top offset down to its
 * bottom edge. It reads the drawable, visibility and anchor id from the DrawShadowFrameLayout
 * attributes. After inflation, a one-shot pre-draw listener on the anchor view sets the top offset
 * to the anchor's bottom. Width and height from onSizeChanged and the offset together set the
 * drawable bounds, and a change to any of them recomputes those bounds. The SHADOW_ALPHA property
 * lets animators fade the shadow. That alpha is applied only when the drawable is a nine-patch.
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
import android.widget.LinearLayout;

import com.zalnorex.voiturelib.R;

/**
 * A {@link LinearLayout} that draws a shadow on top of it at a configured {@code View} bottom
 * edge.
 */
public class DrawShadowLinearLayout extends LinearLayout {

    /**
     * Animatable alpha property. Each set stores the value and schedules a redraw on the next
     * animation frame, so an animator can fade the shadow.
     */
    private static final Property<DrawShadowLinearLayout,
            Float> SHADOW_ALPHA =
            new Property<DrawShadowLinearLayout, Float>(Float.class, "shadowAlpha") {
                @Override
                public Float get(DrawShadowLinearLayout object) {
                    return object.mAlpha;
                }

                @Override
                public void set(DrawShadowLinearLayout object, Float value) {
                    object.mAlpha = value;
                    ViewCompat.postInvalidateOnAnimation(object);
                }
            };

    private final Drawable mShadowDrawable;
    private final int mShadowBelowOf;
    private boolean mShadowVisible;

    /**
     * Fraction from 0 to 1, scaled to 0 to 255 in draw. The default of 1 means fully opaque.
     */
    private float mAlpha = 1f;
    private NinePatchDrawable mShadowNinePatchDrawable;
    private int mShadowTopOffset;
    private int mWidth;
    private int mHeight;

    public DrawShadowLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.DrawShadowFrameLayout, 0, 0);

        // Setting the callback lets the drawable invalidate this view. The nine-patch reference is
        // kept separately, because only its Paint alpha can be changed here.
        mShadowDrawable = a.getDrawable(R.styleable.DrawShadowFrameLayout_shadow_bottom_drawable);if (mShadowDrawable != null) {
            mShadowDrawable.setCallback(this);
            if (mShadowDrawable instanceof NinePatchDrawable) {
                mShadowNinePatchDrawable = (NinePatchDrawable) mShadowDrawable;
            }
        }

        mShadowVisible = a.getBoolean(R.styleable.DrawShadowFrameLayout_shadow_visible, true);

        // Drawing is skipped entirely when the shadow is hidden or absent. Otherwise draw is
        // called, so the shadow can be painted.
        setWillNotDraw(!mShadowVisible || mShadowDrawable == null);

        // A value of 0 means no anchor, so the shadow starts at the top unless setShadowTopOffset
        // is called.
        mShadowBelowOf = a.getResourceId(
                R.styleable.DrawShadowFrameLayout_shadow_below_of, 0);

        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mShadowBelowOf != 0) {
            // findViewById searches this layout and its descendants. getTop is relative to the
            // anchor's own parent, so the offset matches this layout's coordinates only when that
            // parent is this layout.
            View view = findViewById(mShadowBelowOf);
            final View finalView = view;
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself, so the offset is measured once, from the first
                    // pre-draw pass. For example, an anchor with top 0 and height 56 gives offset
                    // 56. Returning false cancels that frame, and setShadowTopOffset posts a new
                    // invalidation.
                    finalView.getViewTreeObserver().removeOnPreDrawListener(this);
                    setShadowTopOffset(finalView.getTop() + finalView.getHeight());
                    return false;
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is stored because setShadowTopOffset rebuilds the bounds later without these
        // arguments.
        mWidth = w;
        mHeight = h;
        updateShadowBounds();
    }

    private void updateShadowBounds() {
        if (mShadowDrawable != null) {
            // For example, a 1080 by 400 layout with offset 56 gives bounds (0, 56, 1080, 400).
            mShadowDrawable.setBounds(0, mShadowTopOffset, mWidth, mHeight);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The shadow is drawn after super.draw, so it lies on top of the children.
        super.draw(canvas);
        if (mShadowDrawable != null && mShadowVisible) {
            if (mShadowNinePatchDrawable != null) {
                // For example, mAlpha 0.5 gives (int) 127.5, which is 127.
                mShadowNinePatchDrawable.getPaint().setAlpha((int) (mAlpha * 255));
            }
            mShadowDrawable.draw(canvas);
        }
    }

    /**
     * The bounds are updated right away, and the redraw is scheduled for the next animation frame.
     */
    @SuppressWarnings("unused")
    public void setShadowTopOffset(int shadowTopOffset) {
        this.mShadowTopOffset = shadowTopOffset;
        updateShadowBounds();
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
