package com.syvafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.syvafen.android.R;
import com.syvafen.android.data.model.PhotoPresentable;
import com.syvafen.android.data.model.UploadRequest;
import com.syvafen.android.view.ClickableViewHolder;

import java.util.List;

/**
 * The older car photo editor's list: one row per photo, a stored photo or an upload, loaded from its
 * large URI; an upload not yet succeeded is dimmed. The list is the caller's: it changes it and
 * notifies. A tap or long press on a row goes to the listener with the row's position.
 */
public class PhotoPresentableAdapter extends RecyclerView.Adapter<ClickableViewHolder> {

    private final LayoutInflater mInflater;
    private final Picasso mPicasso;
    private final List<PhotoPresentable> mPhotos;
    private final ClickableViewHolder.OnClickListener mOnClickListener;

    public PhotoPresentableAdapter(Context context, Picasso picasso, List<PhotoPresentable> photos,
                                   ClickableViewHolder.OnClickListener onClickListener) {
        mInflater = LayoutInflater.from(context);
        mPicasso = picasso;
        mPhotos = photos;
        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_photo_presentable, parent, false);
        return new ClickableViewHolder(view, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ClickableViewHolder holder, int position) {
        PhotoPresentable photo = mPhotos.get(position);
        ImageView imageView = holder.itemView.findViewById(R.id.photo_presentable_image);
        boolean uploading = photo instanceof UploadRequest
                && ((UploadRequest) photo).getState() != UploadRequest.State.SUCCEED;
        imageView.setAlpha(uploading ? 0.5f : 1f);
        mPicasso.load(photo.getLargeUri()).fit().centerCrop().into(imageView);
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }
}
