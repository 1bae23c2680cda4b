/*
 * Binds OrderStateActivity to its layout: three views go into fields, and three buttons, bt_sure,
 * bt_order_modify and bt_how_pay, send clicks to its onClick through debouncing listeners without
 * being stored in the activity. unbind nulls the fields, detaches the listeners, and throws if
 * called again.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class OrderStateActivity_ViewBinding implements Unbinder {
    private OrderStateActivity target;

    /**
     * The buttons are held here, not in the activity, so unbind can still reach them to remove
     * their listeners.
     */
    private View viewBtSure;
    private View viewBtOrderModify;
    private View viewBtHowPay;

    @UiThread
    public OrderStateActivity_ViewBinding(final OrderStateActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing from source or the view has another
        // type.
        target.rv_order_state = Utils.findRequiredViewAsType(source, R.id.rv_order_state, "field 'rv_order_state'", RecyclerView.class);
        target.ly_sure = Utils.findRequiredViewAsType(source, R.id.ly_sure, "field 'ly_sure'", LinearLayout.class);
        target.ly_how_pay = Utils.findRequiredViewAsType(source, R.id.ly_how_pay, "field 'ly_how_pay'", LinearLayout.class);
        // All three buttons share the activity's single onClick, which tells them apart by view
        // id.
        view = Utils.findRequiredView(source, R.id.bt_sure, "method 'onClick'");
        viewBtSure = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_order_modify, "method 'onClick'");
        viewBtOrderModify = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_how_pay, "method 'onClick'");
        viewBtHowPay = view;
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
        OrderStateActivity target = this.target;
        // A second unbind finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_order_state = null;
        target.ly_sure = null;
        target.ly_how_pay = null;

        // Each listener is detached before its view reference is dropped.
        viewBtSure.setOnClickListener(null);
        viewBtSure = null;
        viewBtOrderModify.setOnClickListener(null);
        viewBtOrderModify = null;
        viewBtHowPay.setOnClickListener(null);
        viewBtHowPay = null;
    }
}
