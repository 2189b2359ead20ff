/*
 * Shows photo thumbnails in a RecyclerView backed by the caller's list of PhotoPresentable.
 * Entries that are AddPhotoItem become an add tile, and all others become image tiles. Taps on
 * image tiles go to the click listener, from the constructor or set later. Taps on the add tile go
 * to OnPhotoAddClickListener with the adapter position. Images load through Picasso when one is
 * given; otherwise the placeholder shows, and photos whose upload failed are dimmed.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.syvafen.android.R;
import com.syvafen.android.data.model.PhotoPresentable;
import com.syvafen.android.data.model.UploadRequest;
import com.syvafen.android.view.ClickableViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A row of photo thumbnails, each loaded from its small URI; an {@link AddPhotoItem} in the list
 * shows as an "add a photo" tile. The list is the caller's: it changes it and notifies.
 */
public class ThumbnailPhotoPresentableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_PHOTO = 0;
    private static final int VIEW_TYPE_ADD = 1;

    private final LayoutInflater mInflater;
    @Nullable
    private final Picasso mPicasso;
    /**
     * The list is held by reference. Every change the caller makes is what getItemCount and
     * onBindViewHolder see on the next layout, so the caller must notify after each change.
     */
    private final List<PhotoPresentable> mPhotos;
    @Nullable
    private ClickableViewHolder.OnClickListener mOnClickListener;
    @Nullable
    private OnPhotoAddClickListener mOnPhotoAddClickListener;

    public ThumbnailPhotoPresentableAdapter(Context context,
                                            @Nullable Picasso picasso,
                                            List<PhotoPresentable> photos,
                                            @Nullable ClickableViewHolder.OnClickListener onClickListener) {
        mInflater = LayoutInflater.from(context);
        mPicasso = picasso;
        mPhotos = photos;
        mOnClickListener = onClickListener;
    }

    public void setOnClickListener(@Nullable ClickableViewHolder.OnClickListener listener) {
        mOnClickListener = listener;
        notifyDataSetChanged();
    }

    /**
     * No notify follows this, because the add tile's click handler reads this field at tap time.
     */
    public void setOnPhotoAddClickListener(@Nullable OnPhotoAddClickListener listener) {
        mOnPhotoAddClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is chosen per entry, so add tiles can sit at any position. For example, a list
        // of photo then AddPhotoItem gives types 0 then 1.
        return mPhotos.get(position) instanceof AddPhotoItem ? VIEW_TYPE_ADD : VIEW_TYPE_PHOTO;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ADD) {
            View view = mInflater.inflate(R.layout.item_thumbnail_photo_add, parent, false);
            // The add tile has nothing to bind, so a bare anonymous holder is enough.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) { };
            view.setOnClickListener(v -> {
                // The position is read at tap time because the holder may have been moved.
                // NO_POSITION, for example right after the entry was removed, drops the tap.
                int position = holder.getAdapterPosition();
                if (mOnPhotoAddClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnPhotoAddClickListener.onAddClick(position);
                }
            });
            return holder;
        }
        View view = mInflater.inflate(R.layout.item_thumbnail_photo, parent, false);
        // The listener is read at click time, so one set after the holders exist still applies.
        return new ClickableViewHolder(view, new ClickableViewHolder.OnClickListener() {
            @Override
            public void onClick(View v, int position) {
                if (mOnClickListener != null) mOnClickListener.onClick(v, position);
            }

            @Override
            public boolean onLongClick(View v, int position) {
                // The long click is consumed only when a listener exists and returns true.
                // Otherwise false leaves it to the view.
                return mOnClickListener != null && mOnClickListener.onLongClick(v, position);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Add tiles are fully set up in onCreateViewHolder.
        if (getItemViewType(position) == VIEW_TYPE_ADD) return;
        PhotoPresentable photo = mPhotos.get(position);
        ImageView imageView = holder.itemView.findViewById(R.id.thumbnail_photo_image);
        // A photo whose upload failed is dimmed.
        boolean failed = photo instanceof UploadRequest
                && ((UploadRequest) photo).getState() == UploadRequest.State.FAILED;
        // Opacity is set on every bind because a recycled view may still be dimmed from a failed
        // photo.
        imageView.setAlpha(failed ? 0.4f : 1f);
        // With no Picasso nothing is fetched, and the placeholder also replaces any image a
        // recycled view still held.
        if (mPicasso != null) {
            mPicasso.load(photo.getSmallUri())
                    .placeholder(R.drawable.thumbnail_photo_placeholder)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.thumbnail_photo_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    /**
     * Called with the position of the "add a photo" tile that was tapped.
     */
    public interface OnPhotoAddClickListener {
        void onAddClick(int position);
    }

    /**
     * The "add a photo" tile: a list entry with no image.
     */
    public static class AddPhotoItem implements PhotoPresentable {

        public AddPhotoItem() {
        }

        @Override
        public Uri getLargeUri() {
            // onBindViewHolder returns before loading for add tiles, so this adapter never reads
            // these null URIs.
            return null;
        }

        @Override
        public Uri getSmallUri() {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * The parcel carries nothing, since the tile has no state; createFromParcel just builds a
         * fresh one.
         */
        public static final Parcelable.Creator<AddPhotoItem> CREATOR = new Parcelable.Creator<AddPhotoItem>() {
            @Override
            public AddPhotoItem createFromParcel(Parcel source) {
                return new AddPhotoItem();
            }

            @Override
            public AddPhotoItem[] newArray(int size) {
                return new AddPhotoItem[size];
            }
        };
    }
}
