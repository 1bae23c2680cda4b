/*
 * Binds RechargeActivity's card, grid, wallet row and two customer text views into its fields, and
 * wires the pay button, scan button and customer card to its onClick(View). Each click goes
 * through a DebouncingOnClickListener that forwards the tapped view, so the activity's switch
 * tells the views apart by id. unbind sets the target to null and then clears the view fields,
 * listeners and retained views, so a second call throws IllegalStateException.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;

import www.linwg.org.lib.LCardView;

public class RechargeActivity_ViewBinding implements Unbinder {
  private RechargeActivity target;

  private View viewMoneyPay;
  private View viewScan;
  private View viewCustomer;

  @UiThread
  public RechargeActivity_ViewBinding(final RechargeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The fields
    // are assigned directly, so they cannot be private in the activity.
    target.lcv_recharge = Utils.findRequiredViewAsType(source, R.id.lcv_recharge, "field 'lcv_recharge'", LCardView.class);
    target.rv_recharge = Utils.findRequiredViewAsType(source, R.id.rv_recharge, "field 'rv_recharge'", RecyclerView.class);
    target.ly_customer_wallet = Utils.findRequiredViewAsType(source, R.id.ly_customer_wallet, "field 'ly_customer_wallet'", LinearLayout.class);
    target.tv_customer_res_money = Utils.findRequiredViewAsType(source, R.id.tv_customer_res_money, "field 'tv_customer_res_money'", TextView.class);
    target.tv_customer_name = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'tv_customer_name'", TextView.class);
    View view;
    // Each clickable view is kept in a field only so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.bt_money_pay, "method 'onClick'");
    this.viewMoneyPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_scan, "method 'onClick'");
    this.viewScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lcv_customer, "method 'onClick'");
    this.viewCustomer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeActivity target = this.target;
    // Unbinding twice is rejected, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, any activity code that reads these fields gets null.
    target.lcv_recharge = null;
    target.rv_recharge = null;
    target.ly_customer_wallet = null;
    target.tv_customer_res_money = null;
    target.tv_customer_name = null;

    viewMoneyPay.setOnClickListener(null);
    viewMoneyPay = null;
    viewScan.setOnClickListener(null);
    viewScan = null;
    viewCustomer.setOnClickListener(null);
    viewCustomer = null;
  }
}
