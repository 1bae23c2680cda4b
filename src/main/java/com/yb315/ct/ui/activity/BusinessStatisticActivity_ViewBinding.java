/*
 * Connects BusinessStatisticActivity's annotated fields to the views of its layout and sends taps
 * on ly_shop_name to the activity's onClick. The constructor finds each view by id and assigns it
 * to the matching field on the target. unbind clears those fields and the click listener, and it
 * may be called only once.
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

public class BusinessStatisticActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null to mark the bindings as cleared.
   */
  private BusinessStatisticActivity target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View shopNameView;

  @UiThread
  public BusinessStatisticActivity_ViewBinding(final BusinessStatisticActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is absent from the
    // layout or the view has a different type.
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.smart_refresh_header = Utils.findRequiredViewAsType(source, R.id.smart_refresh_header, "field 'smart_refresh_header'", ClassicsHeader.class);
    target.smart_refresh_footer = Utils.findRequiredViewAsType(source, R.id.smart_refresh_footer, "field 'smart_refresh_footer'", ClassicsFooter.class);
    target.rv_business_statistic = Utils.findRequiredViewAsType(source, R.id.rv_business_statistic, "field 'rv_business_statistic'", RecyclerView.class);
    target.rl_select_title = Utils.findRequiredViewAsType(source, R.id.rl_select_title, "field 'rl_select_title'", RelativeLayout.class);
    target.radio_group = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radio_group'", RadioGroup.class);
    target.rb_today = Utils.findRequiredViewAsType(source, R.id.rb_today, "field 'rb_today'", RadioButton.class);
    target.rb_this_month = Utils.findRequiredViewAsType(source, R.id.rb_this_month, "field 'rb_this_month'", RadioButton.class);
    target.rb_this_year = Utils.findRequiredViewAsType(source, R.id.rb_this_year, "field 'rb_this_year'", RadioButton.class);
    target.tv_shop_name = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tv_shop_name'", TextView.class);
    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_shop_name, "method 'onClick'");
    shopNameView = view;
    // The debouncing listener filters out taps that arrive in quick succession, then forwards the
    // view to the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BusinessStatisticActivity target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartRefreshLayout = null;
    target.smart_refresh_header = null;
    target.smart_refresh_footer = null;
    target.rv_business_statistic = null;
    target.rl_select_title = null;
    target.radio_group = null;
    target.rb_today = null;
    target.rb_this_month = null;
    target.rb_this_year = null;
    target.tv_shop_name = null;
    target.iv_arrow = null;

    // Removing the listener drops the view's reference to the activity through this binding.
    shopNameView.setOnClickListener(null);
    shopNameView = null;
  }
}
