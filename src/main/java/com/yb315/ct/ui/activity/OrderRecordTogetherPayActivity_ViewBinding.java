/*
 * Looks up the views of OrderRecordTogetherPayActivity by id, stores them in its fields, and
 * routes clicks on bt_sure, ly_select_pay and ly_select_pay_content to its onClick through
 * debouncing listeners. The constructor does all the binding; unbind then nulls every field,
 * detaches each listener, and may run only once.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yb315.ct.R;

public class OrderRecordTogetherPayActivity_ViewBinding implements Unbinder {
    private OrderRecordTogetherPayActivity target;

    /**
     * The clickable views are kept so unbind can remove their listeners later.
     */
    private View viewBtSure;
    private View viewLySelectPay;
    private View viewLySelectPayContent;

    @UiThread
    public OrderRecordTogetherPayActivity_ViewBinding(final OrderRecordTogetherPayActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if source lacks the id or the view has another type, so the
        // layout must contain every one of these views.
        target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
        target.smart_refresh_header = Utils.findRequiredViewAsType(source, R.id.smart_refresh_header, "field 'smart_refresh_header'", ClassicsHeader.class);
        target.smart_refresh_footer = Utils.findRequiredViewAsType(source, R.id.smart_refresh_footer, "field 'smart_refresh_footer'", ClassicsFooter.class);
        target.rv_order_record = Utils.findRequiredViewAsType(source, R.id.rv_order_record, "field 'rv_order_record'", RecyclerView.class);
        target.cb_select_pay = Utils.findRequiredViewAsType(source, R.id.cb_select_pay, "field 'cb_select_pay'", CheckBox.class);
        target.tv_total_price = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tv_total_price'", TextView.class);
        // bt_sure is both stored in a field and given a listener, so it is found once and then
        // cast separately.
        view = Utils.findRequiredView(source, R.id.bt_sure, "field 'bt_sure' and method 'onClick'");
        target.bt_sure = Utils.castView(view, R.id.bt_sure, "field 'bt_sure'", Button.class);
        viewBtSure = view;
        // The debouncing listener ignores further clicks until the current one has been
        // dispatched, so quick repeated taps reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ly_select_pay and ly_select_pay_content get only a listener and no field in the
        // activity.
        view = Utils.findRequiredView(source, R.id.ly_select_pay, "method 'onClick'");
        viewLySelectPay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ly_select_pay_content, "method 'onClick'");
        viewLySelectPayContent = view;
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
        OrderRecordTogetherPayActivity target = this.target;
        // A second call finds target already null and throws, because the first call cleared it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSmartRefreshLayout = null;
        target.smart_refresh_header = null;
        target.smart_refresh_footer = null;
        target.rv_order_record = null;
        target.cb_select_pay = null;
        target.tv_total_price = null;
        target.bt_sure = null;

        // Setting each listener to null drops its reference to the activity before the stored view
        // is released.
        viewBtSure.setOnClickListener(null);
        viewBtSure = null;
        viewLySelectPay.setOnClickListener(null);
        viewLySelectPay = null;
        viewLySelectPayContent.setOnClickListener(null);
        viewLySelectPayContent = null;
    }
}
