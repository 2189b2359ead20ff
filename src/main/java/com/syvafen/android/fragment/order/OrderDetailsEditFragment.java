/*
 * Shows the order's dates and the server's optional HTML explanation, and checks and sends the
 * driver's message and meeting place. setHasOptionsMenu makes the fragment receive
 * onPrepareOptionsMenu, which sets the toolbar title and the next button's text. When
 * OrderActivity asks to go on, moveNext validates the message and builds a Single that maps the
 * server's answer to the summary step. It hands that Single back without subscribing to it.
 */
package com.syvafen.android.fragment.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.text.HtmlCompat;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.order.Order;
import com.syvafen.android.data.model.order.OrderMeta;
import com.syvafen.android.data.repository.OrderRepository;

import butterknife.Unbinder;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

/**
 * First step of a request to several owners: the driver writes the message the owners get (what
 * the trip is for) and where to meet; next sends them (OrderRepository.details) and goes on to the
 * summary of the picked cars, or to the link the server answers (the profile wizard).
 */
public class OrderDetailsEditFragment extends AbstractOrderFragment {

    private static final String KEY_ORDER = "OrderDetailsEditFragment.ORDER";
    private static final String KEY_META = "OrderDetailsEditFragment.META";
    private static final String KEY_CONTEXT = "OrderDetailsEditFragment.CONTEXT";

    protected ScrollView mScrollView;
    protected EditText mDetailsEditText;
    protected TextView mDetailsDates;
    protected EditText mDetailsMeetingEditText;
    protected TextView mDetailsMeetingLabel;
    protected TextView mDetailsMetaTextView;

    private Unbinder mUnbinder;
    private Order mOrder;
    private OrderMeta mMeta;

    public static Bundle createArgs(Order order, OrderMeta meta, String orderContext) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_ORDER, order);
        args.putParcelable(KEY_META, meta);
        args.putString(KEY_CONTEXT, orderContext);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu would not be called, and the title and the next
        // button's text would not be set on this step.
        setHasOptionsMenu(true);
        Bundle args = requireArguments();
        mOrder = args.getParcelable(KEY_ORDER);
        mMeta = args.getParcelable(KEY_META);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendAnalytics("/order/details");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_details_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the view fields declared above to this view and keeps the Unbinder, so
        // onDestroyView can release them.
        mUnbinder = new OrderDetailsEditFragment_ViewBinding(this, view);

        if (mOrder != null) {
            // The string resource takes four values in this order: start date, start time, end
            // date, end time.
            mDetailsDates.setText(getString(R.string.order_details_dates,
                    mOrder.startDate, mOrder.startTime, mOrder.endDate, mOrder.endTime));
        }
        // A null meta and an empty text are treated the same way: the explanation view is hidden.
        String detailHtml = mMeta != null ? mMeta.getDetailTextHtml() : null;
        if (TextUtils.isEmpty(detailHtml)) {
            mDetailsMetaTextView.setVisibility(View.GONE);
        } else {
            // Compact mode keeps the server's HTML blocks close together instead of separating
            // them with blank lines.
            mDetailsMetaTextView.setText(HtmlCompat.fromHtml(detailHtml, HtmlCompat.FROM_HTML_MODE_COMPACT));
            mDetailsMetaTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            // Clearing the field makes a second onDestroyView without a new bind do nothing.
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.order_details_title);
            // Clears any subtitle that the previous step left in the shared action bar.
            actionBar.setSubtitle(null);
        }
        setNextButtonText(R.string.shared_next);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        // The fields are null until onViewCreated binds them, and this can be called before that.
        // Both fields are bound together, so checking one covers both. Unlike the base version,
        // only the two inputs are toggled, not the whole view.
        if (mDetailsEditText != null) {
            mDetailsEditText.setEnabled(enabled);
            mDetailsMeetingEditText.setEnabled(enabled);
        }
    }

    /**
     * The message is required: an empty one shows the field's error and sends nothing.
     */
    @Override
    protected Single<OrderStep> moveNext() {
        String description = mDetailsEditText.getText().toString().trim();
        if (description.isEmpty()) {
            mDetailsEditText.setError(getString(R.string.order_details_description_required));
            // Scrolls back toward the field so its error is visible when the user had scrolled
            // down.
            mScrollView.smoothScrollTo(0, mDetailsEditText.getTop());
            return null;
        }
        // An empty meeting place is optional and is sent as null rather than as an empty string.
        String meeting = mDetailsMeetingEditText.getText().toString().trim();

        return new OrderRepository(requireContext())
                .details(description, meeting.isEmpty() ? null : meeting, getOrderActivity().isProfileWizardCompleted())
                .map(response -> {
                    // Falls back to the order this step was opened with when the answer carries
                    // none.
                    Order order = response.order != null ? response.order : mOrder;
                    // The cast turns the inferred OrderStep<OrderSummaryFragment> into the raw
                    // OrderStep, so the chain is a Single<OrderStep>. When redirectTo is set, the
                    // step carries that link as well as the summary.
                    return (OrderStep) new OrderStep<>(OrderSummaryFragment.class,
                            OrderSummaryFragment.createArgs(order), response.redirectTo);
                })
                .onErrorReturn(onErrorReturn())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
