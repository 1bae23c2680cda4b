/*
 * Connects MyBonusActivity's six views to the views with matching ids under source and routes
 * clicks on bt_login to the activity's onClick; unbind undoes both. The button view is kept in
 * loginView so its click listener can be removed on unbind, and that listener is a debouncing one
 * so rapid repeat taps do not each reach onClick.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class MyBonusActivity_ViewBinding implements Unbinder {
  private MyBonusActivity target;

  private View loginView;

  @UiThread
  public MyBonusActivity_ViewBinding(final MyBonusActivity target, View source) {
    this.target = target;

    View view;
    target.tv_res_money = Utils.findRequiredViewAsType(source, R.id.tv_res_money, "field 'tv_res_money'", TextView.class);
    target.tv_all_bonus_money = Utils.findRequiredViewAsType(source, R.id.tv_all_bonus_money, "field 'tv_all_bonus_money'", TextView.class);
    target.tv_take_res_money = Utils.findRequiredViewAsType(source, R.id.tv_take_res_money, "field 'tv_take_res_money'", TextView.class);
    target.et_money = Utils.findRequiredViewAsType(source, R.id.et_money, "field 'et_money'", EditText.class);
    // The plain lookup is kept as a View because the same view gets both the field cast and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'bt_login' and method 'onClick'");
    target.bt_login = Utils.castView(view, R.id.bt_login, "field 'bt_login'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_divided_doposit = Utils.findRequiredViewAsType(source, R.id.tv_divided_doposit, "field 'tv_divided_doposit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBonusActivity target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_res_money = null;
    target.tv_all_bonus_money = null;
    target.tv_take_res_money = null;
    target.et_money = null;
    target.bt_login = null;
    target.tv_divided_doposit = null;

    // Removing the listener drops the anonymous listener's hold on the activity through target.
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
