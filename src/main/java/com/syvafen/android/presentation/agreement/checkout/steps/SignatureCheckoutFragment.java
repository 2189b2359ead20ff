/*
 * Collects the driver's signature that closes the checkout. bind stores the agreement and builds
 * the instructions, whose trailing link steps back to the previous screen. The pad's touch
 * listener and signing callbacks fade the placeholder out and back in and refresh the options
 * menu, whose clear item shows only while the pad holds strokes. On confirmation the pad is
 * written as SVG to a file on an io thread, that file is set on the agreement's checkout signature
 * requirements, and the agreement is saved before the state and step moves are dispatched. bind
 * must run before a confirm, because the save chain reads the stored agreement.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.syvafen.android.data.model.agreement.checkout.requirements.SignatureCheckoutRequirements;
import com.syvafen.android.presentation.agreement.AgreementFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.utils.SignatureSvgFileWriter;
import com.raltatia.timber.Timber;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SignatureCheckoutFragment extends AgreementFragment {

  protected SignaturePad mSignaturePad;
  protected View mSignaturePlaceHolder;
  protected TextView mInstructionTextView;
  /**
   * Set only by bind; the save chain mutates and saves this instance rather than the one from
   * getAgreement.
   */
  private Agreement mAgreement;
  /**
   * Kept as a field so onClear can re-arm it after the pad is wiped.
   */
  private SignatureTouchListener mSignatureTouchListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called and the clear
    // action never appears.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_checkin_signature, container, false);
    mSignaturePad = (SignaturePad) view.findViewById(R.id.check_signature);
    mSignaturePlaceHolder = view.findViewById(R.id.check_signature_placeholder);
    mInstructionTextView = (TextView) view.findViewById(R.id.check_signature_instructions);

    // make invisible the signature place holder when the signature pad is touched
    mSignatureTouchListener = new SignatureTouchListener();
    mSignatureTouchListener.setSignaturePlaceHolder(mSignaturePlaceHolder);
    mSignaturePad.setOnTouchListener(mSignatureTouchListener);

    mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
      @Override
      public void onStartSigning() {
      }

      @Override
      public void onSigned() {
        // Invalidating makes onPrepareOptionsMenu run again, which shows the clear item now that
        // the pad is no longer empty.
        getActivity().invalidateOptionsMenu();
      }

      @Override
      public void onClear() {
        // Brings the placeholder back and re-arms the touch listener, so the next touch after a
        // clear fades it out again.
        mSignaturePlaceHolder.animate().alpha(1);
        mSignatureTouchListener.setHandle(true);
      }
    });

    view.findViewById(R.id.check_signature_confirm)
        .setOnClickListener(v -> onConfirmClick());
    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.activity_checkin_signature, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // isEmpty is true before the first stroke and after a clear, which hides the clear item in
    // both cases.
    menu.findItem(R.id.check_signature_clear).setVisible(!mSignaturePad.isEmpty());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any selected item clears the pad without its id being checked; the following invalidate
    // hides the clear item again because the pad is now empty.
    mSignaturePad.clear();
    getActivity().invalidateOptionsMenu();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/driver_signature/erase",
        getAgreement().rentalId);
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/driver_signature",
        getAgreement().rentalId);
  }

  @Override
  public void bind(Agreement agreement) {
    mAgreement = agreement;
    bindInstruction(agreement);
  }

  public void onConfirmClick() {
    // With an empty pad the user only gets a prompt to sign and nothing is saved.
    if (mSignaturePad.isEmpty()) {
      new MaterialAlertDialogBuilder(requireActivity())
          .setTitle(R.string.checkin_review_signature_please_sign_agreement_message)
          .setPositiveButton(R.string.shared_ok, null)
          .show();
    } else {
      // Saving starts only from the positive button; the negative button just closes the dialog.
      new MaterialAlertDialogBuilder(requireActivity())
          .setTitle(R.string.checkout_review_signature_confirmation_title)
          .setMessage(R.string.checkout_review_signature_confirmation_message)
          .setPositiveButton(R.string.checkout_review_signature_confirmation_action_positive,
              (dialog, which) -> onConfirmSignature())
          .setNegativeButton(R.string.checkout_review_signature_confirmation_action_negative, null)
          .show();
    }
  }

  private void onConfirmSignature() {
    Timber.d("onConfirmSignature");

    SignatureCheckoutFragment _this = this;
    // Steps run in order: write the SVG file, attach it to the agreement, then save the agreement.
    // toCompletable drops the saved value so success only signals completion, and an exception
    // from any step reaches the single error handler.
    saveSignature()
        .map(this::assembleSignature)
        .map(agreement -> _this.saveAgreement(agreement))
        .toCompletable()
        .subscribe(() -> {
              // The agreement state move is dispatched before the move to the next step.
              dispatchMoveAgreementState(false);
              dispatchMoveNext();
            },
            e -> {
              Timber.e(e, "onConfirmSignature");
              new MaterialAlertDialogBuilder(requireActivity())
                  .setTitle(R.string.shared_error)
                  .setMessage(e.getMessage())
                  .setPositiveButton(R.string.shared_ok, null)
                  .show();
            });
  }

  /**
   * Runs on the main thread, because saveSignature ends by observing on the main thread. It
   * assumes the checkout, its requirements and the signature requirements are all non-null; a null
   * there throws inside the map and ends up in the error dialog.
   */
  private Agreement assembleSignature(File file) {
    Timber.d("assembleSignature %s", file);

    mAgreement.agreementCheckout
        .checkoutRequirements
        .signatureCheckoutRequirements.signaturePictureFile = file;

    return mAgreement;
  }

  private Observable<File> saveSignature() {
    Timber.d("saveSignature");

    File destinationFile = SignatureCheckoutRequirements
        .createSignaturePictureFile(getActivity(), mAgreement.rentalId);
    // The rental's folder exists only once a photo of it was taken on this phone.
    destinationFile.getParentFile().mkdirs();

    // The pad is captured when the call is made. The two io schedulers put the SVG conversion and
    // the file write off the main thread, and the final observeOn returns the later maps and the
    // subscriber to the main thread, where they change the agreement and show dialogs.
    return Observable.just(mSignaturePad)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map(signatureToSvg(destinationFile))
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Returning a function binds the destination now while the write happens later on the io thread.
   * The function hands back the same file so the next map can attach it, and the log line runs
   * when the chain is built, not when it writes.
   */
  private Func1<SignaturePad, File> signatureToSvg(final File destinationFile) {
    Timber.d("signatureToSvg %s", destinationFile);

    return signaturePad -> {
      new SignatureSvgFileWriter().write(signaturePad.getSignatureSvg(), destinationFile);
      return destinationFile;
    };
  }

  /**
   * Text is the first instruction formatted with the driver's full name, a space, the go-back
   * span, then a trailing space; a null driver would throw here.
   */
  private void bindInstruction(Agreement agreement) {
    AgreementUser driver = agreement.driver;

    SpannableString goBackSpan = new SpannableString(getString(R.string.checkout_review_signature_instructions_2));
    // The whole way back to the checks is one clickable span that steps back to the previous screen.
    goBackSpan.setSpan(new GoBackSpan(), 0, goBackSpan.length(), Spanned.SPAN_COMPOSING);

    SpannableStringBuilder ssb = new SpannableStringBuilder();
    ssb.append(getString(R.string.checkin_review_signature_instructions_1, driver.fullName))
        .append(" ")
        .append(goBackSpan)
        .append(" ");

    mInstructionTextView.setText(ssb);
    // Without a link movement method, taps on the ClickableSpan would never reach its onClick.
    mInstructionTextView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Static so it holds no reference to the fragment. It fades the placeholder on the first touch
   * after creation or after a clear.
   */
  private static class SignatureTouchListener implements View.OnTouchListener {
    /**
     * Starts true so the very first touch triggers the fade.
     */
    private boolean mHandle = true;
    private View mSignaturePlaceHolder;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (mHandle) {
        mSignaturePlaceHolder.animate().setDuration(100).alpha(0f);
        mHandle = false;
      }
      // Returning false leaves the event to the pad's own handling, so the stroke is still drawn.
      return false;
    }

    public void setHandle(boolean handle) {
      mHandle = handle;
    }

    public void setSignaturePlaceHolder(View signaturePlaceHolder) {
      mSignaturePlaceHolder = signaturePlaceHolder;
    }
  }

  /**
   * Non-static because it has to call the fragment's dispatchMovePrevious.
   */
  private class GoBackSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {
      dispatchMovePrevious();
    }
  }
}
