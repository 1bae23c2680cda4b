/*
 * Wires MainActivity's radio group and its four radio buttons to the views with matching ids under
 * source, and clears them again on unbind. Each lookup throws, naming the field, if the layout
 * lacks that id or holds a different view type there.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
    target.mHomeRb = Utils.findRequiredViewAsType(source, R.id.rb_home, "field 'mHomeRb'", RadioButton.class);
    target.mActivityRb = Utils.findRequiredViewAsType(source, R.id.rb_activity, "field 'mActivityRb'", RadioButton.class);
    target.mMsgRb = Utils.findRequiredViewAsType(source, R.id.rb_msg, "field 'mMsgRb'", RadioButton.class);
    target.mMyRb = Utils.findRequiredViewAsType(source, R.id.rb_my, "field 'mMyRb'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The first unbind nulls target before clearing the fields, so a second call finds it null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
    target.mHomeRb = null;
    target.mActivityRb = null;
    target.mMsgRb = null;
    target.mMyRb = null;
  }
}
