/*
 * Shows a user's public name, rating count, rating average and avatar thumbnail in four child
 * views that UserView_ViewBinding injects into the annotated fields. Callers push data through
 * setUser or the single setters. Both avatar setters end in the String form, which either loads
 * the image through PhotoUtils or clears it.
 */
package com.syvafen.android.view;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;

import com.syvafen.android.R;
import com.syvafen.android.data.model.Avatar;
import com.syvafen.android.data.model.User;
import com.syvafen.android.util.PhotoUtils;
import com.squareup.picasso.Picasso;

public class UserView extends LinearLayout {
    @BindView(R.id.userAvatar)
    protected ImageView mAvatarView;
    @BindView(R.id.userName)
    protected TextView mNameView;
    @BindView(R.id.userRatingBar)
    protected RatingBar mRatingBarView;
    @BindView(R.id.userRatingCount)
    protected TextView mRatingCountView;

    /**
     * A null user clears every part: the name is hidden, the count reads 0, the rating bar is
     * emptied and the avatar is cleared. A non-null user sets the name from its public name.
     */
    public void setUser(User user) {
        if (user == null) {
            setName(null);
            setRatingCount(0);
            setRatingAverage(0.0f);
            setAvatar((String) null);
            return;
        }

        setName(user.getPublicName());
    }

    public void setName(CharSequence name) {
        setText(mNameView, name);
    }

    public void setRatingCount(int ratingCount) {
        mRatingCountView.setText(String.valueOf(ratingCount));
    }

    public void setRatingAverage(float ratingAverage) {
        mRatingBarView.setRating(ratingAverage);
    }

    /**
     * Reduces an Avatar to its thumbnail URL so both avatar setters share the String path; a null
     * Avatar clears the image.
     */
    public void setAvatar(Avatar avatar) {
        if (avatar == null) {
            setAvatar((String) null);
        } else {
            setAvatar(avatar.thumbUrl);
        }
    }

    public void setAvatar(String avatarUrl) {
        // Cancelling the pending Picasso request before clearing keeps an earlier load that is
        // still running from filling the view after it was emptied.
        if (avatarUrl == null) {
            Picasso.get().cancelRequest(mAvatarView);
            mAvatarView.setImageDrawable(null);
        } else {
            PhotoUtils.loadPicture(mAvatarView.getContext(), mAvatarView, null, Uri.parse(avatarUrl), 0);
        }
    }

    /**
     * Hides the view when the text is null or empty, so an absent name takes no space, and shows
     * it otherwise.
     */
    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    protected UserView() {
        super(null);
    }
}
