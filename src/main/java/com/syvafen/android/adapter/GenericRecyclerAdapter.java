/*
 * Adapts a list of typed items into RecyclerView rows, with an optional header view before them
 * and an optional footer view after them. Each item's type string is mapped to an integer view
 * type, which chooses the row layout and holder in onCreateViewHolder. onBindViewHolder then fills
 * the row from the item's text, image, indicator, rating and background fields. Positions are
 * shifted by one when the header is shown, and the header and footer rows carry no item. Row
 * clicks and long clicks are forwarded to the listener given to the constructor.
 */
package com.syvafen.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.generic.GenericItem;
import com.syvafen.android.model.generic.ItemType;
import com.syvafen.android.model.generic.SectionItem;
import com.syvafen.android.utils.PhotoUtils;
import com.syvafen.android.utils.SpannedUtils;
import com.syvafen.android.view.GenericBackgroundLayout;
import com.syvafen.android.view.profile.ExpandableTextView;
import com.raltatia.cobalt.presentation.view.CircleTransform;
import com.raltatia.cobalt.presentation.view.ClickableViewHolder;
import com.raltatia.router.Router;
import com.raltatia.timber.Timber;

import java.util.ArrayList;
import java.util.List;

public class GenericRecyclerAdapter<T extends ItemType> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ClickableViewHolder.OnClickListener {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Holds only the data rows; header and footer are never stored here, so list indexes and
     * adapter positions differ by one when the header is shown.
     */
    private final List<T> mItems;

    private final boolean mDarkTheme;
    private final ClickableViewHolder.OnClickListener mOnClickListener;
    private final int mTextColorPrimary;
    /**
     * Used by setBackground when an item has neither a color string nor a light/dark color pair.
     */
    private int mDefaultBackgroundColor = Color.TRANSPARENT;

    private View mHeader;
    /**
     * Starts false, so a header passed to setHeader is not counted or shown until
     * setHeaderVisible(true) is also called.
     */
    private boolean mHeaderVisible;
    private View mFooter;
    private boolean mFooterVisible;

    public GenericRecyclerAdapter(Context context, boolean darkTheme, ClickableViewHolder.OnClickListener onClickListener) {
        mContext = context;
        mItems = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mContext);
        mDarkTheme = darkTheme;
        mOnClickListener = onClickListener;
        // Must run after mContext is assigned, because getTextColorPrimary reads the theme through
        // it; the color is resolved once and reused for every bind.
        mTextColorPrimary = getTextColorPrimary();
    }

    public void setHeader(View header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    public void setFooter(View footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean footerVisible) {
        mFooterVisible = footerVisible;
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }
    public void addItem(T item) {
        mItems.add(item);
        notifyDataSetChanged();
    }
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }
    public void switchItems(List<T> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }
    public T getItem(int position) {
        // Header and footer rows have no backing item, so null is returned for them and
        // onBindViewHolder skips binding.
        if (mHeaderVisible && mHeader != null && position == 0) {
            return null;
        }
        // The footer test uses >= on the last position, so any position past the end is also
        // treated as the footer.
        if (mFooterVisible && mFooter != null && position >= getItemCount() - 1){
            return null;
        }
        if(position < 0){
            return null;
        }
        // With the header shown, adapter position 3 maps to mItems index 2; without it the
        // position is used unchanged.
        int itemPosition = mHeaderVisible && mHeader != null ? position - 1 : position;
        return mItems.get(itemPosition);
    }

    @Override
    public int getItemCount() {
        // Header and footer each add one row, and each counts only when its view is set and its
        // visible flag is true. With 5 items, both counted gives 7, one gives 6, and neither gives
        // 5.
        return mFooterVisible && mFooter != null && mHeader != null && mHeaderVisible ? mItems.size() + 2 : mFooterVisible && mFooter != null || mHeader != null && mHeaderVisible ? mItems.size() + 1 : mItems.size();
    }

    public boolean isEmpty() {
        // Only the item list and the header flag are checked; a visible footer does not make the
        // adapter non-empty.
        return mItems.isEmpty() && !mHeaderVisible;
    }

    @Override
    public int getItemViewType(int position) {
        // Codes 0 and 1 are reserved for header and footer; getViewType never returns them, so
        // item rows cannot collide with these two.
        if (mHeaderVisible && mHeader != null && position == 0) {
            return 0;
        }
        if (mFooterVisible && mFooter != null && position >= getItemCount() - 1){
            return 1;
        }
        int itemPosition = mHeaderVisible && mHeader != null ? position - 1 : position;
        // Applies the same header offset as getItem before looking up the item's type.
        return getViewType(mItems.get(itemPosition).getType());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                return new HeaderHolder(mHeader);
            case 1:
                // A View can have only one parent, and adding one that is still attached throws,
                // so the footer is detached from any earlier parent before it is wrapped again.
                if (mFooter.getParent() != null) {
                    ((ViewGroup) (mFooter.getParent())).removeView(mFooter);
                }
                return new FooterHolder(mFooter);
            // Each case matches a getViewType code: 3 message, 4 review, 5 section, 6 action.
            case 3:
                view = mLayoutInflater.inflate(R.layout.list_item_generic_message, parent, false);
                return new ViewHolder(view, this);
            case 4:
                view = mLayoutInflater.inflate(R.layout.list_item_generic_review, parent, false);
                return new ExpandableViewHolder(view, this);
            case 5:
                view = mLayoutInflater.inflate(R.layout.list_item_generic_section, parent, false);
                return new SectionViewHolder(view);
            case 6:
                view = mLayoutInflater.inflate(R.layout.list_item_action, parent, false);
                return new ActionViewHolder(view, this);
            // Codes 8 to 12 share the layout that has start and end date views; codes 2 and 7 fall
            // to the default layout.
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                view = mLayoutInflater.inflate(R.layout.list_item_generic_with_dates, parent, false);
                return new ViewHolder(view, this);
            default:
                view = mLayoutInflater.inflate(R.layout.list_item_generic, parent, false);
                return new ViewHolder(view, this);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T item = getItem(position);
        if (item == null) {
            return;
        }

        // This switch uses the lowercased raw type, not the view type code. Review rows were
        // created as ExpandableViewHolder for code 4, so the casts hold. Any type other than
        // action, review or section, including unknown ones, is bound as a plain ViewHolder.
        switch (String.valueOf(item.getType()).toLowerCase()) {
            case "action":
                // nothing to do
                break;
            case "review":
                bindView(item, (ExpandableViewHolder) holder, mContext);
                break;
            case "section":
                bindViewSection((SectionItem) item, (SectionViewHolder) holder);
                break;
            case "message":
            default:
                bindView(item, (ViewHolder) holder, mContext);
                break;
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder{
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    protected void bindView(T i, @NonNull ViewHolder holder, Context context) {
        // Only reached for rows that are not action or section types, and the items must be
        // GenericItem instances for this cast to succeed.
        GenericItem item = (GenericItem) i;

        bindView(item.type, holder.titleView, item.title);
        bindView(holder.indicatorView, item.indicator);
        bindView(item.type, holder.rightDetailView, item.topRightDetail);
        bindView(item.type, holder.subtitleView, item.subtitle);
        // The subtitle feeds both the subtitle view and the date pair. In layouts without date
        // views those fields are null and bindDates returns at once.
        bindDates(holder.startDateView, holder.endDateView, item.subtitle);
        bindView(item.type, holder.textView, item.text);
        bindView(item.type, holder.priceView, item.bottomLeftDetail);
        bindView(item.type, holder.stateView, item.bottomRightDetail);
        bindView(holder.imageView, item.image, item.title);
        bindView(holder.ratingBarView, item.rating);
        setBackground(holder, item);
    }

    private void bindViewSection(SectionItem item, SectionViewHolder holder) {

        if (item.getTitle() != null) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.getTitle());
        } else {
            holder.titleView.setVisibility(View.GONE);

        }
    }


    private void setBackground(@NonNull ViewHolder holder, GenericItem item) {
        // Layouts that contain a generic_background view get the color there; other layouts color
        // the whole row.
        View v = holder.backgroundView != null ? holder.backgroundView : holder.itemView;
        String color = item.backgroundColor;
        // Precedence: a single color string first (unparsable means transparent), then the dark or
        // light color chosen by mDarkTheme (unparsable means the primary text color), then the
        // default background.
        if (!TextUtils.isEmpty(color)) {
            v.setBackgroundColor(getColor(color, Color.TRANSPARENT));
        } else {
            GenericItem.BackgroundColors backgroundColors = item.backgroundColors;
            if (backgroundColors == null) {
                v.setBackgroundColor(mDefaultBackgroundColor);
            } else {
                v.setBackgroundColor(getColor(mDarkTheme ? backgroundColors.backgroundDark : backgroundColors.backgroundLight, mTextColorPrimary));
            }
        }
    }

    private void bindView(String type, TextView view, GenericItem.GenericText genericText) {
        // Holder fields are null when the inflated layout lacks that id, so absent views are
        // skipped rather than bound.
        if (view == null ) {
            return;
        }
        if (genericText != null && !TextUtils.isEmpty(genericText.text)) {
            view.setVisibility(View.VISIBLE);
            // Newlines are turned into line-break tags before the text is passed to
            // SpannedUtils.replaceArrowIcon for display.
            String text = genericText.text.replace("\n", "<br />");
            view.setText(SpannedUtils.replaceArrowIcon(mContext, text));
            // A missing or unparsable textColor keeps whatever color the view currently has.
            view.setTextColor(getColor(genericText.textColor, view.getCurrentTextColor()));
            if (view instanceof ExpandableTextView) {
                ExpandableTextView expandableTextView = (ExpandableTextView) view;
                // add onClickListener to show all the text
                expandableTextView.setOnClickListener(v -> expandableTextView.toggle());
            }
            // Only imported_rental_driver rows (code 12) give the price view the tag background.
            if (getViewType(type) == 12 && view.getId() == R.id.generic_price) {
                view.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.imported_rental_driver_tag_background));
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindDates(TextView startDate, TextView endDate, GenericItem.GenericText genericText) {
        if (startDate == null || endDate == null ) {
            return;
        }
        if (genericText != null && !TextUtils.isEmpty(genericText.text)) {
            // The text must contain the " → " separator. For example, "Mon 3 → Fri 7" puts "Mon 3"
            // in the start view and "Fri 7" in the end view.
            String[] dates = genericText.text.split(" → ");
            startDate.setText(dates[0]);
            endDate.setText(dates[1]);
            startDate.setVisibility(View.VISIBLE);
            endDate.setVisibility(View.VISIBLE);
        } else {
            startDate.setVisibility(View.GONE);
            endDate.setVisibility(View.GONE);
        }
    }

    private void bindView(ImageView view, GenericItem.Indicator indicator) {
        if (view == null) {
            return;
        }
        if (indicator != null) {
            view.setVisibility(View.VISIBLE);
            // The indicator color is parsed directly, without getColor's fallback, so it must be a
            // valid color string.
            ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(Color.parseColor(indicator.color)));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindView(ImageView view, GenericItem.Image image, GenericItem.GenericText title) {
        // The image view is used without a null check, so every layout bound here is expected to
        // contain generic_image.
        if (image != null) {
            int placeholder;
            placeholder = getPlaceholder(image.type);
            if (TextUtils.isEmpty(image.url)) {
                view.setImageResource(placeholder);
            } else {
                // Remote images are loaded with the type-specific placeholder and cropped to a
                // circle by CircleTransform.
                PhotoUtils.loadPicture(view, null, Uri.parse(image.url), placeholder, new CircleTransform());
            }
            if (image.actionUrl != null) {
                view.setOnClickListener(v -> {
                    // The row title text, when present, is passed to Router.open as the referrer
                    // together with the image's action URL.
                    String referrer = (title != null ? title.text : null);
                    Router.open(mContext, image.actionUrl, referrer);
                });
            } else {
                // Holders are recycled, so a listener left over from an earlier item is cleared
                // and the view is made non-clickable.
                view.setOnClickListener(null);
                view.setClickable(false);
            }
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindView(RatingBar view, Float rating) {
        if (view == null) {
            return;
        }
        // A null rating hides the bar; any non-null value, including 0, shows it.
        if (rating == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setRating(rating);
        }
    }

    private int getPlaceholder(String type) {
        // The match is exact and case-sensitive: only "car" gets the car placeholder, while null
        // and every other value get the user placeholder.
        if ("car".equals(type)) {
            return R.drawable.placeholder_car;
        } else {
            return R.drawable.placeholder_user;
        }
    }

    private int getViewType(String type) {
        // Matching is case-insensitive, and both null and unknown types give code 2, which uses
        // the default layout.
        if (type == null) {
            return 2;
        }

        switch (type.toLowerCase()) {
            case "action":
                return 6;
            case "section":
                return 5;
            case "message":
                return 3;
            case "review":
                return 4;
            case "car":
                return 7;
            case "rental_driver":
                return 8;
            case "order":
                return 9;
            case "rental":
                return 10;
            case "match":
                return 11;
            case "imported_rental_driver":
                return 12;
            default:
                return 2;
        }
    }



    private int getTextColorPrimary() {
        TypedValue typedValue = new TypedValue();
        // Reads android:textColorPrimary through the context; getColor falls back to 0 if the
        // attribute is missing, and recycle returns the TypedArray for reuse.
        TypedArray array = mContext.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorPrimary});
        int color = array.getColor(0, 0);
        array.recycle();

        return color;
    }

    private static int getColor(String color, int defaultColor) {
        // Takes any string Color.parseColor accepts, such as "#FF0000". A string it rejects, such
        // as "notacolor", is logged through Timber and replaced by defaultColor instead of
        // throwing.
        if (color == null) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Timber.e(e, "Unknown color : %s", color);
            return defaultColor;
        }
    }

    // ClickViewholder.OnClickListener implementation
    @Override
    public void onClick(View view, int position) {
        // Clicks from every clickable holder arrive here and are passed on only when a listener
        // was supplied.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view, position);
        }
    }

    @Override
    public boolean onLongClick(View view, int position) {
        // Without a listener the long click is reported as not consumed.
        return mOnClickListener != null && mOnClickListener.onLongClick(view, position);
    }

    // ViewHolder
    static class ActionViewHolder extends ClickableViewHolder {
        public ActionViewHolder(View itemView, OnClickListener listener) {
            super(itemView, listener);
            // Makes the whole row the click target; action rows are never bound, so they carry
            // only this click behavior.
            setClickableView(itemView);
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        public SectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.generic_title);
        }
    }

    static class ViewHolder extends ClickableViewHolder {
        ImageView indicatorView;
        ImageView imageView;
        TextView titleView;
        TextView subtitleView;
        TextView startDateView;
        TextView endDateView;
        TextView rightDetailView;
        TextView textView;
        TextView priceView;
        TextView stateView;
        RatingBar ratingBarView;

        /**
         * Null in layouts without a generic_background view; setBackground then colors itemView
         * instead.
         */
        GenericBackgroundLayout backgroundView;

        /**
         * Each lookup gives null when the inflated layout lacks that id, which is why the bind
         * helpers check for null.
         */
        public ViewHolder(View itemView, OnClickListener listener) {
            super(itemView, listener);
            imageView = itemView.findViewById(R.id.generic_image);
            indicatorView = itemView.findViewById(R.id.generic_indicator);
            titleView = itemView.findViewById(R.id.generic_title);
            subtitleView = itemView.findViewById(R.id.generic_subtitle);
            startDateView = itemView.findViewById(R.id.start_date);
            endDateView = itemView.findViewById(R.id.end_date);
            rightDetailView = itemView.findViewById(R.id.generic_rightDetail);
            textView = itemView.findViewById(R.id.generic_text);
            priceView = itemView.findViewById(R.id.generic_price);
            stateView = itemView.findViewById(R.id.generic_state);
            ratingBarView = itemView.findViewById(R.id.generic_rating);
            backgroundView = itemView.findViewById(R.id.generic_background);
        }
    }

    static class ExpandableViewHolder extends ViewHolder {
        ExpandableTextView textView;

        public ExpandableViewHolder(View itemView, OnClickListener listener) {
            super(itemView,listener);
            // Uses the same id as the inherited textView, so both fields refer to one view.
            // bindView reads the inherited field and still detects the ExpandableTextView through
            // instanceof.
            textView = itemView.findViewById(R.id.generic_text);

        }
    }

    public List<T> getItems() {
        // Returns the backing list itself, so changes made through it bypass notifyDataSetChanged.
        return mItems;
    }

    public void setHeaderVisible(boolean visible) {
        // Changes the counts and header offsets used by getItemCount, getItem and getItemViewType.
        this.mHeaderVisible = visible;
    }
}
