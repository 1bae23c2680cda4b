/*
 * Connects PersonalModifySafePswActivity to its layout. The constructor looks up each required
 * view by ID, stores it in the activity's bound fields and attaches debouncing click listeners
 * that all forward to the activity's single onClick. References to the clicked views are kept so
 * unbind can remove their listeners and null every field. The constructor binds once and unbind
 * clears once; a second unbind throws.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class PersonalModifySafePswActivity_ViewBinding implements Unbinder {
    /**
     * Set to null at the start of unbind; a null value marks the binding as already cleared.
     */
    private PersonalModifySafePswActivity target;

    /**
     * Views that received click listeners, kept so unbind can detach them; the two row views have
     * no activity field, so these are their only references.
     */
    private View viewBtGetSmsVerify;
    private View viewBtSure;
    private View viewIvAgainPswShow;
    private View viewLyPsw;
    private View viewLyAgainPsw;
    private View viewIvPswShow;

    @UiThread
    public PersonalModifySafePswActivity_ViewBinding(final PersonalModifySafePswActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted description if the layout lacks the ID or
        // the view has another type, so a layout change surfaces at bind time.
        target.et_psw = Utils.findRequiredViewAsType(source, R.id.et_psw, "field 'et_psw'", EditText.class);
        target.et_again_psw = Utils.findRequiredViewAsType(source, R.id.et_again_psw, "field 'et_again_psw'", EditText.class);
        // bt_sure is both a field and a click source, so the view is found once, cast for the
        // field and reused for the listener.
        view = Utils.findRequiredView(source, R.id.bt_sure, "field 'bt_sure' and method 'onClick'");
        target.bt_sure = Utils.castView(view, R.id.bt_sure, "field 'bt_sure'", Button.class);
        viewBtSure = view;
        // DebouncingOnClickListener drops rapid repeat clicks, which keeps a double tap on confirm
        // or on the SMS button from reaching onClick twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_psw_show, "field 'iv_psw_show' and method 'onClick'");
        target.iv_psw_show = Utils.castView(view, R.id.iv_psw_show, "field 'iv_psw_show'", ImageView.class);
        viewIvPswShow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_again_psw_show, "field 'iv_again_psw_show' and method 'onClick'");
        target.iv_again_psw_show = Utils.castView(view, R.id.iv_again_psw_show, "field 'iv_again_psw_show'", ImageView.class);
        viewIvAgainPswShow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.et_sms_verify = Utils.findRequiredViewAsType(source, R.id.et_sms_verify, "field 'et_sms_verify'", EditText.class);
        view = Utils.findRequiredView(source, R.id.bt_get_sms_verify, "field 'bt_get_sms_verify' and method 'onClick'");
        target.bt_get_sms_verify = Utils.castView(view, R.id.bt_get_sms_verify, "field 'bt_get_sms_verify'", Button.class);
        viewBtGetSmsVerify = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The rows only carry listeners; no activity field receives them.
        view = Utils.findRequiredView(source, R.id.ly_again_psw, "method 'onClick'");
        viewLyAgainPsw = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ly_psw, "method 'onClick'");
        viewLyPsw = view;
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
        PersonalModifySafePswActivity target = this.target;
        // A second unbind finds target already null and throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.et_psw = null;
        target.et_again_psw = null;
        target.bt_sure = null;
        target.iv_psw_show = null;
        target.iv_again_psw_show = null;
        target.et_sms_verify = null;
        target.bt_get_sms_verify = null;

        // Listeners are removed before the references are dropped, so the views no longer hold
        // callbacks that reach the activity.
        viewBtSure.setOnClickListener(null);
        viewBtSure = null;
        viewIvPswShow.setOnClickListener(null);
        viewIvPswShow = null;
        viewIvAgainPswShow.setOnClickListener(null);
        viewIvAgainPswShow = null;
        viewBtGetSmsVerify.setOnClickListener(null);
        viewBtGetSmsVerify = null;
        viewLyAgainPsw.setOnClickListener(null);
        viewLyAgainPsw = null;
        viewLyPsw.setOnClickListener(null);
        viewLyPsw = null;
    }
}
