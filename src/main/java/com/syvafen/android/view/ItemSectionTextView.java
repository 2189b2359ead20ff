package com.syvafen.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.syvafen.android.data.model.common.Item;
import com.syvafen.android.domain.router.Router;

/**
 * A row of a section: an item's title, with its icon (from a URL) on the left; tapping a row that
 * has a URL opens it.
 */
public class ItemSectionTextView extends AppCompatTextView {

    private Item mItemSection;

    /** Picasso keeps targets weakly: the view holds the one loading its icon. */
    private Target mIconTarget;

    public ItemSectionTextView(Context context) {
        super(context);
    }

    public ItemSectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSectionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Item getItemSection() {
        return mItemSection;
    }

    public void setItemSection(Item item) {
        mItemSection = item;
        setText(item != null ? item.getTitle() : null);
        setDrawableLeft(item != null ? item.getIconUrl() : null);
        final String url = item != null ? item.getUrl() : null;
        if (TextUtils.isEmpty(url)) {
            setOnClickListener(null);
            setClickable(false);
        } else {
            setOnClickListener(v -> Router.Companion.open(getContext(), url, null, null, true));
        }
    }

    /** Loads the icon at iconUrl on the left of the text; null or empty removes it. */
    public void setDrawableLeft(String iconUrl) {
        if (mIconTarget != null) {
            Picasso.get().cancelRequest(mIconTarget);
            mIconTarget = null;
        }
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        mIconTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.get().load(iconUrl).into(mIconTarget);
    }
}
