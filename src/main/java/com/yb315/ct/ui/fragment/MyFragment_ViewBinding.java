/*
 * Binds MyFragment's five view fields from the root view and attaches a click listener to six
 * views, each passing the clicked view to target.onClick. Each view with a listener is also kept
 * in a field of its own so that unbind can detach it later. This includes four views that have no
 * field in the fragment. unbind may run only once; a second call throws.
 */
package com.yb315.ct.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;

public class MyFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null here means the bindings were already cleared.
   */
  private MyFragment target;

  private View rivUserView;
  private View rlQrCodeView;
  private View withdrawMoneyView;
  private View personalSetView;
  private View personalEvaluateView;
  private View aboutView;

  @UiThread
  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    // One view both fills riv_user and gets the click listener, and the description string names
    // both for ButterKnife's error message if the id is missing.
    view = Utils.findRequiredView(source, R.id.riv_user, "field 'riv_user' and method 'onClick'");
    target.riv_user = Utils.castView(view, R.id.riv_user, "field 'riv_user'", RoundedImageView.class);
    rivUserView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before it re-enables
    // itself, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_name_buttom = Utils.findRequiredViewAsType(source, R.id.tv_name_buttom, "field 'tv_name_buttom'", TextView.class);
    target.tv_bonus = Utils.findRequiredViewAsType(source, R.id.tv_bonus, "field 'tv_bonus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_personal_qr_code, "field 'rl_personal_qr_code' and method 'onClick'");
    target.rl_personal_qr_code = Utils.castView(view, R.id.rl_personal_qr_code, "field 'rl_personal_qr_code'", RelativeLayout.class);
    rlQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // These four ids have no fragment field, so only findRequiredView is used, and each view is
    // kept just so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.tv_withdraw_money, "method 'onClick'");
    withdrawMoneyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_personal_set, "method 'onClick'");
    personalSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_personal_evaluate, "method 'onClick'");
    personalEvaluateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about, "method 'onClick'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    // Reading and nulling target first makes a repeated unbind fail fast instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.riv_user = null;
    target.tv_name = null;
    target.tv_name_buttom = null;
    target.tv_bonus = null;
    target.rl_personal_qr_code = null;

    // Removing each listener drops the view's reference to the anonymous listener and, through it,
    // to the fragment; the stored view is then nulled as well.
    rivUserView.setOnClickListener(null);
    rivUserView = null;
    rlQrCodeView.setOnClickListener(null);
    rlQrCodeView = null;
    withdrawMoneyView.setOnClickListener(null);
    withdrawMoneyView = null;
    personalSetView.setOnClickListener(null);
    personalSetView = null;
    personalEvaluateView.setOnClickListener(null);
    personalEvaluateView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
  }
}
