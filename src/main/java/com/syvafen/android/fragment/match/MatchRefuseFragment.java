/*
 * Shows a match-refusal web page and turns some of its navigations into native outcomes reported
 * to the calling activity. `create` packs the URL and match id into arguments, and `onCreate`
 * reads them or closes the activity when no URL was given. `shouldOverrideUrlLoading` opens a
 * native dialog first for URLs with an `alert_name` query. Otherwise it checks the path: match
 * pages hand the URL back, the rental index closes the screen, and confirm pages only change the
 * title. The result code tells the caller which outcome happened: OK, or `RESULT_FIRST_USER` plus
 * 0, 1 or 2.
 */
package com.syvafen.android.fragment.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.BaseWebViewActivity;
import com.syvafen.android.data.repository.MatchesRepository;
import com.syvafen.android.fragment.AuthenticatedWebViewFragment;
import com.syvafen.android.fragment.WebViewFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.raltatia.timber.Timber;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MatchRefuseFragment extends AuthenticatedWebViewFragment {

  protected static final String EXTRA_URL = "com.syvafen.android.fragment.match.MatchRefuseFragment.EXTRA_URL";
  protected static final String EXTRA_MATCH_ID = "com.syvafen.android.fragment.match.MatchRefuseFragment.EXTRA_MATCH_ID";

  /**
   * The caller reads this extra from the result intent when a match page was reached.
   */
  public static final String EXTRA_RETURN_URL = "com.syvafen.android.fragment.match.MatchRefuseFragment.EXTRA_RETURN_URL";

  private String mUrl;

  /**
   * Read from arguments and used only for the analytics event after a successful refusal.
   */
  private Long mMatchId;

  public static Intent create(Context context, String url, Long matchId) {
    Bundle arguments = new Bundle();
    arguments.putString(EXTRA_URL, url);
    arguments.putLong(EXTRA_MATCH_ID, matchId);
    return BaseWebViewActivity.create(context, MatchRefuseFragment.class, arguments, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setBackNavigationEnabled(false);

    Bundle bundle = getArguments();
    if (bundle != null && bundle.containsKey(EXTRA_URL)) {
      mUrl = bundle.getString(EXTRA_URL);
      // `Bundle.getLong` yields 0 when the key is absent.
      mMatchId = bundle.getLong(EXTRA_MATCH_ID);
      openUrl();
    } else {
      // With no URL there is nothing to load, so the host activity is closed at once.
      getActivity().finish();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    this.getSupportActionBar().setDisplayShowTitleEnabled(false);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // OK is the default result; every `finish(int)` call and the match-page redirect overwrite it
    // later.
    activity.setResult(Activity.RESULT_OK);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Uri uri = Uri.parse(url);
    String path = uri.getPath();

    Set<String> queryParameterNames = uri.getQueryParameterNames();

    // An `alert_name` parameter wins over path handling, and the URL itself is never loaded.
    boolean redirect = queryParameterNames.contains("alert_name");
    boolean shouldHandleRedirection = !TextUtils.isEmpty(path);

    if (redirect) {
      displayAlert(uri);
      return true;
    } else if (shouldHandleRedirection) {
      if (handleRedirect(url, path)) {
        return true;
      }
    }

    // Paths that were not handled, including the confirm pages, load through the base class.
    return super.shouldOverrideUrlLoading(view, url);
  }

  private boolean handleRedirect(String url, String path) {

    Matcher matcher = Pattern.compile("").matcher("");

    // Owner and driver match pages are not loaded here; their URL goes back to the caller with OK
    // so the caller can show them.
    if (WebViewFragment.RegexPatternType.MATCH_SHOW_OWNER.matches(path, matcher)
        || WebViewFragment.RegexPatternType.MATCH_SHOW_DRIVER.matches(path, matcher)) {
      Intent intent = new Intent();
      intent.putExtra(EXTRA_RETURN_URL, url);
      getActivity().setResult(Activity.RESULT_OK, intent);
      getActivity().finish();
      return true;
    }

    // `RESULT_FIRST_USER` is 1, so this closes with code 2, the same code the refused-and-retried
    // dialog uses.
    if (WebViewFragment.RegexPatternType.RENTAL_INDEX.matches(path, matcher)) {
      finish(Activity.RESULT_FIRST_USER + 1);
      return true;
    }

    // Only the title changes here; returning false still lets the page load.
    if (WebViewFragment.RegexPatternType.ORDER_CONFIRM_CANCELLATION.matches(path, matcher)) {
      changeTitle(R.string.dashboard_match_show_driver_confirm_cancellation_title);
    } else if (WebViewFragment.RegexPatternType.ORDER_CONFIRM_REFUSAL.matches(path, matcher)) {
      changeTitle(R.string.dashboard_match_show_driver_confirm_refusal_title);
    }

    return false;
  }

  private void changeTitle(int titleId) {
    this.getSupportActionBar().setTitle(titleId);
  }

  private void displayAlert(Uri uri) {
    String alertName = uri.getQueryParameter("alert_name");

    // Without this check, switching on a null string would throw a NullPointerException.
    if (alertName == null) {
      return;
    }

    // Unknown alert names show nothing, yet the URL has already been consumed by the caller.
    switch (alertName) {
      case "driver_refused_match_refuse_and_cancel_confirmation":
        displayDriverRefusedMatchRefuseAndCancelConfirmation(uri);
        break;
      case "driver_refused_match_refused_and_retried":
        displayDriverRefusedMatchRefusedAndRetried(uri);
        break;
    }
  }

  private void displayDriverRefusedMatchRefusedAndRetried(Uri uri) {
    // The only button closes with code 2 (`RESULT_FIRST_USER + 1`).
    new MaterialAlertDialogBuilder(requireActivity())
        .setTitle(R.string.dashboard_match_show_driver_refused_and_retried_title)
        .setMessage(R.string.dashboard_match_show_driver_refused_and_retried_message)
        .setPositiveButton(R.string.shared_ok, (dialogInterface, i) -> finish(Activity.RESULT_FIRST_USER + 1))
        .show();
  }

  private void displayDriverRefusedMatchRefuseAndCancelConfirmation(Uri uri) {
    // The id sent in the refusal request comes from this URL and may be null when the parameter is
    // absent.
    final String matchId = uri.getQueryParameter("match_id");

    final AlertDialog dialog = new MaterialAlertDialogBuilder(requireActivity())
        .setTitle(R.string.dashboard_match_show_driver_refuse_and_cancel_confirmation_title)
        .setMessage(R.string.dashboard_match_show_driver_refuse_and_cancel_confirmation_message)
        .create();

    dialog.setButton(
        AlertDialog.BUTTON_POSITIVE,
        getString(R.string.dashboard_match_show_driver_refuse_and_cancel_confirmation_action_positive),
        (dialog1, which) -> onDriverConfirmCancel(dialog, matchId)
    );

    // Declining closes with code 1 (`RESULT_FIRST_USER`).
    dialog.setButton(
        AlertDialog.BUTTON_NEGATIVE,
        getString(R.string.dashboard_match_show_driver_refuse_and_cancel_confirmation_action_negative),
        (dialog1, which) -> finish(Activity.RESULT_FIRST_USER)
    );

    // `getButton` returns the buttons only after `show`, so the override below must follow this
    // call.
    dialog.show();
    // Replaces the button handler, which would dismiss the dialog the request keeps open.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onDriverConfirmCancel(dialog, matchId));
  }


  private void onDriverConfirmCancel(final AlertDialog dialog,
                                     final String matchId) {
    // While the request runs, the dialog cannot be dismissed and both buttons are off, so the
    // refusal cannot be sent twice.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setMessage(getString(R.string.shared_please_wait));
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

    // The request runs on the io scheduler, and results come back on the main thread because they
    // change the dialog.
    new MatchesRepository(getActivity())
        .postRefuse(matchId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<ResponseBody>>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            Timber.e(e);
            // On failure, the error text is shown and both buttons are turned on again, so the
            // user can retry or decline.
            dialog.setMessage(e.getLocalizedMessage());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
          }

          @Override
          public void onNext(Response<ResponseBody> responseBodyResponse) {
            // A 2xx response closes with code 3 (`RESULT_FIRST_USER + 2`); any other status shows
            // the generic error and allows a retry.
            if (responseBodyResponse.isSuccessful()) {
              dialog.dismiss();
              AnalyticsUtils.sendViewWithObjectId("/dashboard/match/show_driver/confirm_refusal_and_cancel", mMatchId);
              finish(Activity.RESULT_FIRST_USER + 2);
            } else {
              dialog.setMessage(getString(R.string.error_default));
              dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
              dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
          }
        });
  }

  private void finish(int resultCode) {
    Activity activity = getActivity();
    // The activity is null once the fragment has detached, for example when a response arrives
    // late; the result is then dropped.
    if (activity == null) {
      return;
    }
    activity.setResult(resultCode);
    activity.finish();
  }

  @Override
  protected String getUrl() {
    // The base class loads this page; `mUrl` is set in `onCreate`.
    return mUrl;
  }
}
