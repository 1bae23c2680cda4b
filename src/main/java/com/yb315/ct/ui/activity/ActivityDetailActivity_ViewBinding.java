/*
 * Wires ActivityDetailActivity to its inflated layout. The constructor looks up each bound view by
 * id, stores it in the matching activity field, and attaches debounced click listeners to the
 * share button and the shop-address row, both forwarding to the activity's onClick. unbind
 * reverses this by nulling the fields and removing the listeners; it works once per binding.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;

public class ActivityDetailActivity_ViewBinding implements Unbinder {
  private ActivityDetailActivity target;

  /**
   * Both clickable views are kept here so unbind can remove their listeners; the address row has
   * no activity field.
   */
  private View viewBtShare;

  private View viewApplyShopAddress;

  @UiThread
  public ActivityDetailActivity_ViewBinding(final ActivityDetailActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception when the id is absent from the layout or the view
    // has a different type.
    target.riv_activity = Utils.findRequiredViewAsType(source, R.id.riv_activity, "field 'riv_activity'", RoundedImageView.class);
    target.tv_activity_title = Utils.findRequiredViewAsType(source, R.id.tv_activity_title, "field 'tv_activity_title'", TextView.class);
    target.tv_activity_detail_title = Utils.findRequiredViewAsType(source, R.id.tv_activity_detail_title, "field 'tv_activity_detail_title'", TextView.class);
    target.tv_invalid_time = Utils.findRequiredViewAsType(source, R.id.tv_invalid_time, "field 'tv_invalid_time'", TextView.class);
    target.tv_suit_type = Utils.findRequiredViewAsType(source, R.id.tv_suit_type, "field 'tv_suit_type'", TextView.class);
    target.tv_min_money = Utils.findRequiredViewAsType(source, R.id.tv_min_money, "field 'tv_min_money'", TextView.class);
    target.tv_discount = Utils.findRequiredViewAsType(source, R.id.tv_discount, "field 'tv_discount'", TextView.class);
    target.tv_suit_time_week = Utils.findRequiredViewAsType(source, R.id.tv_suit_time_week, "field 'tv_suit_time_week'", TextView.class);
    target.tv_suit_time = Utils.findRequiredViewAsType(source, R.id.tv_suit_time, "field 'tv_suit_time'", TextView.class);
    target.tv_share_bonus = Utils.findRequiredViewAsType(source, R.id.tv_share_bonus, "field 'tv_share_bonus'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    // The share button is looked up once and used both as a field and as a click source, so a
    // single lookup serves both.
    view = Utils.findRequiredView(source, R.id.bt_share, "field 'bt_share' and method 'onClick'");
    target.bt_share = Utils.castView(view, R.id.bt_share, "field 'bt_share'", Button.class);
    viewBtShare = view;
    // DebouncingOnClickListener filters rapid repeated taps, so a double tap does not start two
    // share requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_apply_shop_address, "method 'onClick'");
    viewApplyShopAddress = view;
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
    ActivityDetailActivity target = this.target;
    // target is cleared right after this check, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.riv_activity = null;
    target.tv_activity_title = null;
    target.tv_activity_detail_title = null;
    target.tv_invalid_time = null;
    target.tv_suit_type = null;
    target.tv_min_money = null;
    target.tv_discount = null;
    target.tv_suit_time_week = null;
    target.tv_suit_time = null;
    target.tv_share_bonus = null;
    target.tv_description = null;
    target.bt_share = null;

    // Removing the listeners drops their references to the activity held through target.
    viewBtShare.setOnClickListener(null);
    viewBtShare = null;
    viewApplyShopAddress.setOnClickListener(null);
    viewApplyShopAddress = null;
  }
}
