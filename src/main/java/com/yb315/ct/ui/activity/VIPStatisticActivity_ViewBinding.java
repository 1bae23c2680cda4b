/*
 * Connects the statistics activity to its layout. The constructor looks up each required view by
 * id and stores it in the matching activity field, then routes taps on the shop-name row to the
 * activity's onClick. unbind must be called once after binding; it clears those fields and the
 * click listener.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yb315.ct.R;

public class VIPStatisticActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the binding as cleared.
     */
    private VIPStatisticActivity target;

    /**
     * Kept so unbind can detach the click listener it attached.
     */
    private View shopNameView;

    @UiThread
    public VIPStatisticActivity_ViewBinding(VIPStatisticActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the field when the id is missing
        // or the view has the wrong type, so a layout mismatch shows up at bind time rather than
        // later.
        target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
        target.smart_refresh_header = Utils.findRequiredViewAsType(source, R.id.smart_refresh_header, "field 'smart_refresh_header'", ClassicsHeader.class);
        target.smart_refresh_footer = Utils.findRequiredViewAsType(source, R.id.smart_refresh_footer, "field 'smart_refresh_footer'", ClassicsFooter.class);
        target.rv_vip_card = Utils.findRequiredViewAsType(source, R.id.rv_vip_card, "field 'rv_vip_card'", RecyclerView.class);
        target.rl_select_title = Utils.findRequiredViewAsType(source, R.id.rl_select_title, "field 'rl_select_title'", RelativeLayout.class);
        target.radio_group = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radio_group'", RadioGroup.class);
        target.rb_today = Utils.findRequiredViewAsType(source, R.id.rb_today, "field 'rb_today'", RadioButton.class);
        target.rb_this_month = Utils.findRequiredViewAsType(source, R.id.rb_this_month, "field 'rb_this_month'", RadioButton.class);
        target.rb_this_year = Utils.findRequiredViewAsType(source, R.id.rb_this_year, "field 'rb_this_year'", RadioButton.class);
        target.tv_shop_name = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tv_shop_name'", TextView.class);
        target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);

        shopNameView = Utils.findRequiredView(source, R.id.ly_shop_name, "method 'onClick'");
        // DebouncingOnClickListener drops taps that arrive too close to one another, so a quick
        // double tap cannot open and then close the shop popup.
        shopNameView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VIPStatisticActivity target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mSmartRefreshLayout = null;
        target.smart_refresh_header = null;
        target.smart_refresh_footer = null;
        target.rv_vip_card = null;
        target.rl_select_title = null;
        target.radio_group = null;
        target.rb_today = null;
        target.rb_this_month = null;
        target.rb_this_year = null;
        target.tv_shop_name = null;
        target.iv_arrow = null;

        // Detaching the listener drops the anonymous class's reference to the activity through
        // target.
        shopNameView.setOnClickListener(null);
        shopNameView = null;
    }
}
