/*
 * Binds OrderPayActivity's views for Butter Knife. The constructor looks up each required view in
 * source by id, casts it and stores it in the activity's field, and wires bt_sure so taps reach
 * target.onClick. unbind() reverses that by clearing every field it set and detaching the click
 * listener. Build the binding once on the UI thread after the layout exists. unbind may run only
 * once, because target is what tells a live binding from a cleared one.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.suke.widget.SwitchButton;
import com.yb315.ct.R;

import www.linwg.org.lib.LCardView;

public class OrderPayActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. The constructor sets it and unbind() clears it, so null means the
   * bindings were already released.
   */
  private OrderPayActivity target;

  /**
   * bt_sure is kept as a plain View so unbind() can remove the listener this binding installed.
   */
  private View view;

  @UiThread
  public OrderPayActivity_ViewBinding(final OrderPayActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view is not of the
    // given class, and names the field in the message. A layout missing any of these ids therefore
    // fails here.
    target.tv_order_code = Utils.findRequiredViewAsType(source, R.id.tv_order_code, "field 'tv_order_code'", TextView.class);
    target.tv_order_ctime = Utils.findRequiredViewAsType(source, R.id.tv_order_ctime, "field 'tv_order_ctime'", TextView.class);
    target.tv_subtotal = Utils.findRequiredViewAsType(source, R.id.tv_subtotal, "field 'tv_subtotal'", TextView.class);
    target.ly_remark = Utils.findRequiredViewAsType(source, R.id.ly_remark, "field 'ly_remark'", LinearLayout.class);
    target.tv_remark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tv_remark'", TextView.class);
    target.lcv_use_wallet = Utils.findRequiredViewAsType(source, R.id.lcv_use_wallet, "field 'lcv_use_wallet'", LCardView.class);
    target.tv_wallet_res_money = Utils.findRequiredViewAsType(source, R.id.tv_wallet_res_money, "field 'tv_wallet_res_money'", TextView.class);
    target.tv_wallet_can_pay_money = Utils.findRequiredViewAsType(source, R.id.tv_wallet_can_pay_money, "field 'tv_wallet_can_pay_money'", TextView.class);
    target.sb_pay = Utils.findRequiredViewAsType(source, R.id.sb_pay, "field 'sb_pay'", SwitchButton.class);
    target.tv_real_money = Utils.findRequiredViewAsType(source, R.id.tv_real_money, "field 'tv_real_money'", TextView.class);
    target.iv_real_money_edit = Utils.findRequiredViewAsType(source, R.id.iv_real_money_edit, "field 'iv_real_money_edit'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_sure, "field 'bt_sure' and method 'onClick'");
    target.bt_sure = Utils.castView(view, R.id.bt_sure, "field 'bt_sure'", Button.class);
    // The debouncing wrapper drops repeat taps that arrive before the previous one has been
    // handled, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderPayActivity target = this.target;
    // target is read into a local and the field is nulled before cleanup, so a second unbind()
    // fails with this exception instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_order_code = null;
    target.tv_order_ctime = null;
    target.tv_subtotal = null;
    target.ly_remark = null;
    target.tv_remark = null;
    target.lcv_use_wallet = null;
    target.tv_wallet_res_money = null;
    target.tv_wallet_can_pay_money = null;
    target.sb_pay = null;
    target.tv_real_money = null;
    target.iv_real_money_edit = null;
    target.bt_sure = null;

    view.setOnClickListener(null);
    view = null;
  }
}
