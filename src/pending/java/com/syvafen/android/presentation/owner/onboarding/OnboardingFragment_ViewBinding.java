/*
 * Binds infoView to the onboarding_info TextView when the layout has one. findOptionalViewAsType
 * leaves the field null otherwise, so the fragment has to cope with a null. unbind clears the
 * field and rejects a second call.
 */
package com.syvafen.android.presentation.owner.onboarding;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class OnboardingFragment_ViewBinding implements Unbinder {
    private OnboardingFragment target;

    public OnboardingFragment_ViewBinding(OnboardingFragment target, View source) {
        this.target = target;

        target.infoView = Utils.findOptionalViewAsType(source, R.id.onboarding_info, "field 'infoView'", TextView.class);
    }

    @Override
    public void unbind() {
        OnboardingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.infoView = null;
    }
}
