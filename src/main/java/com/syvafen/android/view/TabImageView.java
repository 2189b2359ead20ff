/*
 * Image view used as a tab icon. A click selects the linked TabLayout.Tab, and a long press shows
 * the content description in a toast near the icon. Accessibility services are told the view is an
 * ActionBar.Tab. When enabled, a dot is drawn below the image in the colour and size read from
 * styled attributes.
 */
package com.syvafen.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import com.google.android.material.tabs.TabLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.zalnorex.voiturelib.R;

public class TabImageView extends AppCompatImageView implements View.OnLongClickListener {

    /**
     * A round stroke cap with stroke width equal to the dot size makes drawPoint paint a filled
     * circle of that diameter.
     */
    private final Paint mNotificationPaint;

    private boolean mNotificationEnabled;

    private TabLayout.Tab mTab;

    public TabImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnLongClickListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TabImageView,
                defStyleAttr,
                0);

        // Without these attributes color and size are 0, so the dot is transparent and has no
        // width.
        int color = a.getColor(R.styleable.TabImageView_notificationDotColor, 0);
        int size = a.getDimensionPixelOffset(R.styleable.TabImageView_notificationDotSize, 0);

        a.recycle();

        mNotificationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNotificationPaint.setColor(color);
        mNotificationPaint.setStrokeWidth(size);
        mNotificationPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTab(TabLayout.Tab tab) {
        if (tab != mTab) {
            mTab = tab;
        }
    }

    public void setNotificationEnabled(boolean enabled) {
        mNotificationEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNotificationEnabled) drawNotification(canvas);
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    public boolean performClick() {
        // The base method runs any click listener and plays the click sound when it does.
        final boolean handled = super.performClick();

        if (mTab != null) {
            if (!handled) {
                // The sound plays here only when no listener handled the click, so it is never
                // played twice.
                playSoundEffect(SoundEffectConstants.CLICK);
            }

            mTab.select();
            // With a tab linked, the click always counts as handled.
            return true;
        }

        return handled;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Drawables jump straight to the new selected state, with no transition animation.
        jumpDrawablesToCurrentState();
    }

    @Override
    public boolean onLongClick(View view) {
        final int[] screenPos = new int[2];
        getLocationOnScreen(screenPos);

        final Resources resources = getContext().getResources();
        final int width = getWidth();
        final int height = getHeight();
        final int screenWidth = resources.getDisplayMetrics().widthPixels;

        Toast cheatSheet = Toast.makeText(getContext(), getContentDescription(), Toast.LENGTH_SHORT);
        // The x offset moves the toast from screen centre to the icon's centre: left 300, width
        // 100, screen 1080 gives 350-540=-190. The y offset is the view's own height from the top.
        cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                (screenPos[0] + width / 2) - screenWidth / 2, height);
        cheatSheet.show();
        // Returning true consumes the long click.
        return true;
    }

    @TargetApi(14)
    @SuppressWarnings({ "RestrictedApi" })
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Tab is used as the class name so services describe this view as a tab.
        event.setClassName(ActionBar.Tab.class.getName());
    }

    @TargetApi(14)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ActionBar.Tab.class.getName());
    }

    private void drawNotification(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int measuredHeight = getMeasuredHeight();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Assumes the image is centred vertically: measured 48, intrinsic 24 gives 12 above the
        // image and an image bottom at 36.
        int bottomPadding = (measuredHeight - intrinsicHeight) / 2;
        int imageBottom = bottomPadding + intrinsicHeight;
        float gap = (measuredHeight - imageBottom) / 2f;
        // The dot sits halfway between the image bottom and the view bottom; continuing the
        // example, the gap is 6 and y is 42.
        int y = (int) (measuredHeight - gap);

        canvas.drawPoint(canvas.getWidth() / 2, y, mNotificationPaint);
    }
}
