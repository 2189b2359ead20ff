/*
 * ButterKnife binding that assigns the reviews RecyclerView from the inflated layout to
 * ReviewsFragment and fails if the list is absent. unbind sets the field back to null, and a
 * repeated unbind throws.
 */
package com.syvafen.android.fragment.review;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class ReviewsFragment_ViewBinding implements Unbinder {
    private ReviewsFragment target;

    public ReviewsFragment_ViewBinding(ReviewsFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.reviews_list, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ReviewsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
