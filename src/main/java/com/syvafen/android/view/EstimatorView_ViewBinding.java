/*
 * Connects an EstimatorView to the views of its inflated layout. ButterKnife.bind in initView
 * creates it with the view as both target and source. The constructor looks up each bound id,
 * casts the view to the field's type and assigns it, and it wires a click on the price layout to
 * onClickEstimatorPrice. unbind undoes both.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class EstimatorView_ViewBinding implements Unbinder {
    private EstimatorView target;

    /**
     * Kept so unbind can remove the click listener from the same view.
     */
    private View view2131362185;

    public EstimatorView_ViewBinding(
        final EstimatorView target,
        View source) {
        this.target = target;

        View view;
        // A missing id or a wrong view type makes findRequiredViewAsType throw, so the layout must
        // contain every bound view.
        target.brandView = Utils.findRequiredViewAsType(source, R.id.estimator_brand, "field 'brandView'", EstimatorSpinner.class);
        target.modelView = Utils.findRequiredViewAsType(source, R.id.estimator_model, "field 'modelView'", EstimatorSpinner.class);
        target.yearView = Utils.findRequiredViewAsType(source, R.id.estimator_year, "field 'yearView'", EstimatorSpinner.class);
        target.infoView = Utils.findRequiredViewAsType(source, R.id.estimator_info, "field 'infoView'", TextView.class);
        target.estimationView = Utils.findRequiredViewAsType(source, R.id.estimator_estimation, "field 'estimationView'", TextView.class);
        target.estimationTitle = Utils.findRequiredViewAsType(source, R.id.estimator_estimation_title, "field 'estimationTitle'", TextView.class);
        // This view backs both a field and a click method, so it is looked up once and then cast
        // separately.
        view = Utils.findRequiredView(source, R.id.estimator_price_layout, "field 'estimatorPriceLayout' and method 'onClickEstimatorPrice'");
        target.estimatorPriceLayout = Utils.castView(view, R.id.estimator_price_layout, "field 'estimatorPriceLayout'", LinearLayout.class);
        view2131362185 = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not call
        // onClickEstimatorPrice twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEstimatorPrice();
            }
        });
        target.errorView = Utils.findRequiredViewAsType(source, R.id.estimator_error_view, "field 'errorView'", ErrorView.class);
    }

    @Override
    public void unbind() {
        EstimatorView target = this.target;
        // The first unbind clears the target reference, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.brandView = null;
        target.modelView = null;
        target.yearView = null;
        target.infoView = null;
        target.estimationView = null;
        target.estimationTitle = null;
        target.estimatorPriceLayout = null;
        target.errorView = null;

        view2131362185.setOnClickListener(null);
        view2131362185 = null;
    }
}
