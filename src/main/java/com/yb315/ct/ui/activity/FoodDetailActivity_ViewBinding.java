/*
 * Connects FoodDetailActivity's views to its fields and its share button to onClick, and unbind
 * reverses both.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class FoodDetailActivity_ViewBinding implements Unbinder {
  private FoodDetailActivity target;

  private View shareButtonView;

  @UiThread
  public FoodDetailActivity_ViewBinding(final FoodDetailActivity target, View source) {
    this.target = target;

    View view;
    target.rv_food_detail = Utils.findRequiredViewAsType(source, R.id.rv_food_detail, "field 'rv_food_detail'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_share, "field 'bt_share' and method 'onClick'");
    target.bt_share = Utils.castView(view, R.id.bt_share, "field 'bt_share'", Button.class);
    shareButtonView = view;
    // Debounced clicks on the share button go to the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FoodDetailActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_food_detail = null;
    target.bt_share = null;

    // Removing the listener drops the button's reference to the activity.
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
