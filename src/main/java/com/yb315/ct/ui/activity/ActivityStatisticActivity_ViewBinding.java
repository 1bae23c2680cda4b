/*
 * Connects ActivityStatisticActivity to its layout. The constructor looks up each required view by
 * id, casts it and stores it in the activity's field, then routes clicks on the shop-name
 * container to the activity's onClick through a debouncing listener. unbind undoes this by
 * clearing the fields and the listener, and it may run only once.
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

import com.yb315.ct.R;

public class ActivityStatisticActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind and marks the bindings as cleared.
   */
  private ActivityStatisticActivity target;

  /**
   * Kept so that unbind can detach the click listener it set.
   */
  private View shopNameView;

  @UiThread
  public ActivityStatisticActivity_ViewBinding(final ActivityStatisticActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the
    // description string names the field in that error.
    target.rv_activity_statistic = Utils.findRequiredViewAsType(source, R.id.rv_activity_statistic, "field 'rv_activity_statistic'", RecyclerView.class);
    target.rl_select_title = Utils.findRequiredViewAsType(source, R.id.rl_select_title, "field 'rl_select_title'", RelativeLayout.class);
    target.radio_group = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radio_group'", RadioGroup.class);
    target.rb_today = Utils.findRequiredViewAsType(source, R.id.rb_today, "field 'rb_today'", RadioButton.class);
    target.rb_this_month = Utils.findRequiredViewAsType(source, R.id.rb_this_month, "field 'rb_this_month'", RadioButton.class);
    target.rb_this_year = Utils.findRequiredViewAsType(source, R.id.rb_this_year, "field 'rb_this_year'", RadioButton.class);
    target.tv_shop_name = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tv_shop_name'", TextView.class);
    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    // The shop-name container has no field of its own; it is looked up only to attach the click
    // handler.
    view = Utils.findRequiredView(source, R.id.ly_shop_name, "method 'onClick'");
    shopNameView = view;
    // The debouncing listener ignores a click that follows another in quick succession, so one tap
    // cannot toggle the popup twice.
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
    ActivityStatisticActivity target = this.target;
    // A second unbind fails here, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_activity_statistic = null;
    target.rl_select_title = null;
    target.radio_group = null;
    target.rb_today = null;
    target.rb_this_month = null;
    target.rb_this_year = null;
    target.tv_shop_name = null;
    target.iv_arrow = null;

    shopNameView.setOnClickListener(null);
    shopNameView = null;
  }
}
