/*
 * Shows the last screen of an open-agreement flow: a title, a description, a car photo, a driver
 * avatar and a footer that each subclass supplies. onCreateView inflates the shared layout.
 * onViewCreated attaches the footer and fills in the text from the subclass's string resources.
 * bindAgreement loads the two images from the agreement's rental, and assemble returns the
 * agreement unchanged because this screen edits nothing.
 */
package com.syvafen.android.presentation.open.agreement.common;

import android.os.Bundle;
import androidx.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.syvafen.android.R;
import com.syvafen.android.data.model.Avatar;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementRental;
import com.syvafen.android.transformation.CircleTransform;
import com.squareup.picasso.Picasso;

public abstract class AbstractCompletedOpenAgreementFragment extends AbstractOpenAgreementFragment {

    @BindView(R.id.open_agreement_completed_title)
    protected TextView mTitleView;
    @BindView(R.id.open_agreement_completed_description)
    protected TextView mDescriptionView;
    @BindView(R.id.open_agreement_completed_car_picture)
    protected ImageView mCarPhotoView;
    @BindView(R.id.open_agreement_completed_user_avatar)
    protected ImageView mUserAvatarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_agreement_completed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.completed_content);
        View footerView = getFooterView(vg, LayoutInflater.from(getContext()));
        // A footer that already has a parent is not added again, because ViewGroup.addView throws
        // for a child that is already attached to another parent.
        if (footerView.getParent() == null) {
            vg.addView(footerView);
        }

        super.onViewCreated(view, savedInstanceState);

        mTitleView.setText(getTitleResId());
        mDescriptionView.setText(getDescriptionResId());
    }

    @Override
    public void bindAgreement(OpenAgreement agreement) {
        // The rental, its car and its driver are dereferenced directly, so only the photo and the
        // avatar may be missing.
        OpenAgreementRental rental = agreement.rental();
        setCarPhoto(rental.car().getMainPhoto());
        setDriverPhoto(rental.driver().getAvatar());
    }

    @Override
    public OpenAgreement assemble(OpenAgreement agreement) {
        return agreement;
    }

    /**
     * A null photo set shows the car placeholder at once. Otherwise Picasso loads the thumbnail
     * cropped to a circle and shows the same placeholder while loading and on failure.
     */
    public void setCarPhoto(CarPhotos carPhotos) {
        if (carPhotos == null) {
            mCarPhotoView.setImageResource(R.drawable.ic_car_placeholder);
        } else {
            Picasso.get()
                    .load(carPhotos.getThumbUrl())
                    .noFade()
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_car_placeholder)
                    .error(R.drawable.ic_car_placeholder)
                    .into(mCarPhotoView);
        }
    }

    public void setDriverPhoto(Avatar avatar) {
        // The avatar placeholder is used both when there is no avatar and when the avatar has no
        // thumbnail URL.
        if (avatar == null || avatar.thumbUrl == null) {
            mUserAvatarView.setImageResource(R.drawable.ic_avatar_placeholder);
        } else {
            Picasso.get()
                    .load(avatar.thumbUrl)
                    .noFade()
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .error(R.drawable.ic_avatar_placeholder)
                    .into(mUserAvatarView);
        }
    }

    @StringRes
    protected abstract int getTitleResId();

    @StringRes
    protected abstract int getDescriptionResId();

    /**
     * Must return a non-null view, since onViewCreated calls getParent on it. onViewCreated adds
     * it to the completed_content container unless it already has a parent.
     */
    protected abstract View getFooterView(ViewGroup parent, LayoutInflater inflater);

}
