/*
 * Binds the profile display layout to a ProfileShowFragment's fields and routes ratings-cell and
 * edit-button taps to its two click handlers. It has no parent binding, so the constructor and
 * unbind cover every field and listener it touches. unbind nulls the fields, detaches both
 * listeners and throws if called twice.
 */
package com.syvafen.android.fragment.session;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ProfileAvatarView;

public class ProfileShowFragment_ViewBinding implements Unbinder {
  private ProfileShowFragment target;

  private View userRatingsCellClickedView;
  /**
   * Held only to detach its listener, because the edit button has no field on the fragment.
   */
  private View editProfileButton;

  public ProfileShowFragment_ViewBinding(final ProfileShowFragment target, View source) {
    this.target = target;

    View view;
    // The progress bar, scroll view and ratings cell are looked up without a type and stay plain
    // View references.
    target.mProgressBar = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressBar'");
    target.mMessageTextView = Utils.findRequiredViewAsType(source, android.R.id.message, "field 'mMessageTextView'", TextView.class);
    target.mScrollView = Utils.findRequiredView(source, R.id.scrollView, "field 'mScrollView'");
    target.mProfileAvatarView = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'mProfileAvatarView'", ProfileAvatarView.class);
    target.mUserFullNameTextView = Utils.findRequiredViewAsType(source, R.id.userFullNameTextView, "field 'mUserFullNameTextView'", TextView.class);
    target.mMemberSinceTextView = Utils.findRequiredViewAsType(source, R.id.memberSinceTextView, "field 'mMemberSinceTextView'", TextView.class);
    target.mUserNbRentalsTextView = Utils.findRequiredViewAsType(source, R.id.userNbRentalsTextView, "field 'mUserNbRentalsTextView'", TextView.class);
    // A missing required id throws IllegalStateException naming the field or method in quotes.
    view = Utils.findRequiredView(source, R.id.userRatingsCell, "field 'mUserRatingsCell' and method 'onClickUserRatings'");
    target.mUserRatingsCell = view;
    userRatingsCellClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickUserRatings();
      }
    });
    target.mRatingsAverageRatingBar = Utils.findRequiredViewAsType(source, R.id.averageRatingBar, "field 'mRatingsAverageRatingBar'", RatingBar.class);
    target.mRatingsCountTextView = Utils.findRequiredViewAsType(source, R.id.ratingCountTextView, "field 'mRatingsCountTextView'", TextView.class);
    // Looked up for its click handler alone, so the description names only the method.
    view = Utils.findRequiredView(source, R.id.editProfile, "method 'onClickEditProfile'");
    editProfileButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickEditProfile();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileShowFragment target = this.target;
    // A second call fails because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mMessageTextView = null;
    target.mScrollView = null;
    target.mProfileAvatarView = null;
    target.mUserFullNameTextView = null;
    target.mMemberSinceTextView = null;
    target.mUserNbRentalsTextView = null;
    target.mUserRatingsCell = null;
    target.mRatingsAverageRatingBar = null;
    target.mRatingsCountTextView = null;

    // Listeners capture the fragment, so they are removed to stop the views keeping it alive; no
    // super.unbind follows because there is no parent binding.
    userRatingsCellClickedView.setOnClickListener(null);
    userRatingsCellClickedView = null;
    editProfileButton.setOnClickListener(null);
    editProfileButton = null;
  }
}
