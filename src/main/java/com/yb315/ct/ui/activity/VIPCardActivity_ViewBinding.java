/*
 * Binds the activity's two view fields by id from the given root view, and clears them again on
 * unbind. The constructor needs both views to be present. unbind nulls the fields and the target,
 * so a second call throws IllegalStateException.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yb315.ct.R;

public class VIPCardActivity_ViewBinding implements Unbinder {
  private VIPCardActivity target;

  @UiThread
  public VIPCardActivity_ViewBinding(VIPCardActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is of another type, and names
    // the field in the message.
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.rv_vip_card = Utils.findRequiredViewAsType(source, R.id.rv_vip_card, "field 'rv_vip_card'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VIPCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartRefreshLayout = null;
    target.rv_vip_card = null;
  }
}
