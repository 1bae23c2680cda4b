/*
 * Finds the list, cart and total views of OrderSheetActivity by id, stores them in its fields, and
 * sends clicks on ly_shop_cart and bt_sure to its onClick through debouncing listeners. The
 * constructor binds everything at once; unbind nulls the fields and detaches both listeners, and
 * throws if run a second time.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;
import com.yb315.ct.ui.doublelist.PinnedHeaderListview;

public class OrderSheetActivity_ViewBinding implements Unbinder {
    private OrderSheetActivity target;

    /**
     * These two views are kept only so unbind can remove the listeners set on them.
     */
    private View viewLyShopCart;
    private View viewBtSure;

    @UiThread
    public OrderSheetActivity_ViewBinding(final OrderSheetActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if source lacks the id or the view is not of the given type,
        // for example if lv_right_view is not a PinnedHeaderListview.
        target.lv_left_view = Utils.findRequiredViewAsType(source, R.id.lv_left_view, "field 'lv_left_view'", ListView.class);
        target.lv_right_view = Utils.findRequiredViewAsType(source, R.id.lv_right_view, "field 'lv_right_view'", PinnedHeaderListview.class);
        target.rl_shop_count = Utils.findRequiredViewAsType(source, R.id.rl_shop_count, "field 'rl_shop_count'", RelativeLayout.class);
        // ly_shop_cart is both a field and a click target, so it is found once, cast to
        // LinearLayout and given a listener.
        view = Utils.findRequiredView(source, R.id.ly_shop_cart, "field 'ly_shop_cart' and method 'onClick'");
        target.ly_shop_cart = Utils.castView(view, R.id.ly_shop_cart, "field 'ly_shop_cart'", LinearLayout.class);
        viewLyShopCart = view;
        // The debouncing listener lets quick repeated taps reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tv_total_price = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tv_total_price'", TextView.class);
        view = Utils.findRequiredView(source, R.id.bt_sure, "field 'bt_sure' and method 'onClick'");
        target.bt_sure = Utils.castView(view, R.id.bt_sure, "field 'bt_sure'", Button.class);
        viewBtSure = view;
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
        OrderSheetActivity target = this.target;
        // After the first call target is null, so a repeat call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lv_left_view = null;
        target.lv_right_view = null;
        target.rl_shop_count = null;
        target.ly_shop_cart = null;
        target.tv_total_price = null;
        target.bt_sure = null;

        // Listeners are removed before the view references are dropped, so neither clickable view
        // keeps a reference to the activity.
        viewLyShopCart.setOnClickListener(null);
        viewLyShopCart = null;
        viewBtSure.setOnClickListener(null);
        viewBtSure = null;
    }
}
