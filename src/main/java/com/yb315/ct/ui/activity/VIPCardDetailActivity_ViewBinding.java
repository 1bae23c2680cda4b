/*
 * Connects VIPCardDetailActivity's annotated view fields to views found in a source view, and
 * routes clicks on four of them to the activity's onClick. The constructor fills the fields and
 * sets the listeners. unbind nulls the fields and detaches each listener, and it may run only
 * once.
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

public class VIPCardDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind then throws IllegalStateException.
   */
  private VIPCardDetailActivity target;

  /**
   * Each clickable view is kept only so unbind can remove its listener later.
   */
  private View shareButtonView;

  private View applyShopAddressView;

  private View vipGiveVolumeView;

  private View vipDiscountView;

  @UiThread
  public VIPCardDetailActivity_ViewBinding(final VIPCardDetailActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is not found or the view is not of the given class; the quoted string names
    // the field in that error.
    target.riv_vip = Utils.findRequiredViewAsType(source, R.id.riv_vip, "field 'riv_vip'", RoundedImageView.class);
    target.tv_vip_count = Utils.findRequiredViewAsType(source, R.id.tv_vip_count, "field 'tv_vip_count'", TextView.class);
    target.tv_vip_card_name = Utils.findRequiredViewAsType(source, R.id.tv_vip_card_name, "field 'tv_vip_card_name'", TextView.class);
    target.tv_detail_vip_card_name = Utils.findRequiredViewAsType(source, R.id.tv_detail_vip_card_name, "field 'tv_detail_vip_card_name'", TextView.class);
    target.tv_detail_vip_card_valid_time = Utils.findRequiredViewAsType(source, R.id.tv_detail_vip_card_valid_time, "field 'tv_detail_vip_card_valid_time'", TextView.class);
    target.tv_detail_vip_card_gift_money = Utils.findRequiredViewAsType(source, R.id.tv_detail_vip_card_gift_money, "field 'tv_detail_vip_card_gift_money'", TextView.class);
    target.tv_detail_vip_card_info = Utils.findRequiredViewAsType(source, R.id.tv_detail_vip_card_info, "field 'tv_detail_vip_card_info'", TextView.class);
    // The share button is both a field and a click source, so it is found once, cast for the field
    // and reused for the listener.
    view = Utils.findRequiredView(source, R.id.bt_share, "field 'bt_share' and method 'onClick'");
    target.bt_share = Utils.castView(view, R.id.bt_share, "field 'bt_share'", Button.class);
    shareButtonView = view;
    // A debounced listener drops a repeated click that arrives before the previous one has been
    // handled, across all such listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This id is only a click source, so no field on the activity is set.
    view = Utils.findRequiredView(source, R.id.ly_apply_shop_address, "method 'onClick'");
    applyShopAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_vip_give_volume, "method 'onClick'");
    vipGiveVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_vip_discount, "method 'onClick'");
    vipDiscountView = view;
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
    VIPCardDetailActivity target = this.target;
    // Checked before any clearing, so a repeated call fails without touching the already-cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.riv_vip = null;
    target.tv_vip_count = null;
    target.tv_vip_card_name = null;
    target.tv_detail_vip_card_name = null;
    target.tv_detail_vip_card_valid_time = null;
    target.tv_detail_vip_card_gift_money = null;
    target.tv_detail_vip_card_info = null;
    target.bt_share = null;

    // Removing each listener drops its reference to the activity before the stored view is
    // forgotten.
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    applyShopAddressView.setOnClickListener(null);
    applyShopAddressView = null;
    vipGiveVolumeView.setOnClickListener(null);
    vipGiveVolumeView = null;
    vipDiscountView.setOnClickListener(null);
    vipDiscountView = null;
  }
}
