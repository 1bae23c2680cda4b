/*
 * Attaches MyCustomerActivity's view fields to views looked up by id inside a source view. It also
 * routes a debounced click on the search card to the activity's onClick. The constructor fills
 * each field through Butterknife's Utils, which fail when a required view is missing from source.
 * unbind() must follow the constructor and may run only once: it nulls the fields and detaches the
 * click listener.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yb315.ct.R;

import www.linwg.org.lib.LCardView;

public class MyCustomerActivity_ViewBinding implements Unbinder {
  private MyCustomerActivity target;

  /**
   * Holds the search card view so that unbind() can still remove its click listener after the
   * target's own field has been cleared.
   */
  private View lcvSearchView;

  @UiThread
  public MyCustomerActivity_ViewBinding(MyCustomerActivity target, View source) {
    this.target = target;

    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.lcv_search, "field 'lcv_search' and method 'onClick'");
    target.lcv_search = Utils.castView(view, R.id.lcv_search, "field 'lcv_search'", LCardView.class);
    lcvSearchView = view;
    // The debouncing listener collapses rapid repeated taps into one call to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
    target.rv_my_customer = Utils.findRequiredViewAsType(source, R.id.rv_my_customer, "field 'rv_my_customer'", RecyclerView.class);
    target.view_line = Utils.findRequiredView(source, R.id.view_line, "field 'view_line'");
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCustomerActivity target = this.target;
    // Because target is cleared right after this check, a second unbind() call reaches here with
    // null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartRefreshLayout = null;
    target.lcv_search = null;
    target.et_search = null;
    target.rv_my_customer = null;
    target.view_line = null;
    target.iv_close = null;

    // Detaching the listener drops the anonymous class's reference to the activity, which is
    // captured through target.
    lcvSearchView.setOnClickListener(null);
    lcvSearchView = null;
  }
}
