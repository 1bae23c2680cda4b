/*
 * Wires PersonalSetActivity's password row, safe-password row and logout button to its
 * onClick(View) method. Each view gets a DebouncingOnClickListener that forwards the tapped view,
 * so the activity's switch can tell them apart by id. The views are kept in fields so that unbind
 * can detach their listeners, and target is set to null there, so a second unbind throws
 * IllegalStateException.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class PersonalSetActivity_ViewBinding implements Unbinder {
  private PersonalSetActivity target;

  private View viewModifyPsw;
  private View viewModifySafePsw;
  private View viewLogout;

  @UiThread
  public PersonalSetActivity_ViewBinding(final PersonalSetActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string
    // names the bound method in that error.
    view = Utils.findRequiredView(source, R.id.rl_modify_psw, "method 'onClick'");
    this.viewModifyPsw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_modify_safe_psw, "method 'onClick'");
    this.viewModifySafePsw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_logout, "method 'onClick'");
    this.viewLogout = view;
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
    PersonalSetActivity target = this.target;
    // Unbinding twice is rejected, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewModifyPsw.setOnClickListener(null);
    viewModifyPsw = null;
    viewModifySafePsw.setOnClickListener(null);
    viewModifySafePsw = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
  }
}
