/*
 * Builds a MaterialDialog from an Alert model. Each of its optional positive and negative actions
 * is wired either to a callback from the caller or, when there is none, to Router.open with that
 * action's URL.
 */
package com.syvafen.android.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syvafen.android.data.model.common.Alert;
import com.syvafen.android.data.model.common.AlertAction;
import com.syvafen.android.router.Router;

public class AlertUtils {

  public interface ActionCallBack {
    void onClick(String url);
  }

  /**
   * @param alert Model.
   * @param callBack positive action user responded to the alert.
   * @param negativeActionCallBack negative action user responded to the alert.
   * Use only if you have specific needs.
   * Will route to user action if no callBack provided.
   */
  public static MaterialDialog getAlertDialog(Alert alert, Context context,
      ActionCallBack callBack, ActionCallBack negativeActionCallBack) {

    if (alert == null) {
      // A null alert yields a null dialog, so callers must check the result before showing it.
      return null;
    }

    AlertAction positiveAction = alert.getPositiveAction();
    AlertAction negativeAction = alert.getNegativeAction();

    String positiveActionUrl = (positiveAction != null) ? positiveAction.getUrl() : null;
    String negativeActionUrl = (negativeAction != null) ? negativeAction.getUrl() : null;

    MaterialDialog.SingleButtonCallback positiveCallBack = null;

    // A callback from the caller takes priority and receives the action URL, which is null when
    // the action or its URL is missing. Without a callback, the button routes only when a URL
    // exists; otherwise it gets no click handler at all.
    if (callBack == null && positiveActionUrl != null) {
      positiveCallBack = (dialog, which) -> Router.open(context, positiveActionUrl);
    } else if (callBack != null) {
      positiveCallBack = (dialog, which) -> callBack.onClick(positiveActionUrl);
    }

    MaterialDialog.SingleButtonCallback negativeCallBack = null;

    // The negative button follows the same choice: its callback first, then routing by URL, else
    // no handler.
    if (negativeActionCallBack == null && negativeActionUrl != null) {
      negativeCallBack = (dialog, which) -> Router.open(context, negativeActionUrl);
    } else if (negativeActionCallBack != null) {
      negativeCallBack = (dialog, which) -> negativeActionCallBack.onClick(negativeActionUrl);
    }

    // An absent action passes a null button title to the builder along with a possibly null click
    // handler.
    return new MaterialDialog.Builder(context)
        .title(alert.getTitle())
        .content(alert.getMessage())
        .positiveText((positiveAction != null) ? positiveAction.getTitle() : null)
        .onPositive(positiveCallBack)
        .negativeText((negativeAction != null) ? negativeAction.getTitle() : null)
        .onNegative(negativeCallBack)
        .build();
  }
}
