/*
 * Shows OrderCar cards in a RecyclerView and styles a card as activated when it also appears in a
 * separate picked list. bindView works out whether the item is picked, then hands off to small
 * bind methods for the title, subtitle or rating, price, instant-booking banner, open icon and
 * photo. Picked cards get a photo margin, tighter banner padding and a clickable unpick control.
 * Photo URLs carry size parameters that are measured once from the first laid-out image view and
 * then cached for all rows. Taps go to an OnCarSelectClickListener: a card tap calls onCarClick
 * and the pick control calls onCarUnpick.
 */
package com.syvafen.android.adapter.order;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvafen.android.R;
import com.syvafen.android.adapter.ListRecyclerAdapter;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.model.order.OrderCar;
import com.syvafen.android.drawable.CarPlaceholderDrawable;
import com.syvafen.android.util.CarNewSpan;
import com.syvafen.android.util.ObjectUtils;
import com.syvafen.android.util.RoundedTransformation;
import com.syvafen.android.view.ClickableViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderPicksAdapter extends ListRecyclerAdapter<OrderCar> {

	private final int mBannerLateralPadding;
	private final int mBannerLateralPaddingSelected;
	private final Picasso mPicasso;
	/**
	 * Membership in this list, tested with contains and so with OrderCar.equals, decides the
	 * picked styling. setPickedCars replaces it wholesale.
	 */
	private List<OrderCar> mPickedCars;
	/**
	 * Picked cards use this as the photo padding and the banner margin, while unpicked cards use
	 * 0.
	 */
	private int mSelectedMargin;
	/**
	 * Query suffix appended to every photo URL. It stays empty until the first image view is
	 * measured, then every row shares it.
	 */
	private String mImageUrlSizeParams;
	private OnCarSelectClickListener mOnCarSelectClickListener;
	/**
	 * One instance serves every pick control, and it reads the row position from the tag that
	 * bindView sets.
	 */
	private final View.OnClickListener mOnCarUnpickActionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnCarSelectClickListener == null) {
				return;
			}

			// Only picked rows get this listener, and those rows always have an Integer position
			// tag.
			int position = (int) v.getTag();
			OrderCar car = getItem(position);
			mOnCarSelectClickListener.onCarUnpick(car);
		}
	};

	public OrderPicksAdapter(Context context, Picasso picasso) {
		super(context, null);
		mPicasso = picasso;
		mPickedCars = new ArrayList<>();

		Resources resources = context.getResources();
		mSelectedMargin = resources.getDimensionPixelOffset(R.dimen.module_margin);
		mBannerLateralPaddingSelected = resources.getDimensionPixelOffset(R.dimen.syvafen_padding_tiny);
		mBannerLateralPadding = resources.getDimensionPixelOffset(R.dimen.syvafen_padding);
	}

	void setSelectedMargin(int margin) {
		mSelectedMargin = margin;
	}

	/**
	 * The given list reference is kept as is, and every row is rebound because any row's picked
	 * state may have changed.
	 */
	public void setPickedCars(List<OrderCar> pickedCars) {
		mPickedCars = pickedCars;
		notifyDataSetChanged();
	}

	/**
	 * Also installs the row click handler. That handler re-reads the listener field on each click,
	 * so a later null silences card taps. Returning false from onLongClick leaves long presses
	 * unconsumed.
	 */
	public void setOnCarSelectClickListener(OnCarSelectClickListener listener) {
		mOnCarSelectClickListener = listener;

		//noinspection Convert2Lambda
		setOnClickListener(new ClickableViewHolder.OnClickListener() {
			@Override
			public void onClick(View view, int position) {
				if (mOnCarSelectClickListener != null) {
					mOnCarSelectClickListener.onCarClick(getItem(position));
				}
			}

			@Override
			public boolean onLongClick(View view, int position) {
				return false;
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(View view, int viewType, ClickableViewHolder.OnClickListener listener) {
		return new ViewHolder(view, listener);
	}

	@Override
	protected View inflate(ViewGroup parent, LayoutInflater inflater) {
		return inflater.inflate(R.layout.list_item_car_pick, parent, false);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final OrderCar item = getItem(position);
		// A null item leaves the holder showing whatever it was last bound to.
		if (item == null) {
			return;
		}

		bindView(item, position, (ViewHolder) holder);
	}

	protected void bindView(final OrderCar item, int position, final ViewHolder holder) {
		final boolean isPicked = isPicked(item);

		// A picked row uses the module_margin and padding_tiny values, and an unpicked row uses 0
		// and padding.
		final int margin = isPicked ? mSelectedMargin : 0;
		final int bannerHorizontalPadding = isPicked ? mBannerLateralPaddingSelected : mBannerLateralPadding;

		holder.itemView.setActivated(isPicked);

		bindTitle(item, holder.carTitle);
		bindSubtitle(item, isPicked, holder.carRating, holder.carRatingCount, holder.carSubtitle, item.getStats());
		bindPrice(item.getDisplayPrice(), holder, isPicked);

		bindInstantBooking(item, holder.carInstantBooking, margin, bannerHorizontalPadding);
		bindOpen(item, holder.carPrice);

		final ImageView mainPictureView = holder.carPhoto;
		bindReorderHandle(item, holder.carReorderHandle);
		// Only the top and sides are padded, so the photo's bottom edge stays flush.
		mainPictureView.setPadding(margin, margin, margin, 0);

		// With no cached size, loading waits for a layout pass. The listener then stores the
		// measured size and loads the photo, so a 300 by 600 view gives "&max-h=300&max-w=600".
		// Later binds go straight to the else branch.
		if (TextUtils.isEmpty(mImageUrlSizeParams)) {
			//noinspection ConstantConditions,Convert2Lambda
			mainPictureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Passes made before the view has a width are ignored, and the listener stays
					// registered for a later pass.
					if (mainPictureView.getWidth() == 0) {
						return;
					}

					// The listener removes itself before caching, so it runs only once per view.
					mainPictureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					mImageUrlSizeParams = String.format(Locale.US, "&max-h=%d&max-w=%d", mainPictureView.getHeight(), mainPictureView.getWidth());
					bindMainPicture(mainPictureView, item.getMainPhoto(), item.isOpen());
				}
			});
		} else {
			bindMainPicture(mainPictureView, item.getMainPhoto(), item.isOpen());
		}


		if (holder.carPick == null) {
			return;
		}

		if (isPicked) {
			holder.carPick.setOnClickListener(mOnCarUnpickActionClickListener);
			// The position tag is refreshed on every bind because recycled views move between
			// positions.
			holder.carPick.setTag(position);
		} else {
			// Clearing the listener and clickability stops a recycled view from keeping an unpick
			// handler from an earlier picked binding.
			holder.carPick.setOnClickListener(null);
			holder.carPick.setClickable(false);
		}
	}

	/**
	 * A display banner wins first, then the newbie badge, then ratings from the stats, and
	 * otherwise everything is hidden. INVISIBLE is used instead of GONE so the row keeps its
	 * height.
	 */
	void bindSubtitle(OrderCar item, boolean isPicked, RatingBar carRatingBar, TextView carRatingCount, TextView carSubtitlePlaceHolder, OrderCar.Stats stats) {
		// Boolean.TRUE.equals treats a null flag as not new.
		final boolean isNewbie = Boolean.TRUE.equals(item.isNewbie());
		boolean isWarning = item.getDisplayBanner() != null;
		if (isWarning) {
			carSubtitlePlaceHolder.setVisibility(View.VISIBLE);
			CharSequence warning = buildWarningBanner(item.getDisplayBanner(), isPicked);
			carSubtitlePlaceHolder.setText(warning);
			carRatingBar.setVisibility(View.INVISIBLE);
			carRatingCount.setVisibility(View.INVISIBLE);
		} else if (isNewbie) {
			carRatingBar.setVisibility(View.INVISIBLE);
			carRatingCount.setVisibility(View.INVISIBLE);

			CharSequence newBadge = getNewBadge(carSubtitlePlaceHolder);
			carSubtitlePlaceHolder.setVisibility(View.VISIBLE);
			carSubtitlePlaceHolder.setText(newBadge);
		} else if (stats != null) {
			// With zero ratings the rating views and the subtitle are hidden.
			if (stats.getRatingCount() == 0) {
				carSubtitlePlaceHolder.setVisibility(View.INVISIBLE);
				carRatingBar.setVisibility(View.INVISIBLE);
				carRatingCount.setVisibility(View.INVISIBLE);
			} else {
				carSubtitlePlaceHolder.setVisibility(View.INVISIBLE);
				carRatingBar.setVisibility(View.VISIBLE);
				carRatingCount.setVisibility(View.VISIBLE);
				carRatingBar.setRating(stats.getRatingsAverage());
				carRatingCount.setText(String.valueOf(stats.getRatingCount()));
			}
		} else {
			carSubtitlePlaceHolder.setVisibility(View.INVISIBLE);
			carRatingBar.setVisibility(View.INVISIBLE);
			carRatingCount.setVisibility(View.INVISIBLE);
		}
	}

	private void bindInstantBooking(OrderCar item, View carInstantBooking, int margin, int bannerHorizontalPadding) {
		if (carInstantBooking == null) {
			return;
		}

		if (!item.isInstantBookable()) {
			// GONE removes the banner's space completely. Otherwise the padding and margins below
			// follow the picked state.
			carInstantBooking.setVisibility(View.GONE);
		} else {
			applyBannerPadding(margin, bannerHorizontalPadding, carInstantBooking);
			carInstantBooking.setVisibility(View.VISIBLE);
		}
	}

	private void bindOpen(OrderCar item, TextView carPrice) {
		if (carPrice == null) {
			return;
		}

		// The bolt icon appears only when the car is both open and instant-bookable. Otherwise it
		// is cleared, so a recycled row does not keep it.
		if (item.isOpen() && item.isInstantBookable()) {
			carPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_openroad_bolt_14dp, 0, 0, 0);
		} else {
			carPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Empty hook that subclasses can override to show or hide the reorder handle.
	 */
	protected void bindReorderHandle(OrderCar car, View reorderHandle) {

	}

	protected void bindPrice(final String priceHtml, ViewHolder vh, boolean isActivated) {
		// The pick control is visible and the price text enabled only for picked rows.
		vh.carPick.setVisibility(isActivated ? View.VISIBLE : View.GONE);
		if (vh.carPrice == null) {
			return;
		}
		vh.carPrice.setText(priceHtml);
		vh.carPrice.setEnabled(isActivated);
	}

	/**
	 * Builds the title, a space, a pin icon, a space, then the localization text styled with
	 * Order_PickCtaLocalization. The pin is an ImageSpan laid over a single space character.
	 */
	protected void bindTitle(OrderCar model, TextView view) {
		final String localization = model.getDisplayLocalization();

		SpannableStringBuilder localizationBuilder = new SpannableStringBuilder(localization);
		localizationBuilder.setSpan(new TextAppearanceSpan(getContext(), R.style.Order_PickCtaLocalization),
				0, localization.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Drawable locationPinDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_locationpin_14dp);
		// ImageSpan sizes and draws from the drawable's bounds, so without this call the pin would
		// have zero size.
		locationPinDrawable.setBounds(0, 0, locationPinDrawable.getIntrinsicWidth(), locationPinDrawable.getIntrinsicHeight());
		SpannableString locationPinSpannableString = new SpannableString(" ");
		locationPinSpannableString.setSpan(new ImageSpan(locationPinDrawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		view.setText(new SpannableStringBuilder().append(model.getTitle()).append(" ").append(locationPinSpannableString).append(" ").append(localizationBuilder));
	}

	CharSequence buildWarningBanner(OrderCar.Banner banner, boolean isPicked) {
		// Picked rows get the plain banner text. Other rows color the whole text with the banner's
		// color.
		if (isPicked) {
			return banner.getText();
		}

		SpannableStringBuilder warningSpan = new SpannableStringBuilder(banner.getText());
		int color = getColor(banner.getTextColor(), Color.BLACK);
		warningSpan.setSpan(
				new ForegroundColorSpan(color),
				0, warningSpan.length(), 0);
		return warningSpan;
	}

	private void applyBannerPadding(int margin, int padding, View view) {
		view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
		applyMargin(margin, view);
	}

	private void applyMargin(int margin, View view) {
		// Only the left and right margins are set, and top and bottom are forced to 0.
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
		layoutParams.setMargins(margin, 0, margin, 0);
	}

	/**
	 * Null or any string that Color.parseColor rejects returns the default. For example, "#FF0000"
	 * gives opaque red and "redish" gives the default.
	 */
	protected static int getColor(String displayBannerTextColor, int defaultColor) {
		if (displayBannerTextColor == null) {
			return defaultColor;
		}

		try {
			return Color.parseColor(displayBannerTextColor);
		} catch (IllegalArgumentException e) {
			return defaultColor;
		}
	}

	CharSequence getNewBadge(View view) {
		CharSequence carNewSpan = createNewSpan(view, view.getContext().getString(R.string.shared_create_car_card_badge_new));
		// The trailing space separates the badge from whatever follows.
		return TextUtils.concat(carNewSpan, " ");
	}

	/**
	 * List.contains matches through OrderCar.equals.
	 */
	public boolean isPicked(OrderCar model) {
		return mPickedCars.contains(model);
	}

	/**
	 * Html.fromHtml keeps the model's markup as spans, and the result is appended after the plain
	 * label.
	 */
	protected CharSequence buildTitle(String label, String model) {
		CharSequence htmlTitle = Html.fromHtml(model);
		return TextUtils.concat(label, htmlTitle);
	}

	protected void bindMainPicture(ImageView view, CarPhotos photos, boolean isOpen) {
		Picasso picasso = mPicasso;
		// Cancelling first stops an earlier request from a recycled row from landing in this view.
		picasso.cancelRequest(view);
		if (photos == null) {
			view.setImageDrawable(getCarPlaceholderDrawable(view.getContext()));
		} else {
			// Prefers the large thumbnail and falls back to the small one. If both are null, the
			// placeholder is shown.
			String imageUrl = ObjectUtils.defaultIfNull(photos.getThumbLargeUrl(), photos.getThumbUrl());
			if (imageUrl != null) {
				Drawable placeHolder = getCarPlaceholderDrawable(view.getContext());

				// Appends the cached size suffix and uses the same placeholder for loading and for
				// errors. It also rounds the corners by the card radius.
				picasso.load(Uri.parse(imageUrl + mImageUrlSizeParams)).fit().error(placeHolder).placeholder(placeHolder).transform(new RoundedTransformation(getContext().getResources().getDimensionPixelSize(R.dimen.card_mainpicture_borderradius), 0)).into(view);
			} else {
				view.setImageDrawable(getCarPlaceholderDrawable(view.getContext()));
			}
		}
	}

	protected Drawable getCarPlaceholderDrawable(Context context) {
		// Each call builds a new drawable, a grey background around the card placeholder image.
		return new CarPlaceholderDrawable(ContextCompat.getColor(context, R.color.grey_19), ContextCompat.getDrawable(context, R.drawable.placeholder_card_large));
	}

	private CharSequence createNewSpan(View view, CharSequence newTag) {
		SpannableStringBuilder newSpan = new SpannableStringBuilder(newTag);
		// CarNewSpan covers the whole tag and is given the view.
		newSpan.setSpan(new CarNewSpan(view), 0, newTag.length(), 0);
		return newSpan;
	}

	protected Picasso getPicasso() {
		return mPicasso;
	}

	/**
	 * ButterKnife.bind fills these fields through the generated
	 * OrderPicksAdapter$ViewHolder_ViewBinding.
	 */
	protected static class ViewHolder extends ClickableViewHolder {
		@BindView(R.id.car_title)
		protected TextView carTitle;
		@BindView(R.id.car_subtitle)
		protected TextView carSubtitle;
		@BindView(R.id.car_photo)
		protected ImageView carPhoto;
		@BindView(R.id.car_instant_booking)
		protected View carInstantBooking;
		@BindView(R.id.car_price)
		protected TextView carPrice;
		@BindView(R.id.car_rating)
		protected RatingBar carRating;
		@BindView(R.id.car_rating_count)
		protected TextView carRatingCount;
		@BindView(R.id.car_reorder_handle)
		protected View carReorderHandle;
		@BindView(R.id.car_distance)
		protected TextView carDistance;
		@BindView(R.id.car_pick)
		protected View carPick;
		@BindView(R.id.car_gradient)
		protected View carGradient;

		public ViewHolder(View itemView, ClickableViewHolder.OnClickListener clickListener) {
			super(itemView, clickListener);
			ButterKnife.bind(this, itemView);
		}
	}

	/**
	 * Receives card taps through onCarClick and pick-control taps through onCarUnpick.
	 */
	public interface OnCarSelectClickListener {
		void onCarClick(OrderCar car);

		void onCarUnpick(OrderCar car);
	}
}
