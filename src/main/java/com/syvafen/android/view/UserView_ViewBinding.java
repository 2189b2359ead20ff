/*
 * Assigns the four view fields of a UserView from required children of a root view, and clears
 * them again on unbind. Each lookup fails when the id is absent or the view has another type, so
 * the root must be a layout that holds all four ids.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class UserView_ViewBinding implements Unbinder {
    private UserView target;

    public UserView_ViewBinding(UserView target, View root) {
        this.target = target;
        target.mNameView = Utils.findRequiredViewAsType(root, R.id.userName, "field 'mNameView'", TextView.class);
        target.mAvatarView = Utils.findRequiredViewAsType(root, R.id.userAvatar, "field 'mAvatarView'", ImageView.class);
        target.mRatingBarView = Utils.findRequiredViewAsType(root, R.id.userRatingBar, "field 'mRatingBarView'", RatingBar.class);
        target.mRatingCountView = Utils.findRequiredViewAsType(root, R.id.userRatingCount, "field 'mRatingCountView'", TextView.class);
    }

    @Override
    public void unbind() {
        // unbind may run only once: the target reference is nulled first, so a second call throws
        // instead of touching the fields again.
        UserView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mNameView = null;
        target.mAvatarView = null;
        target.mRatingBarView = null;
        target.mRatingCountView = null;
    }
}
