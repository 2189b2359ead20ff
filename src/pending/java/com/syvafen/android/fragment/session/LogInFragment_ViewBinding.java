/*
 * ButterKnife binding for LogInFragment, layered on the session binding. After the base
 * constructor fills the shared fields, it binds the email and password inputs with their layouts,
 * plus three buttons whose clicks go to onClickForgetPassword, onSubmitClick and onSignUpClick.
 * Every view here is required, so a layout missing any of them fails while the binding is built.
 */
package com.syvafen.android.fragment.session;

import com.google.android.material.textfield.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class LogInFragment_ViewBinding extends AbstractSessionFragment_ViewBinding {
    private LogInFragment target;

    /**
     * Views that hold click listeners, kept so unbind can remove them.
     */
    private View view2131362767;
    private View view2131362781;
    private View view2131362777;

    public LogInFragment_ViewBinding(final LogInFragment target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // One lookup serves both the field and the click handler; castView then checks that the
        // view really is a Button.
        view = Utils.findRequiredView(source, R.id.email_forget_password_button, "field 'mPasswordButton' and method 'onClickForgetPassword'");
        target.mPasswordButton = Utils.castView(view, R.id.email_forget_password_button, "field 'mPasswordButton'", Button.class);
        view2131362767 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickForgetPassword();
            }
        });
        target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'mEmailEditText'", EditText.class);
        target.mEmailLayout = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'mEmailLayout'", TextInputLayout.class);
        target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.password_edit_text, "field 'mPasswordEditText'", EditText.class);
        target.mPasswordLayout = Utils.findRequiredViewAsType(source, R.id.password_layout, "field 'mPasswordLayout'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.email_login_button, "field 'mSubmitButton' and method 'onSubmitClick'");
        target.mSubmitButton = Utils.castView(view, R.id.email_login_button, "field 'mSubmitButton'", Button.class);
        view2131362781 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubmitClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.email_signup_button, "field 'mSwitchSignup' and method 'onSignUpClick'");
        target.mSwitchSignup = Utils.castView(view, R.id.email_signup_button, "field 'mSwitchSignup'", Button.class);
        view2131362777 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSignUpClick();
            }
        });
        // Looked up again as a required view, so a layout without the scroll container fails here
        // even though the base binding accepts its absence.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_container, "field 'mScrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
        LogInFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears this class's fields and listeners before super.unbind. The listener views need no
        // null check, because the required lookups guarantee they were set.
        target.mPasswordButton = null;
        target.mEmailEditText = null;
        target.mEmailLayout = null;
        target.mPasswordEditText = null;
        target.mPasswordLayout = null;
        target.mSubmitButton = null;
        target.mSwitchSignup = null;
        target.mScrollView = null;

        view2131362767.setOnClickListener(null);
        view2131362767 = null;
        view2131362781.setOnClickListener(null);
        view2131362781 = null;
        view2131362777.setOnClickListener(null);
        view2131362777 = null;
        // The base then clears its own fields and optional listeners; a second unbind throws at
        // the target check above.
        super.unbind();
    }
}
