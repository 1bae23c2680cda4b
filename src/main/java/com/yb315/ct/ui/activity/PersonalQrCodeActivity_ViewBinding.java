/*
 * Binds PersonalQrCodeActivity's five view fields and routes clicks on bt_save and bt_share
 * through debouncing listeners to the activity's onClick. unbind clears the target first, nulls
 * each field and removes both listeners; a second call throws IllegalStateException.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;

public class PersonalQrCodeActivity_ViewBinding implements Unbinder {
    private PersonalQrCodeActivity target;

    private View viewBtSave;
    private View viewBtShare;

    @UiThread
    public PersonalQrCodeActivity_ViewBinding(final PersonalQrCodeActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails at bind time with the quoted description if the layout lacks the ID or
        // holds another view type.
        target.riv_user = Utils.findRequiredViewAsType(source, R.id.riv_user, "field 'riv_user'", RoundedImageView.class);
        target.iv_qr_code = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'iv_qr_code'", ImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_name_buttom = Utils.findRequiredViewAsType(source, R.id.tv_name_buttom, "field 'tv_name_buttom'", TextView.class);
        target.ly_qr_code = Utils.findRequiredViewAsType(source, R.id.ly_qr_code, "field 'ly_qr_code'", LinearLayout.class);
        // The buttons have no activity field; their views are stored only so unbind can detach the
        // listeners.
        view = Utils.findRequiredView(source, R.id.bt_save, "method 'onClick'");
        viewBtSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_share, "method 'onClick'");
        viewBtShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        PersonalQrCodeActivity target = this.target;
        // A null target means unbind already ran.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.riv_user = null;
        target.iv_qr_code = null;
        target.tv_name = null;
        target.tv_name_buttom = null;
        target.ly_qr_code = null;

        viewBtSave.setOnClickListener(null);
        viewBtSave = null;
        viewBtShare.setOnClickListener(null);
        viewBtShare = null;
    }
}
