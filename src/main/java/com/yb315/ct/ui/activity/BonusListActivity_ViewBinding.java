/*
 * Binds the BonusListActivity fields that the activity marks with view ids, taking each view from
 * the source view. Each lookup is required, so a missing id fails at bind time and the message
 * names the field. unbind() clears all those fields and may be called only once.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;

import www.linwg.org.lib.LCardView;

public class BonusListActivity_ViewBinding implements Unbinder {
  private BonusListActivity target;

  @UiThread
  public BonusListActivity_ViewBinding(BonusListActivity target, View source) {
    this.target = target;

    // The toolbar is bound as a plain View with no type check, because the activity only uses it
    // as the anchor for the filter popup.
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.rv_bonus = Utils.findRequiredViewAsType(source, R.id.rv_bonus, "field 'rv_bonus'", RecyclerView.class);
    target.riv_user = Utils.findRequiredViewAsType(source, R.id.riv_user, "field 'riv_user'", RoundedImageView.class);
    target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
    target.tv_ranking = Utils.findRequiredViewAsType(source, R.id.tv_ranking, "field 'tv_ranking'", TextView.class);
    target.tv_bonus_money = Utils.findRequiredViewAsType(source, R.id.tv_bonus_money, "field 'tv_bonus_money'", TextView.class);
    target.ly_bottom_bg = Utils.findRequiredViewAsType(source, R.id.ly_bottom_bg, "field 'ly_bottom_bg'", LCardView.class);
    target.ly_bottom = Utils.findRequiredViewAsType(source, R.id.ly_bottom, "field 'ly_bottom'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BonusListActivity target = this.target;
    // After the first unbind() the target reference is null, so a second call throws instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rv_bonus = null;
    target.riv_user = null;
    target.tv_user_name = null;
    target.tv_ranking = null;
    target.tv_bonus_money = null;
    target.ly_bottom_bg = null;
    target.ly_bottom = null;
  }
}
