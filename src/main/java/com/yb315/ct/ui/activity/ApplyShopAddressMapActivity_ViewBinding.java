/*
 * Binds the address-map screen's views and its navigation-button click. The constructor looks up
 * the map view and the address text from the source view, and routes clicks on iv_nav through a
 * debouncing listener to the activity's onClick. unbind() nulls those fields, removes the
 * listener, and can run only once; a second call throws.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.yb315.ct.R;

public class ApplyShopAddressMapActivity_ViewBinding implements Unbinder {
  private ApplyShopAddressMapActivity target;

  private View viewIvNav;

  @UiThread
  public ApplyShopAddressMapActivity_ViewBinding(final ApplyShopAddressMapActivity target,
      View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    target.tv_shop_address = Utils.findRequiredViewAsType(source, R.id.tv_shop_address, "field 'tv_shop_address'", TextView.class);
    // The click target is kept in viewIvNav because unbind() must remove its listener after the
    // local variable is gone.
    view = Utils.findRequiredView(source, R.id.iv_nav, "method 'onClick'");
    viewIvNav = view;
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
    ApplyShopAddressMapActivity target = this.target;
    // A null target means unbind() already ran, so a repeated call fails here before touching any
    // view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.tv_shop_address = null;

    viewIvNav.setOnClickListener(null);
    viewIvNav = null;
  }
}
