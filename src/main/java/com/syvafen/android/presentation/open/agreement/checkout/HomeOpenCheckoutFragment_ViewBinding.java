/*
 * Binds the checkout fragment's view fields and click handlers to views found under a source view,
 * and releases them on unbind. The constructor looks up each required view by id and assigns it to
 * the fragment's field. It attaches a DebouncingOnClickListener to the four clickable rows that
 * forwards to the matching click method, and keeps those views so their listeners can be detached
 * later. unbind works once, nulling every field and listener, and a second call throws.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.presentation.common.PhotosUploadView;
import com.syvafen.android.view.CheckedTextView;
import com.syvafen.android.view.SmallCarHeaderView;

public class HomeOpenCheckoutFragment_ViewBinding implements Unbinder
{

    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private HomeOpenCheckoutFragment target;

    /**
     * These four fields keep the views that received click listeners, because the fragment's own
     * fields are already null when the listeners are removed.
     */
    private View view2131362022;

    private View view2131362057;

    private View view2131362060;

    private View view2131362021;

    public HomeOpenCheckoutFragment_ViewBinding(final HomeOpenCheckoutFragment target, View source)
    {
        this.target = target;

        // A view that serves as both a field and a click target is looked up once with
        // findRequiredView, then cast, so the same instance gets the listener.
        View view;
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        target.mCarHeaderView = Utils.findRequiredViewAsType(source, R.id.car_header_view, "field 'mCarHeaderView'", SmallCarHeaderView.class);
        view = Utils.findRequiredView(source, R.id.gas_level, "field 'mGasLevelView' and method 'onGasLevelClick'");
        target.mGasLevelView = Utils.castView(view, R.id.gas_level, "field 'mGasLevelView'", CheckedTextView.class);
        view2131362022 = view;
        // DebouncingOnClickListener forwards to the fragment's handler, filtering rapid repeated
        // clicks.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onGasLevelClick();
            }
        });
        target.mMileageView = Utils.findRequiredViewAsType(source, R.id.mileage, "field 'mMileageView'", CheckedTextView.class);
        view = Utils.findRequiredView(source, R.id.damages, "field 'mDamagesView' and method 'onDamagesClick'");
        target.mDamagesView = Utils.castView(view, R.id.damages, "field 'mDamagesView'", CheckedTextView.class);
        view2131362057 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onDamagesClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.exterior_inspection, "field 'mExteriorInspectionView' and method " + "'onExteriorInspectionClick'");
        target.mExteriorInspectionView = Utils.castView(view, R.id.exterior_inspection, "field 'mExteriorInspectionView'", CheckedTextView.class);
        view2131362060 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onExteriorInspectionClick();
            }
        });
        target.mExteriorInspectionPhotosUpload = Utils.findRequiredViewAsType(source, R.id.exterior_inspection_photos_upload, "field " + "'mExteriorInspectionPhotosUpload'",
                PhotosUploadView.class);
        // The confirm field is a plain View, so it is assigned without a cast.
        view = Utils.findRequiredView(source, R.id.confirm, "field 'mConfirmView' and method 'onConfirmClick'");
        target.mConfirmView = view;
        view2131362021 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onConfirmClick();
            }
        });
        target.mContentTitleView = Utils.findRequiredViewAsType(source, R.id.content_title, "field 'mContentTitleView'", TextView.class);
        target.mContentView = Utils.findRequiredView(source, R.id.content, "field 'mContentView'");
    }

    @Override
    public void unbind()
    {
        HomeOpenCheckoutFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields drops the fragment's references to the view hierarchy after its
        // views are gone.
        target.mScrollView = null;
        target.mCarHeaderView = null;
        target.mGasLevelView = null;
        target.mMileageView = null;
        target.mDamagesView = null;
        target.mExteriorInspectionView = null;
        target.mExteriorInspectionPhotosUpload = null;
        target.mConfirmView = null;
        target.mContentTitleView = null;
        target.mContentView = null;

        // Listeners are removed through the saved references, since the target's fields were
        // nulled just above.
        view2131362022.setOnClickListener(null);
        view2131362022 = null;
        view2131362057.setOnClickListener(null);
        view2131362057 = null;
        view2131362060.setOnClickListener(null);
        view2131362060 = null;
        view2131362021.setOnClickListener(null);
        view2131362021 = null;
    }
}
