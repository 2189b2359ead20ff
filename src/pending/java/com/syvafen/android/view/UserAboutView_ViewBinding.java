/*
 * Connects a UserAboutView to seventeen child views found by id under a source view. The
 * constructor assigns each field of the target, and unbind sets every one back to null. Lookups
 * stop at the first id that is missing or has the wrong type, and unbind works only once.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;

public class UserAboutView_ViewBinding implements Unbinder {
  private UserAboutView target;

  public UserAboutView_ViewBinding(UserAboutView target, View source) {
    this.target = target;

    // In Butter Knife a missing view or a wrong cast throws IllegalStateException, naming the
    // field in the message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.user_about_title_view, "field 'mTitleView'", TextView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.name_view, "field 'mNameView'", TextView.class);
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'mAvatarView'", ImageView.class);
    // Age, first license issue date and member-since must be TitleValueTextView instances in the
    // layout.
    target.mAgeView = Utils.findRequiredViewAsType(source, R.id.age_view, "field 'mAgeView'", TitleValueTextView.class);
    target.mLicenseFirstIssueDateView = Utils.findRequiredViewAsType(source, R.id.license_first_issue_date_view, "field 'mLicenseFirstIssueDateView'", TitleValueTextView.class);
    target.mProba = Utils.findRequiredViewAsType(source, R.id.proba_view, "field 'mProba'", TextView.class);
    target.mMemberSince = Utils.findRequiredViewAsType(source, R.id.member_since_view, "field 'mMemberSince'", TitleValueTextView.class);
    // The about, phone, user rating and header views are taken as plain View, so any view type is
    // accepted.
    target.mAboutView = Utils.findRequiredView(source, R.id.about_view, "field 'mAboutView'");
    target.mAboutTextView = Utils.findRequiredViewAsType(source, R.id.about_text_view, "field 'mAboutTextView'", TextView.class);
    target.mUserProfessionalView = Utils.findRequiredViewAsType(source, R.id.user_professional_view, "field 'mUserProfessionalView'", TextView.class);
    target.mPhoneView = Utils.findRequiredView(source, R.id.phone_view, "field 'mPhoneView'");
    target.mPhoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number_view, "field 'mPhoneNumberView'", Button.class);
    target.mPhoneFooterView = Utils.findRequiredViewAsType(source, R.id.phone_footer_view, "field 'mPhoneFooterView'", TextView.class);
    target.mUserRating = Utils.findRequiredView(source, R.id.user_rating, "field 'mUserRating'");
    target.mRatingBarView = Utils.findRequiredViewAsType(source, R.id.rating_bar_view, "field 'mRatingBarView'", RatingBar.class);
    target.mRatingCountView = Utils.findRequiredViewAsType(source, R.id.rating_count_view, "field 'mRatingCountView'", TextView.class);
    target.mHeaderView = Utils.findRequiredView(source, R.id.header, "field 'mHeaderView'");
  }

  @Override
  public void unbind() {
    UserAboutView target = this.target;
    // unbind clears target, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All fields bound in the constructor are nulled here.
    target.mTitleView = null;
    target.mNameView = null;
    target.mAvatarView = null;
    target.mAgeView = null;
    target.mLicenseFirstIssueDateView = null;
    target.mProba = null;
    target.mMemberSince = null;
    target.mAboutView = null;
    target.mAboutTextView = null;
    target.mUserProfessionalView = null;
    target.mPhoneView = null;
    target.mPhoneNumberView = null;
    target.mPhoneFooterView = null;
    target.mUserRating = null;
    target.mRatingBarView = null;
    target.mRatingCountView = null;
    target.mHeaderView = null;
  }
}
