/*
 * Butter Knife binding for OrderPayTogetherActivity. The constructor resolves bt_sure, routes its
 * debounced clicks to target.onClick and resolves rv_order_state; unbind() clears both fields and
 * removes the listener. A missing id or a wrong view class makes the constructor throw, and a
 * second unbind() throws because target is already null.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class OrderPayTogetherActivity_ViewBinding implements Unbinder {
  private OrderPayTogetherActivity target;

  private View view;

  @UiThread
  public OrderPayTogetherActivity_ViewBinding(final OrderPayTogetherActivity target, View source) {
    this.target = target;

    // view keeps the button as a plain View so unbind() can detach the listener set just below.
    view = Utils.findRequiredView(source, R.id.bt_sure, "field 'bt_sure' and method 'onClick'");
    target.bt_sure = Utils.castView(view, R.id.bt_sure, "field 'bt_sure'", AppCompatButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rv_order_state = Utils.findRequiredViewAsType(source, R.id.rv_order_state, "field 'rv_order_state'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderPayTogetherActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt_sure = null;
    target.rv_order_state = null;

    view.setOnClickListener(null);
    view = null;
  }
}
