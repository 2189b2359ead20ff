/*
 * Looks up a DateCustomTab's title and value text views by id and stores them in its fields;
 * unbind clears both, and a second unbind throws because target is already null.
 */
package com.syvafen.android.presentation.home.date;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class DateCustomTab_ViewBinding implements Unbinder {
    private DateCustomTab target;

    public DateCustomTab_ViewBinding(DateCustomTab target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'mValue'", TextView.class);
    }

    @Override
    public void unbind() {
        DateCustomTab target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mTitle = null;
        target.mValue = null;
    }
}
