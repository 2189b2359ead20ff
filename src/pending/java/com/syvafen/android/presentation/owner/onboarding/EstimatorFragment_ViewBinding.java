/*
 * Binds the fragment's mEstimatorView field to the estimator_view id in its layout and fails if
 * that view is missing or is not an EstimatorView. unbind clears the field and throws if called a
 * second time.
 */
package com.syvafen.android.presentation.owner.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.EstimatorView;

public class EstimatorFragment_ViewBinding implements Unbinder {
    private EstimatorFragment target;

    public EstimatorFragment_ViewBinding(EstimatorFragment target, View source) {
        this.target = target;

        target.mEstimatorView = Utils.findRequiredViewAsType(source, R.id.estimator_view, "field 'mEstimatorView'", EstimatorView.class);
    }

    @Override
    public void unbind() {
        EstimatorFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEstimatorView = null;
    }
}
