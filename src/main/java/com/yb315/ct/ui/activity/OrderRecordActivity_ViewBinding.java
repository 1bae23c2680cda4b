/*
 * Butter Knife binding for OrderRecordActivity. The constructor stores the refresh layout, its
 * header and footer, the list and the two clickable views in the activity's fields. Debounced
 * clicks from tv_right, bt_pay and iv_left all go to a single target.onClick, which tells them
 * apart by id. unbind() nulls those fields and detaches all three listeners, and calling it twice
 * throws.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yb315.ct.R;

public class OrderRecordActivity_ViewBinding implements Unbinder {
  private OrderRecordActivity target;

  /**
   * The three click sources are kept as plain Views only so unbind() can detach their listeners.
   */
  private View rightView;

  private View payView;

  private View leftView;

  @UiThread
  public OrderRecordActivity_ViewBinding(final OrderRecordActivity target, View source) {
    this.target = target;

    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.smart_refresh_header = Utils.findRequiredViewAsType(source, R.id.smart_refresh_header, "field 'smart_refresh_header'", ClassicsHeader.class);
    target.smart_refresh_footer = Utils.findRequiredViewAsType(source, R.id.smart_refresh_footer, "field 'smart_refresh_footer'", ClassicsFooter.class);
    target.rv_order_record = Utils.findRequiredViewAsType(source, R.id.rv_order_record, "field 'rv_order_record'", RecyclerView.class);
    rightView = Utils.findRequiredView(source, R.id.tv_right, "field 'tv_right' and method 'onClick'");
    target.tv_right = Utils.castView(rightView, R.id.tv_right, "field 'tv_right'", TextView.class);
    rightView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    payView = Utils.findRequiredView(source, R.id.bt_pay, "field 'bt_pay' and method 'onClick'");
    target.bt_pay = Utils.castView(payView, R.id.bt_pay, "field 'bt_pay'", Button.class);
    payView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // iv_left has no field in the activity; it is looked up only to receive the click listener.
    leftView = Utils.findRequiredView(source, R.id.iv_left, "method 'onClick'");
    leftView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderRecordActivity target = this.target;
    // A null target means unbind() already ran. The field is cleared before cleanup, so a repeat
    // call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartRefreshLayout = null;
    target.smart_refresh_header = null;
    target.smart_refresh_footer = null;
    target.rv_order_record = null;
    target.tv_right = null;
    target.bt_pay = null;

    // Removing the listeners means these views no longer hold the anonymous callbacks that
    // reference the activity.
    rightView.setOnClickListener(null);
    rightView = null;
    payView.setOnClickListener(null);
    payView = null;
    leftView.setOnClickListener(null);
    leftView = null;
  }
}
