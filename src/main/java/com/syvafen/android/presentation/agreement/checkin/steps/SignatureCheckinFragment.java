/*
 * Collects the driver's signature during check-in and passes it on with the agreement.
 * onCreateView wires a signature pad, a placeholder that fades on the first touch and comes back
 * when the pad is cleared, and a confirm button. bind stores the agreement and builds the
 * instruction text, so it needs the views from onCreateView, and it must run before any confirm
 * because saving reads the stored agreement. After a confirm dialog, the pad's SVG is written to a
 * file on an IO thread and set on the agreement's signature requirements. The agreement then goes
 * to saveAgreement, and back on the main thread the flow moves on; any failure shows its message
 * in an error dialog.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.AgreementUser;
import com.syvafen.android.data.model.agreement.checkin.requirements.SignatureCheckinRequirements;
import com.syvafen.android.presentation.agreement.AgreementFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.utils.SignatureSvgFileWriter;
import com.syvafen.android.utils.URLUtils;
import com.raltatia.timber.Timber;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SignatureCheckinFragment extends AgreementFragment {

    protected SignaturePad mSignaturePad;
    protected TextView mInstructionTextView;
    /**
     * Hint view laid over the empty pad; the touch listener fades it out and onClear fades it back
     * in.
     */
    protected View mSignaturePlaceHolder;

    /**
     * Kept as a field so onClear can re-arm its one-shot fade after the pad is wiped.
     */
    private SignatureTouchListener mSignatureTouchListener;
    /**
     * Set only by bind; saveSignature reads its rentalId and assembleSignature writes into it, so
     * a confirm before bind has no agreement to use.
     */
    private Agreement mAgreement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the clear item from onCreateOptionsMenu to appear at all.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkin_signature, container, false);

        mSignaturePad = view.findViewById(R.id.check_signature);
        mSignaturePlaceHolder = view.findViewById(R.id.check_signature_placeholder);
        mInstructionTextView = view.findViewById(R.id.check_signature_instructions);

        mSignatureTouchListener = new SignatureTouchListener();
        mSignatureTouchListener.setSignaturePlaceHolder(mSignaturePlaceHolder);
        mSignaturePad.setOnTouchListener(mSignatureTouchListener);

        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {

            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // Just to update the menu ...
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onClear() {
                // Restores the hint and re-arms the listener, so the next first touch fades the
                // hint again.
                mSignaturePlaceHolder.animate().alpha(1F);
                mSignatureTouchListener.setHandle(true);
            }
        });

        view.findViewById(R.id.check_signature_confirm).setOnClickListener(v -> {
            onConfirmClick();
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_checkin_signature, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The clear item shows only while the pad holds strokes.
        menu.findItem(R.id.check_signature_clear).setVisible(mSignaturePad.isEmpty() == false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Whichever item was selected, the pad is wiped, the menu is rebuilt so the clear item
        // hides again, and the erase view is logged.
        mSignaturePad.clear();
        getActivity().invalidateOptionsMenu();

        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/driver_signature/erase", getAgreement().rentalId);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logged each time the fragment starts, not only on first creation.
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/driver_signature", getAgreement().rentalId);
    }

    @Override
    public void bind(final Agreement agreement) {
        // Keeps the agreement for the save chain and rebuilds the instruction text with the
        // driver's name.
        mAgreement = agreement;
        bindInstruction(agreement);
    }

    public void onConfirmClick() {
        // An empty pad gets a notice with no action; otherwise the confirm dialog's positive
        // button is the only path into onConfirmSignature.
        if (mSignaturePad.isEmpty()) {
            new MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(R.string.checkin_review_signature_please_sign_agreement_message)
                    .setPositiveButton(R.string.shared_ok, null)
                    .show();
        } else {
            new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(R.string.checkin_review_signature_are_you_sure_title)
                    .setPositiveButton(R.string.checkin_review_signature_are_you_sure_confirm,
                            (dialog, which) -> onConfirmSignature()
                    )
                    .setNegativeButton(R.string.checkin_review_signature_are_you_sure_cancel, null)
                    .show();
        }
    }

    private void onConfirmSignature() {
        Timber.d("onConfirmSignature");

        // saveSignature emits the written file, assembleSignature puts it on the agreement, and
        // saveAgreement receives that agreement. toCompletable drops the value, so the subscriber
        // reacts only to completion or to an error thrown by any of these steps.
        saveSignature()
                .map(this::assembleSignature)
                .map(this::saveAgreement)
                .toCompletable()
                .subscribe(() -> {
                    // On success the agreement state moves first and then the flow advances to the
                    // next step.
                    dispatchMoveAgreementState(false);
                    dispatchMoveNext();
                }, e -> {
                    Timber.e(e, "onConfirmSignature");
                    // The exception's own message becomes the dialog text.
                    new MaterialAlertDialogBuilder(requireActivity())
                            .setTitle(R.string.shared_error)
                            .setMessage(e.getMessage())
                            .setPositiveButton(R.string.shared_ok, null)
                            .show();
                });
    }

    private Agreement assembleSignature(File signaturePictureFile) {
        Timber.d("assembleSignature %s", signaturePictureFile);

        // Mutates the held agreement in place and returns the same instance, so the next map gets
        // the agreement rather than the file.
        mAgreement.agreementCheckin.checkinRequirements.signatureCheckinRequirements.signaturePictureFile = signaturePictureFile;
        return mAgreement;
    }

    private Observable<File> saveSignature() {
        Timber.d("saveSignature");

        // The target path is derived from the rental id on the calling thread; only the SVG write
        // happens later on the IO scheduler.
        final File signatureFile = SignatureCheckinRequirements.createSignaturePictureFile(getActivity(), mAgreement.rentalId);

        // subscribeOn and the first observeOn keep the SVG export and file write off the main
        // thread. The last observeOn delivers the result where the dialogs and dispatch calls need
        // to run.
        return Observable.just(mSignaturePad)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(signatureToSvg(signatureFile))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a function instead of writing at once, so the write happens only when the chain is
     * subscribed and runs on the IO scheduler.
     */
    private Func1<SignaturePad, File> signatureToSvg(final File file) {
        Timber.d("signatureToSvg %s", file);

        return signaturePad -> {
            SignatureSvgFileWriter writer = new SignatureSvgFileWriter();
            // An unchecked exception thrown here reaches the error dialog through the chain's
            // error path.
            writer.write(signaturePad.getSignatureSvg(), file);
            return file;
        };
    }

    private void bindInstruction(final Agreement agreement) {
        AgreementUser user = agreement.driver;

        SpannableString goBackString = new SpannableString(getString(R.string.checkin_review_signature_instructions_2));
        // The span covers the whole string, so every character of this part is a tap target that
        // steps back.
        goBackString.setSpan(new GoBackSpan(), 0, goBackString.length(), Spanned.SPAN_COMPOSING);

        String rentalAgreementUrl = URLUtils.getGetaroundUrl(getActivity(), R.string.path_rental_agreement);

        SpannableString rentalAgreementString = new SpannableString(getString(R.string.checkin_review_signature_instructions_4));
        // The link spans the whole localized phrase and opens the rental-agreement address built
        // just above.
        rentalAgreementString.setSpan(new URLSpan(rentalAgreementUrl), 0, rentalAgreementString.length(), Spanned.SPAN_COMPOSING);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The pieces are joined with single spaces: the first part filled with the driver's full
        // name, the go-back link, the third part, then the agreement link. The fifth part follows
        // the link with no space added before it.
        spannableStringBuilder
                .append(getString(R.string.checkin_review_signature_instructions_1, user.fullName))
                .append(" ")
                .append(goBackString)
                .append(" ")
                .append(getString(R.string.checkin_review_signature_instructions_3))
                .append(" ")
                .append(rentalAgreementString)
                .append(getString(R.string.checkin_review_signature_instructions_5));

        mInstructionTextView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the spans would still be drawn, but taps would not reach
        // GoBackSpan or the URLSpan.
        mInstructionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * One-shot touch hook that hides the hint when drawing begins, without taking part in the
     * drawing itself.
     */
    private static class SignatureTouchListener implements View.OnTouchListener {

        private boolean mHandle = true;
        private View mSignaturePlaceHolder;

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Only the first touch after creation or after a clear starts the 100 ms fade; later
            // touches do nothing here.
            if (mHandle) {
                mSignaturePlaceHolder.animate().setDuration(100).alpha(0F);
                mHandle = false;
            }

            // Returning false leaves the event unconsumed, so the pad still receives it and draws
            // the stroke.
            return false;
        }

        public void setHandle(final boolean handle) {
            mHandle = handle;
        }

        public void setSignaturePlaceHolder(final View signaturePlaceHolder) {
            mSignaturePlaceHolder = signaturePlaceHolder;
        }

    }

    /**
     * Non-static so it can call the fragment's dispatchMovePrevious when the go-back text is
     * tapped.
     */
    private class GoBackSpan extends ClickableSpan {

        @Override
        public void onClick(final View widget) {
            dispatchMovePrevious();
        }

    }

}
