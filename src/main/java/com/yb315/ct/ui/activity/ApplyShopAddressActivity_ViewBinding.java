/*
 * Fills the two @BindView fields of ApplyShopAddressActivity from the inflated view and clears
 * them again. The constructor fails fast through Utils.findRequiredViewAsType if either id is
 * missing or has the wrong type. unbind nulls both fields and drops the activity, so a second call
 * throws IllegalStateException.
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

public class ApplyShopAddressActivity_ViewBinding implements Unbinder {
    private ApplyShopAddressActivity activity;

    @UiThread
    public ApplyShopAddressActivity_ViewBinding(ApplyShopAddressActivity activity, View view) {
        this.activity = activity;
        activity.mSmartRefreshLayout = Utils.findRequiredViewAsType(view, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
        activity.rv_apply_shop_address = Utils.findRequiredViewAsType(view, R.id.rv_apply_shop_address, "field 'rv_apply_shop_address'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ApplyShopAddressActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing this reference first is what lets a repeated unbind be detected.
        this.activity = null;

        activity.mSmartRefreshLayout = null;
        activity.rv_apply_shop_address = null;
    }
}
