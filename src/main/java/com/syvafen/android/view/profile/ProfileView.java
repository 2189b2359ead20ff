/*
 * Profile card inflated from a layout and filled from a User by setUser. The avatar, name and
 * member-since text are always set. The optional sections (rental count, about-me text, age,
 * driving experience, review score, company section) are each shown when their data is present and
 * set to GONE otherwise, so binding another user resets the visibility of every section. The
 * about-me text is an ExpandableTextView that toggles on click. The last bound user is kept and
 * returned by getUser.
 */
package com.syvafen.android.view.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.User;
import com.syvafen.android.data.model.UserStats;
import com.syvafen.android.view.ItemSectionTextView;
import com.syvafen.android.view.ProfileAvatarView;
import com.syvafen.android.view.TitleValueTextView;
import com.raltatia.cobalt.presentation.view.ReviewScoreView;

public class ProfileView extends RelativeLayout {
    protected ProfileAvatarView mAvatarView;
    protected TextView mNameView;
    protected TextView mRentalCountView;
    protected TextView mMemberSinceView;
    protected ExpandableTextView mDescriptionView;
    protected TitleValueTextView mAge;
    protected TitleValueTextView mLicenceDate;
    protected ReviewScoreView mReviewScoreView;
    protected ItemSectionTextView mUserProfessional;

    private User mUser;

    public ProfileView(Context context) {
        this(context, null);
    }

    public ProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.view_profile, this);

        mAvatarView = findViewById(R.id.profile_avatar);
        mNameView = findViewById(R.id.profile_fullName);
        mMemberSinceView = findViewById(R.id.profile_memberSince);
        mRentalCountView = findViewById(R.id.profile_rentalsCount);
        mDescriptionView = findViewById(R.id.profile_aboutMe);
        mAge = findViewById(R.id.profile_Age);
        mLicenceDate = findViewById(R.id.profile_licenseDate);
        mReviewScoreView = findViewById(R.id.user_rating);
        mUserProfessional = findViewById(R.id.user_professional);
    }

    /**
     * The user must not be null, because its getters are called without checks.
     */
    public void setUser(User user) {
        mUser = user;

        mAvatarView.setUser(user);
        // Uses the public name when present; only a null public name falls back to the display
        // name.
        mNameView.setText(this.mUser.getPublicName() != null ? this.mUser.getPublicName() : this.mUser.getDisplayName());
        mMemberSinceView.setText(this.mUser.getDisplayMemberSince());
        if (this.mUser.getDisplayRentalCount() != null) {
            mRentalCountView.setText(this.mUser.getDisplayRentalCount());
            mRentalCountView.setVisibility(VISIBLE);
        } else {
            mRentalCountView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(this.mUser.getAboutMe())) {
            mDescriptionView.setText(this.mUser.getAboutMe());
            mDescriptionView.setVisibility(VISIBLE);
            // The toggle listener is set on each bind that has text. When the text is empty, a
            // listener from an earlier bind stays attached, but the view is GONE.
            mDescriptionView.setOnClickListener(view -> mDescriptionView.toggle());
        } else {
            mDescriptionView.setVisibility(GONE);
        }
        if (this.mUser.getDisplayAge() != null) {
            mAge.setValue(this.mUser.getDisplayAge());
            mAge.setVisibility(VISIBLE);
        } else {
            mAge.setVisibility(GONE);
        }

        if (this.mUser.getDisplayDrivingExperience() != null) {
            mLicenceDate.setVisibility(VISIBLE);
            mLicenceDate.setValue(this.mUser.getDisplayDrivingExperience());
        } else {
            mLicenceDate.setVisibility(GONE);
        }

        final UserStats userStats = user.getUserStats();
        // The score shows only when stats exist, the rating count is non-zero, and both review
        // lists are non-null; for example, a ratingsCount of 0 hides it whatever the average.
        if (userStats != null
                && userStats.ratingsCount != 0 && this.mUser.getReviewsAsDriver() != null && this.mUser.getReviewsAsOwner() != null) {
            mReviewScoreView.bindReviews(userStats.ratingsAverage, userStats.ratingsCount);
            mReviewScoreView.setVisibility(VISIBLE);
        } else {
            mReviewScoreView.setVisibility(GONE);
        }

        // The company section appears only for users whose company section is non-null.
        if (this.mUser.getCompanySection() != null) {
            mUserProfessional.setItemSection(this.mUser.getCompanySection());
            mUserProfessional.setVisibility(VISIBLE);
        } else {
            mUserProfessional.setVisibility(GONE);
        }
    }

    public User getUser() {
        return mUser;
    }
}
