/*
 * Connects a PinnedAdapter.ViewHolder to one food row: the constructor looks up the group title,
 * name, price, count, minus and plus icons, picture and approximate-mark views by id and stores
 * them in the holder. unbind drops the holder reference first and then nulls every field, so the
 * holder stops keeping the row views.
 */
package com.yb315.ct.ui.doublelist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class PinnedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PinnedAdapter.ViewHolder target;

  @UiThread
  public PinnedAdapter$ViewHolder_ViewBinding(PinnedAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails at bind time rather than
    // leaving a null field.
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
    target.iv_del = Utils.findRequiredViewAsType(source, R.id.iv_del, "field 'iv_del'", ImageView.class);
    target.iv_add = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'iv_add'", ImageView.class);
    target.riv_food = Utils.findRequiredViewAsType(source, R.id.riv_food, "field 'riv_food'", ImageView.class);
    target.tv_approximate = Utils.findRequiredViewAsType(source, R.id.tv_approximate, "field 'tv_approximate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PinnedAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRight = null;
    target.tvContent = null;
    target.tv_price = null;
    target.tv_count = null;
    target.iv_del = null;
    target.iv_add = null;
    target.riv_food = null;
    target.tv_approximate = null;
  }
}
