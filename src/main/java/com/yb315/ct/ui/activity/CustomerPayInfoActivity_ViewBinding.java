/*
 * Looks up the activity's order list view in the given root and stores it in the activity's field,
 * then clears that field again on unbind.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class CustomerPayInfoActivity_ViewBinding implements Unbinder {
  private CustomerPayInfoActivity target;

  @UiThread
  public CustomerPayInfoActivity_ViewBinding(CustomerPayInfoActivity target, View source) {
    this.target = target;

    // Fails at bind time if the root has no view with this id or that view is not a RecyclerView.
    target.rv_customer_pay_info = Utils.findRequiredViewAsType(source, R.id.rv_customer_pay_info, "field 'rv_customer_pay_info'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerPayInfoActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_customer_pay_info = null;
  }
}
