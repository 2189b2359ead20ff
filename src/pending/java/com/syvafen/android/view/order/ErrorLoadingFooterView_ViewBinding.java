/*
 * Assigns an ErrorLoadingFooterView's error view and progress view from required children of the
 * given view, and clears both on unbind. The error view is type-checked as an ErrorView, while the
 * progress view is fetched as a plain View by a fixed numeric id.
 */
package com.syvafen.android.view.order;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ErrorView;

public class ErrorLoadingFooterView_ViewBinding implements Unbinder {
    private ErrorLoadingFooterView target;

    public ErrorLoadingFooterView_ViewBinding(ErrorLoadingFooterView target, View view) {
        this.target = target;
        target.mFooterErrorView = Utils.findRequiredViewAsType(view, R.id.footerErrorView, "field 'mFooterErrorView'", ErrorView.class);
        target.mFooterProgressView = Utils.findRequiredView(view, 16908301, "field 'mFooterProgressView'");
    }

    @Override
    public void unbind() {
        // Unbinding twice throws, since the first call nulls the target reference.
        ErrorLoadingFooterView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mFooterErrorView = null;
        target.mFooterProgressView = null;
    }
}
