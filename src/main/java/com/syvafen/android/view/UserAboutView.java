/*
 * Fills a profile section from a User: name, avatar, rating, banner, professional label, and
 * optional rows for age, dates, about text and phone. setUser is the main entry and calls the
 * individual setters. The private setText helpers hide any row whose value is null or empty, so
 * blank fields take no space. mUserId and mUser decide what tapping the header opens. setUserId
 * clears mUser, so setUser has to assign mUser after calling it for the header to pass the full
 * User.
 */
package com.syvafen.android.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.user.UserShowActivity;
import com.syvafen.android.data.model.Avatar;
import com.syvafen.android.data.model.BannerIcon;
import com.syvafen.android.data.model.User;
import com.syvafen.android.data.model.UserProba;
import com.syvafen.android.data.model.UserStats;
import com.syvafen.android.utils.PhotoUtils;
import com.raltatia.cobalt.presentation.view.ActionView;
import com.raltatia.cobalt.presentation.view.CircleTransform;
import com.raltatia.cobalt.presentation.view.SectionLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class UserAboutView extends SectionLayout {
    protected TextView mTitleView;
    protected TextView mNameView;
    protected ImageView mAvatarView;
    protected TitleValueTextView mAgeView;
    protected TitleValueTextView mLicenseFirstIssueDateView;
    protected TextView mProba;
    protected TitleValueTextView mMemberSince;
    protected View mAboutView;
    protected TextView mAboutTextView;
    protected TextView mUserProfessionalView;
    protected View mPhoneView;
    protected ActionView mPhoneNumberView;
    protected TextView mPhoneFooterView;
    protected View mUserRating;
    protected RatingBar mRatingBarView;
    protected TextView mRatingCountView;
    protected View mHeaderView;
    /**
     * When null, the header is not clickable. mUser is only non-null after setUser.
     */
    private Long mUserId;
    private User mUser;

    public UserAboutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAboutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_user_about, this);

        mTitleView = findViewById(R.id.user_title);
        mNameView = findViewById(R.id.user_name);
        mAvatarView = findViewById(R.id.user_avatar);
        mAgeView = findViewById(R.id.user_age);
        mLicenseFirstIssueDateView = findViewById(R.id.user_license_firstIssueDate);
        mProba = findViewById(R.id.user_proba);
        mMemberSince = findViewById(R.id.user_memberSince);
        mAboutView = findViewById(R.id.user_about);
        mAboutTextView = findViewById(R.id.user_about_text);
        mUserProfessionalView = findViewById(R.id.user_professional);
        mPhoneView = findViewById(R.id.user_phone);
        mPhoneNumberView = findViewById(R.id.user_phone_number);
        mPhoneFooterView = findViewById(R.id.user_phone_footer);
        mUserRating = findViewById(R.id.user_rating);
        mRatingBarView = findViewById(R.id.rating_bar);
        mRatingCountView = findViewById(R.id.rating_count);
        mHeaderView = findViewById(R.id.user_header);

        // A missing attribute gives a null title, which setTitle hides through setText.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserAboutView, 0, 0);
        CharSequence title = a.getText(R.styleable.UserAboutView_userAboutTitle);
        setTitle(title);
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        setText(mTitleView, title);
    }

    public void setName(CharSequence name) {
        setText(mNameView, name);
    }

    public void setAge(CharSequence age) {
        setText(mAgeView, age);
    }

    public void setMemberSince(CharSequence date) {
        setText(mMemberSince, date);
    }

    public void setLicenseFirstIssueDate(CharSequence date) {
        setText(mLicenseFirstIssueDateView, date);
    }

    public void setAbout(CharSequence about) {
        setText(mAboutTextView, mAboutView, about);
    }

    /**
     * setText already toggles mPhoneView. The branch below also adds or removes the listener that
     * opens a tel: URI with ACTION_VIEW.
     */
    public void setPhone(final CharSequence phone) {
        setText(mPhoneNumberView, mPhoneView, phone);

        if (TextUtils.isEmpty(phone)) {
            mPhoneView.setVisibility(View.GONE);
            mPhoneNumberView.setOnClickListener(null);
        } else {
            mPhoneView.setVisibility(View.VISIBLE);
            mPhoneNumberView.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));

                try {
                    // If no app handles the tel: intent, the exception is caught and only printed,
                    // so the tap does nothing.
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public void setPhoneFooterVisible(boolean visible) {
        mPhoneFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the rating row even when the count is 0. setUser avoids that by only calling this when
     * ratingsCount is above 0. The header click is then rebuilt from the current mUserId.
     */
    public void setRating(int ratingCount, float ratingAverage) {
        mUserRating.setVisibility(View.VISIBLE);
        mRatingCountView.setText(String.valueOf(ratingCount));
        mRatingBarView.setRating(ratingAverage);
        invalidateHeaderClick();
    }

    /**
     * A zero resource id means no drawable in setCompoundDrawablesWithIntrinsicBounds. The left
     * icon therefore appears only when both a title and a bannerIcon are given.
     */
    public void setProba(String title, String description, BannerIcon bannerIcon) {
        int iconId = 0;

        if (!TextUtils.isEmpty(title)) {
            mProba.setVisibility(View.VISIBLE);
            mProba.setText(Html.fromHtml(title));

            if (bannerIcon != null) {
                iconId = bannerIcon.getIconResId();
            }
        } else {
            mProba.setVisibility(View.GONE);
        }

        int rightIconId = 0;
        // A non-empty description adds the info icon on the right and makes the view open a
        // dialog. The dialog shows the title and description parsed as HTML, from the strings
        // captured here.
        if (!TextUtils.isEmpty(description)) {
            rightIconId = R.drawable.ic_cobalt_info_circle;

            mProba.setOnClickListener(view -> new MaterialAlertDialogBuilder(view.getContext())
                .setTitle(Html.fromHtml(title))
                .setMessage(Html.fromHtml(description))
                .setPositiveButton(R.string.shared_ok, null)
                .show());
        } else {
            // The listener is removed so an earlier description's dialog does not stay attached.
            mProba.setOnClickListener(null);
        }

        mProba.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, rightIconId, 0);
    }

    /**
     * A null link clears the image. Otherwise the URI is loaded through PhotoUtils and cropped to
     * a circle.
     */
    public void setAvatar(@Nullable String link) {
        if (link == null) {
            mAvatarView.setImageDrawable(null);
        } else {
            Uri uri = Uri.parse(link);
            PhotoUtils.loadPicture(mAvatarView, null, uri,
                    0, new CircleTransform());
        }
    }

    public void setUserId(Long userId) {
        mUserId = userId;
        // Clearing mUser here stops a User bound earlier from being opened for a different id.
        mUser = null;
        invalidateHeaderClick();
    }

    /**
     * The user must not be null. mUser is set after setUserId, which clears it, so that the header
     * click can pass the full User.
     */
    public void setUser(User user) {
        setUserId(user.getId());
        mUser = user;
        setName(user.getPublicName());

        UserStats userStats = user.getUserStats();
        // The row is hidden first so a user with no stats, or zero ratings, does not keep the
        // previous user's rating.
        mUserRating.setVisibility(View.GONE);
        if (userStats != null) {
            if (userStats.ratingsCount > 0) {
                setRating(userStats.ratingsCount, userStats.ratingsAverage);
            }
        }

        UserProba userProba = user.getUserProba();
        if (userProba != null) {
            setProba(userProba.title, userProba.details, userProba.icon);
        } else {
            // Passing nulls hides the banner and removes its icons and listener.
            setProba(null, null, null);
        }

        Avatar avatar = user.getAvatar();

        // If the avatar is null, setAvatar is not called and the previous image stays shown.
        if (avatar != null) {
            setAvatar(avatar.thumbUrl);
        }

        // bindProfessional reads mUser, which is assigned above.
        bindProfessional();
    }

    /**
     * The listener reads mUser at click time, so a later setUser changes what is opened without
     * rebinding. setOnClickListener(null) does not reset the clickable flag, so it is cleared
     * explicitly.
     */
    private void invalidateHeaderClick() {
        if (mUserId == null) {
            mHeaderView.setOnClickListener(null);
            mHeaderView.setClickable(false);
        } else {
            mHeaderView.setOnClickListener(v -> {
                final Intent intent;
                if (mUser != null) {
                    intent = UserShowActivity.create(getContext(), mUser);
                } else {
                    intent = UserShowActivity.create(getContext(), mUserId.longValue());
                }

                getContext().startActivity(intent);
            });
        }
    }

    private void bindProfessional(){
        // Boolean.TRUE.equals treats a null isPro as false. This method shows or hides the label.
        if(Boolean.TRUE.equals(mUser.isPro())) {
            mUserProfessionalView.setVisibility(View.VISIBLE);
        } else {
            mUserProfessionalView.setVisibility(View.GONE);
        }
    }

    /**
     * With a plain TextView, the text view itself is the view whose visibility changes.
     */
    private static void setText(TextView textView, CharSequence value) {
        setText(textView, textView, value);
    }

    /**
     * GONE rather than INVISIBLE, so an empty row takes no layout space.
     */
    private static void setText(TextView textView, View wrapperView, CharSequence value) {
        textView.setText(value);
        wrapperView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the value changes; the title set in the layout is kept.
     */
    private static void setText(TitleValueTextView titleValueTextView, CharSequence value) {
        titleValueTextView.setValue(value);
        titleValueTextView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

}
