/*
 * Finds the activity's five bound views in the given root and stores them in its fields, then
 * clears all of them again on unbind. The constructor is marked to run on the UI thread and needs
 * a root that contains every one of the five ids.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yb315.ct.R;

import www.linwg.org.lib.LCardView;

public class CustomerSelectActivity_ViewBinding implements Unbinder {
  private CustomerSelectActivity target;

  @UiThread
  public CustomerSelectActivity_ViewBinding(CustomerSelectActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if its id is absent or the view has another type, so the layout
    // must declare all five.
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.lcv_search = Utils.findRequiredViewAsType(source, R.id.lcv_search, "field 'lcv_search'", LCardView.class);
    target.rv_customer_select = Utils.findRequiredViewAsType(source, R.id.rv_customer_select, "field 'rv_customer_select'", RecyclerView.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerSelectActivity target = this.target;
    // Unbinding twice throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to these views.
    target.mSmartRefreshLayout = null;
    target.lcv_search = null;
    target.rv_customer_select = null;
    target.et_search = null;
    target.iv_close = null;
  }
}
