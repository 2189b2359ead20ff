/*
 * ButterKnife view binding for AbstractProfileFragment. The constructor looks up the scroll
 * container, error view and progress view in the inflated layout, assigns them to the fragment's
 * fields and fails at once if any is missing. unbind sets those fields back to null, so the
 * fragment no longer references the view tree.
 */
package com.syvafen.android.fragment.session;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ErrorView;

public class AbstractProfileFragment_ViewBinding implements Unbinder {
    private AbstractProfileFragment target;

    public AbstractProfileFragment_ViewBinding(AbstractProfileFragment target, View source) {
        this.target = target;

        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_container, "field 'mScrollView'", ScrollView.class);
        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error, "field 'mErrorView'", ErrorView.class);
        target.mProgress = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgress'");
    }

    @Override
    public void unbind() {
        AbstractProfileFragment target = this.target;
        // A second unbind throws, because the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScrollView = null;
        target.mErrorView = null;
        target.mProgress = null;
    }
}
