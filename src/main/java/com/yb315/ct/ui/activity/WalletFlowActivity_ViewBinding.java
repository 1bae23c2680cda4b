/*
 * Connects WalletFlowActivity's annotated view fields to its inflated layout and releases them
 * again. The constructor finds each view by id under the source view and casts it to the field's
 * type, failing if a view is absent or of another type. unbind nulls the same seven fields so the
 * activity no longer holds its views.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yb315.ct.R;

public class WalletFlowActivity_ViewBinding implements Unbinder {
  private WalletFlowActivity target;

  @UiThread
  public WalletFlowActivity_ViewBinding(WalletFlowActivity target, View source) {
    this.target = target;

    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.smart_refresh_header = Utils.findRequiredViewAsType(source, R.id.smart_refresh_header, "field 'smart_refresh_header'", ClassicsHeader.class);
    target.smart_refresh_footer = Utils.findRequiredViewAsType(source, R.id.smart_refresh_footer, "field 'smart_refresh_footer'", ClassicsFooter.class);
    target.rv_wallet_flow = Utils.findRequiredViewAsType(source, R.id.rv_wallet_flow, "field 'rv_wallet_flow'", RecyclerView.class);
    target.tv_log_count = Utils.findRequiredViewAsType(source, R.id.tv_log_count, "field 'tv_log_count'", TextView.class);
    target.tv_out_money = Utils.findRequiredViewAsType(source, R.id.tv_out_money, "field 'tv_out_money'", TextView.class);
    target.tv_in_money = Utils.findRequiredViewAsType(source, R.id.tv_in_money, "field 'tv_in_money'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletFlowActivity target = this.target;
    // Because target is cleared first, a second unbind throws instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartRefreshLayout = null;
    target.smart_refresh_header = null;
    target.smart_refresh_footer = null;
    target.rv_wallet_flow = null;
    target.tv_log_count = null;
    target.tv_out_money = null;
    target.tv_in_money = null;
  }
}
