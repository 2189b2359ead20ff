/*
 * The ButterKnife binding for EstimatorSpinner: it assigns the title, spinner and progress bar
 * fields from a view tree and clears them on unbind.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;

public class EstimatorSpinner_ViewBinding implements Unbinder {
    private EstimatorSpinner target;

    public EstimatorSpinner_ViewBinding(EstimatorSpinner target, View source) {
        this.target = target;

        // Each view is required: a missing id or a wrong type throws during binding, and the
        // message names the field.
        target.mTitle = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'mTitle'", TextView.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", Spinner.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        EstimatorSpinner target = this.target;
        // Clearing target first makes a second unbind fail fast instead of nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mSpinner = null;
        target.mProgressBar = null;
    }
}
