/*
 * Assigns ActivityFragment's refresh layout, header, footer and RecyclerView fields from the
 * inflated view, and sets them back to null on unbind.
 */
package com.yb315.ct.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yb315.ct.R;

public class ActivityFragment_ViewBinding implements Unbinder {
  private ActivityFragment target;

  @UiThread
  public ActivityFragment_ViewBinding(ActivityFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.smart_refresh_header = Utils.findRequiredViewAsType(source, R.id.smart_refresh_header, "field 'smart_refresh_header'", ClassicsHeader.class);
    target.smart_refresh_footer = Utils.findRequiredViewAsType(source, R.id.smart_refresh_footer, "field 'smart_refresh_footer'", ClassicsFooter.class);
    target.rv_activity = Utils.findRequiredViewAsType(source, R.id.rv_activity, "field 'rv_activity'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFragment target = this.target;
    // A second unbind throws. Clearing target first makes any later call hit this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartRefreshLayout = null;
    target.smart_refresh_header = null;
    target.smart_refresh_footer = null;
    target.rv_activity = null;
  }
}
