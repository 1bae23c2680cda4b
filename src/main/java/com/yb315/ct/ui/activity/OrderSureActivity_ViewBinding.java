/*
 * Connects OrderSureActivity to its layout. The constructor finds the root layout, the
 * RecyclerView and the confirm button in the source view, writes them into the activity's fields,
 * and sends button clicks to the activity's onClick. unbind undoes all of this, once.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class OrderSureActivity_ViewBinding implements Unbinder {
    private OrderSureActivity target;

    /**
     * Kept so that unbind can remove the click listener; the activity's own bt_sure field is
     * nulled separately.
     */
    private View btSureView;

    @UiThread
    public OrderSureActivity_ViewBinding(final OrderSureActivity target, View source) {
        this.target = target;

        View view;
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
        target.rv_order_sure = Utils.findRequiredViewAsType(source, R.id.rv_order_sure, "field 'rv_order_sure'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.bt_sure, "field 'bt_sure' and method 'onClick'");
        target.bt_sure = Utils.castView(view, R.id.bt_sure, "field 'bt_sure'", Button.class);
        btSureView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
        // double tap reaches onClick only once.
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
        OrderSureActivity target = this.target;
        // A second unbind fails fast here. target is copied into a local first so its fields can
        // still be nulled after this.target is cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootView = null;
        target.rv_order_sure = null;
        target.bt_sure = null;

        btSureView.setOnClickListener(null);
        btSureView = null;
    }
}
