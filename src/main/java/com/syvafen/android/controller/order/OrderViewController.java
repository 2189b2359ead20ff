/*
 * Base for order screens that move a group of views together and pass user events up to a
 * callback. Subclasses call registerViews, after which show, hide and setViewEnabled act on every
 * registered view at once. Car clicks, unpicks, scroll ends, retries and car lookups go to the
 * callback set by setCallback, and each is dropped (or yields null) while no callback is set. The
 * order request is kept across instance-state saves under a single bundle key, and the context is
 * held only weakly.
 */
package com.syvafen.android.controller.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.order.OrderCar;
import com.syvafen.android.data.model.order.OrderRequest;
import com.raltatia.timber.Timber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class OrderViewController {

  /**
   * Held weakly so the controller does not keep the activity alive; getContext returns null once
   * the activity has been collected.
   */
  private final WeakReference<Context> mActivity;

  /**
   * Targets of show, hide and setViewEnabled; a view registered twice appears twice and is simply
   * toggled twice.
   */
  private final List<View> mViews;

  private OrderRequest mOrderRequest;

  /**
   * Records the last show or hide call, not the real visibility of the views.
   */
  private boolean isVisible = false;

  protected OrderViewController(Context activity) {
    mActivity = new WeakReference<>(activity);
    mViews = new ArrayList<>();
  }

  public void onSaveInstanceState(Bundle outState) {
    Timber.v("onSaveInstanceState %s", outState);
    outState.putParcelable("OrderViewController.ORDER_REQUEST", mOrderRequest);
  }

  public void onRestoreInstanceState(Bundle savedInstanceState) {
    Timber.v("onRestoreInstanceState %s", savedInstanceState);
    // A null bundle, as on first creation, leaves the current request unchanged.
    if (savedInstanceState != null) {
      mOrderRequest = savedInstanceState.getParcelable("OrderViewController.ORDER_REQUEST");
    }
  }

  protected void registerViews(View... views) {
    Collections.addAll(mViews, views);
  }

  public void onDestroy() {
    Timber.v("onDestroy");
  }

  public Context getContext() {
    return mActivity.get();
  }

  public void setViewEnabled(boolean viewEnabled) {
    Timber.v("setViewEnabled %s", viewEnabled);
    for (View view : mViews) {
      view.setEnabled(viewEnabled);
    }
  }

  public void show() {
    Timber.v("show");
    isVisible = true;
    for (View view : mViews) {
      // The horizontal picks list is skipped, so show never makes it visible and its visibility is
      // left to the subclass, while hide still sets it to GONE.
      if (view.getId() != R.id.order_picks_list_horizontal) {
        view.setVisibility(View.VISIBLE);
      }
    }
  }

  public void hide() {
    Timber.v("hide");
    isVisible = false;
    for (View view : mViews) {
      view.setVisibility(View.GONE);
    }
  }

  protected void onCarClick(OrderCar car) {
    Timber.v("onCarClick %s", car);
    // Events arriving before setCallback, or after a null callback is set, are ignored.
    if (mCallback == null) {
      return;
    }

    mCallback.onCarClick(car);
  }

  protected void onCarUnpick(OrderCar car) {
    Timber.v("onCarUnpick %s", car);
    if (mCallback == null) {
      return;
    }

    mCallback.onCarUnpick(car);
  }

  protected void onCarScrollEnd() {
    Timber.v("onCarScrollEnd");
    if (mCallback == null) {
      return;
    }

    mCallback.onCarScrollEnd(this);
  }

  protected void retryLoading() {
    Timber.v("retryLoading");
    if (mCallback == null) {
      return;
    }

    mCallback.retryLoading();
  }

  protected OrderCar getOrderCarById(long orderCarId) {
    // Yields null when no callback is set, so callers must handle a null car.
    return mCallback == null ? null : mCallback.getOrderCarById(orderCarId);
  }

  /**
   * Base loading hooks only log; subclasses override them to react to loading state.
   */
  public void onStartLoading(boolean initial) {
    Timber.v("onStartLoading");
  }

  public void onStopLoading() {
    Timber.v("onStopLoading");
  }

  public OrderRequest getOrderRequest() {
    return mOrderRequest;
  }

  public boolean isVisible() {
    return isVisible;
  }

  /**
   * Read by every forwarding method, each of which checks it for null first.
   */
  private OrderViewControllerCallback mCallback;

  public void setCallback(OrderViewControllerCallback callback) {
    mCallback = callback;
  }

  public void setOrderRequest(OrderRequest orderRequest) {
    mOrderRequest = orderRequest;
  }

  /**
   * Scroll listener carrying a mute flag; the flag is only stored here, and subclasses decide
   * whether to skip their work while muted.
   */
  public static class MutableOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean mMuted;

    protected MutableOnScrollListener() {
    }

    public boolean isMuted() {
      return mMuted;
    }

    public void setMuted(boolean muted) {
      mMuted = muted;
    }
  }

  public interface OrderViewControllerCallback {
    void onCarClick(OrderCar car);
    void onCarUnpick(OrderCar car);
    void onCarScrollEnd(OrderViewController controller);
    OrderCar getOrderCarById(long orderCarId);
    void retryLoading();
  }
}
