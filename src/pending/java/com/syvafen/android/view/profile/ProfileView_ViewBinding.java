/*
 * Assigns the twelve view fields of ProfileView from a source view and sets them back to null on
 * unbind. The constructor looks up each id and casts it to the declared type; unbind keeps a local
 * copy of the target, clears the stored one so it cannot run twice, then nulls every field. The
 * fields are written directly, so ProfileView must keep them accessible from this package.
 */
package com.syvafen.android.view.profile;

import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.view.ItemSectionTextView;
import com.syvafen.android.view.ProfileAvatarView;
import com.syvafen.android.view.TitleValueTextView;

public class ProfileView_ViewBinding implements Unbinder {
    private ProfileView target;

    public ProfileView_ViewBinding(ProfileView target, View source) {
        this.target = target;

        // Each required lookup fails if the id is absent or the found view is not of the given
        // class, so layout and field types must stay in step.
        target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.profile_avatar, "field 'mAvatarView'", ProfileAvatarView.class);
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'mNameView'", TextView.class);
        target.mMemberSinceView = Utils.findRequiredViewAsType(source, R.id.profile_member_since, "field 'mMemberSinceView'", TextView.class);
        target.mRentalCountView = Utils.findRequiredViewAsType(source, R.id.profile_rental_count, "field 'mRentalCountView'", TextView.class);
        // The description must be an ExpandableTextView, not just any TextView, for this cast to
        // succeed.
        target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.profile_description, "field 'mDescriptionView'", ExpandableTextView.class);
        target.mAge = Utils.findRequiredViewAsType(source, R.id.profile_age, "field 'mAge'", TitleValueTextView.class);
        target.mLicenceDate = Utils.findRequiredViewAsType(source, R.id.profile_licence_date, "field 'mLicenceDate'", TitleValueTextView.class);
        target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.profile_rating_bar, "field 'mRatingBar'", RatingBar.class);
        target.mRatingCount = Utils.findRequiredViewAsType(source, R.id.profile_rating_count, "field 'mRatingCount'", TextView.class);
        // Bound as a RelativeLayout container, so changing that layout's root type also means
        // changing this class.
        target.mLayoutTotalReview = Utils.findRequiredViewAsType(source, R.id.layout_total_review, "field 'mLayoutTotalReview'", RelativeLayout.class);
        target.mTitleReview = Utils.findRequiredViewAsType(source, R.id.profile_title_review, "field 'mTitleReview'", TextView.class);
        target.mUserProfessional = Utils.findRequiredViewAsType(source, R.id.user_professional, "field 'mUserProfessional'", ItemSectionTextView.class);
    }

    @Override
    public void unbind() {
        ProfileView target = this.target;
        // A second unbind throws here instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the view references lets the profile views be released even while the
        // ProfileView object itself is still held.
        target.mAvatarView = null;
        target.mNameView = null;
        target.mMemberSinceView = null;
        target.mRentalCountView = null;
        target.mDescriptionView = null;
        target.mAge = null;
        target.mLicenceDate = null;
        target.mRatingBar = null;
        target.mRatingCount = null;
        target.mLayoutTotalReview = null;
        target.mTitleReview = null;
        target.mUserProfessional = null;
    }
}
