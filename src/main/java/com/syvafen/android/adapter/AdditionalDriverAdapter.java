/*
 * Shows the list of additional drivers in an ArrayAdapter, one recycled row per driver, numbered
 * from its list position. Rows load the front licence photo with Picasso, fitted and
 * centre-cropped, or fall back to the car placeholder. Every row's delete button shares the one
 * listener the owner passed in, and that listener must work out the row itself.
 */
package com.syvafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.zalnorex.voiturelib.R;

import java.util.List;

/**
 * The additional drivers declared at check-in, one row each: the photo of the front of their
 * licence, "Driver n", and a delete button whose clicks go to the given listener (the list finds
 * the row from the button).
 */
public class AdditionalDriverAdapter extends ArrayAdapter<AdditionalDriverCheckinRequirement> {

    private final View.OnClickListener mOnDeleteListener;

    public AdditionalDriverAdapter(Context context, List<AdditionalDriverCheckinRequirement> drivers,
                                   View.OnClickListener onDeleteListener) {
        super(context, R.layout.item_additional_driver, drivers);
        mOnDeleteListener = onDeleteListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_additional_driver, parent, false);
        AdditionalDriverCheckinRequirement driver = getItem(position);

        TextView title = view.findViewById(android.R.id.title);
        // The label is 1-based, so position 0 reads as driver 1, and the numbers shift when a
        // driver above is removed.
        title.setText(getContext().getString(R.string.checkin_additional_driver_title, position + 1));

        ImageView photo = view.findViewById(android.R.id.icon);
        // A recycled row may still show the previous driver's image, so the placeholder is set
        // explicitly when there is no photo.
        if (driver != null && driver.frontPictureFile != null) {
            Picasso.get().load(driver.frontPictureFile).placeholder(R.drawable.placeholder_car).fit().centerCrop().into(photo);
        } else {
            photo.setImageResource(R.drawable.placeholder_car);
        }

        // The same listener instance is attached again on every bind, whether the row is new or
        // recycled.
        view.findViewById(R.id.additional_driver_delete).setOnClickListener(mOnDeleteListener);
        return view;
    }
}
