/*
 * Loads the user's referral data and shows a title, a description, an optional credit balance card
 * and a list of more-info items, with a share button. onViewCreated either binds a Referral
 * already held, shows the spinner while a load is still running, or starts a load. The load goes
 * through a CompositeSubscription that onDestroy unsubscribes. Its results arrive on the main
 * thread and either store the Referral or show an error view whose retry loads again. Sharing
 * opens a chooser that reports the selected target to ShareBroadcastReceiver. On return, a success
 * dialog appears only when ShareReferralManager reports a share, and that state is then reset.
 */
package com.syvafen.android.fragment.referral;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.common.Item;
import com.syvafen.android.data.model.common.ItemsSection;
import com.syvafen.android.data.model.referral.Referral;
import com.syvafen.android.data.model.referral.ReferralSection;
import com.syvafen.android.data.repository.ReferralRepository;
import com.syvafen.android.fragment.dialog.MaterialDialogFragment;
import com.syvafen.android.manager.ShareReferralManager;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.presentation.common.ErrorView;
import com.syvafen.android.receiver.ShareBroadcastReceiver;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.view.ItemSectionTextView;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ReferralFragment extends BaseFragment {

    private static final String KEY_REFERRAL = "ReferralFragment.REFERRAL";
    /**
     * Request code that links the chooser started in onShareClick to the check in
     * onActivityResult.
     */
    private static final int REQ_SHARE = 10;
    /**
     * Holds the referral request and is unsubscribed only in onDestroy; with a retained instance
     * this happens on real destruction, not on rotation.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    protected View mContent;

    protected TextView mTitle;

    protected TextView mSubTitle;

    protected TextView mDescription;

    protected LinearLayout mMoreInfoLayout;

    protected CardView mCreditCard;

    protected TextView mCreditAmount;

    protected Button mButton;

    protected ProgressBar mProgressBar;

    protected ErrorView mErrorView;

    private Referral mReferral;
    private ReferralRepository mReferralRepository;
    /**
     * True from loadReferral until either callback runs. A view rebuilt during the request sees it
     * and shows the spinner instead of starting a second request.
     */
    private boolean mLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps mReferral, mLoading and the pending subscription across
        // configuration changes. The saved-state read below covers a new instance created from
        // saved state.
        setRetainInstance(true);

        mReferralRepository = new ReferralRepository(getActivity());

        if (savedInstanceState != null) {
            // May yield null if no load had finished before saving; onViewCreated then starts a
            // load.
            mReferral = savedInstanceState.getParcelable(KEY_REFERRAL);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.sendView("/referral");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referral, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContent = view.findViewById(R.id.referral_content);

        mTitle = (TextView) view.findViewById(R.id.referral_title);
        mCreditCard = (CardView) view.findViewById(R.id.referral_credit_layout);
        mCreditAmount = (TextView) view.findViewById(R.id.referral_credit_amount);
        mSubTitle = (TextView) view.findViewById(R.id.referral_subtitle);
        mDescription = (TextView) view.findViewById(R.id.referral_description);
        mMoreInfoLayout = (LinearLayout) view.findViewById(R.id.referral_more_info_section);
        mButton = (Button) view.findViewById(R.id.referral_button);

        mProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        mErrorView = (ErrorView) view.findViewById(R.id.error_view);

        mButton.setOnClickListener(v -> onShareClick());

        mCreditCard.setOnClickListener(v -> showCreditDialog());

        // A referral already held is bound directly; a request is made only when none is present
        // and none is already in flight.
        if (mReferral != null) {
            bindReferral(mReferral);
        } else if (mLoading) {
            // Nothing else is needed here: the running callbacks read the view fields when they
            // fire, so they hide this new spinner and bind the new views.
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            loadReferral();
        }
    }

    private void loadReferral() {
        // Clears the error view and shows the content again, so a retry from bindError, which hid
        // the content, starts from the loading layout.
        mErrorView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoading = true;
        mContent.setVisibility(View.VISIBLE);
        mCompositeSubscription.add(mReferralRepository.getReferral()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Referral>() {
                    @Override
                    public void onSuccess(Referral referral) {
                        // After onDestroy unsubscribes the composite this is true, and a late
                        // result touches neither fields nor views.
                        if (isUnsubscribed()) {
                            return;
                        }
                        // mLoading is cleared in both callbacks, so a later view rebuild does not
                        // show a spinner with no request behind it.
                        mLoading = false;
                        mReferral = referral;
                        hideLoading();
                        bindReferral(mReferral);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (isUnsubscribed()) {
                            return;
                        }
                        mLoading = false;
                        hideLoading();
                        // mReferral stays null on error, so the share button does nothing until a
                        // retry succeeds.
                        bindError(error);
                    }
                }));
    }

    private void bindReferral(Referral referral) {
        ReferralSection section = referral.referralSection;
        mTitle.setText(section.title);
        mDescription.setText(section.description);

        bindCreditBalance(section.displayCreditBalance);

        bindMoreInfoSection(referral.itemsSection);
    }

    private void bindCreditBalance(String creditBalance) {
        // A null balance hides the credit card, so its dialog cannot be opened.
        if (creditBalance != null) {
            mCreditAmount.setText(buildCreditBalanceSpannable(creditBalance));
            mCreditCard.setVisibility(View.VISIBLE);
        } else {
            mCreditCard.setVisibility(View.GONE);
        }
    }

    private SpannableStringBuilder buildCreditBalanceSpannable(String creditBalance) {
        // The string resource is formatted with the balance; only the part after the first colon
        // is styled.
        String amount = getString(R.string.referral_credit, creditBalance);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(amount);
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
                getContext(), R.style.TextAppearance_Cobalt_Body_Medium);
        // For formatted text such as "Credit: 10", the colon is at 6, so the spans cover 7 to 10
        // (" 10"). If there is no colon, indexOf gives -1, start becomes 0 and the whole text is
        // styled.
        int start = amount.indexOf(":") + 1;
        int end = amount.length();
        spannableString.setSpan(
                textAppearanceSpan,
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // A second span over the same range colours that part with text_subdued.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(),
                R.color.text_subdued)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void bindMoreInfoSection(ItemsSection itemsSection) {
        // With no section or no items, the layout keeps its current visibility.
        if (itemsSection == null || itemsSection.getItems() == null) {
            return;
        }

        for (Item item : itemsSection.getItems()) {
            ItemSectionTextView itemView = (ItemSectionTextView) getLayoutInflater().inflate(R.layout.item_section,
                    mMoreInfoLayout, false);
            itemView.setItemSection(item);
            mMoreInfoLayout.addView(itemView);
        }

        // Shown whenever an item list exists, even an empty one.
        mMoreInfoLayout.setVisibility(View.VISIBLE);
    }

    private void bindError(Throwable throwable) {
        mContent.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        // The retry callback calls loadReferral, which hides this error view and shows the content
        // again.
        mErrorView.bindError(throwable, v -> loadReferral());
    }

    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    protected void onShareClick() {
        // The attempt view is sent before the checks, so it is counted even when there is nothing
        // to share.
        AnalyticsUtils.sendView("/referral/share/attempt");
        if (mReferral == null) {
            return;
        }
        ReferralSection section = mReferral.referralSection;
        // Returns silently when there is no message; a null invitationTitle still goes out as the
        // subject extra.
        if (section == null || section.invitationMessage == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, section.invitationMessage);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, section.invitationTitle);

        // pending intent so that ShareBroadcastReceiver is notified of the chosen share target
        Intent broadcastedIntent = new Intent(getContext(), ShareBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0,
                broadcastedIntent, PendingIntent.FLAG_CANCEL_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);

        Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.referral_action),
                pendingIntent.getIntentSender());
        // Started for result so that onActivityResult runs with REQ_SHARE when the user returns.
        startActivityForResult(chooserIntent, REQ_SHARE);
    }

    protected void showCreditDialog() {
        final String CREDIT_DIALOG_TAG = "creditDialog";
        DialogFragment dialogFragment = MaterialDialogFragment.create(
                R.string.referral_credit_alert_title,
                getString(R.string.referral_credit_alert_message),
                getString(R.string.shared_ok),
                null,
                null
        );
        // getActivity() is used directly, so this needs the fragment to be attached when the card
        // is tapped.
        dialogFragment.show(getActivity().getSupportFragmentManager(), CREDIT_DIALOG_TAG);
    }

    private void showSuccessDialog() {
        final String SUCCESS_DIALOG_TAG = "successDialog";
        DialogFragment dialogFragment = MaterialDialogFragment.create(
                R.string.referral_success_alert_title,
                getString(R.string.referral_success_alert_message),
                getString(R.string.shared_ok),
                null,
                null
        );
        dialogFragment.show(getActivity().getSupportFragmentManager(), SUCCESS_DIALOG_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; only the request code and the manager's share state decide
        // whether the dialog is shown.
        if (requestCode == REQ_SHARE && ShareReferralManager.getInstance().isShareReferral()) {
            showSuccessDialog();
            // Reset after showing, so a later return does not show the success dialog again.
            ShareReferralManager.getInstance().reset();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores mReferral even when it is still null; onCreate then reads null and a fresh load
        // follows.
        outState.putParcelable(KEY_REFERRAL, mReferral);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing before super makes pending callbacks see isUnsubscribed and return without
        // touching views.
        mCompositeSubscription.unsubscribe();

        super.onDestroy();
    }
}
