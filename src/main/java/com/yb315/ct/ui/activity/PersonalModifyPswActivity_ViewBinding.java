/*
 * Binds the fields and click handling of PersonalModifyPswActivity to the inflated layout. The two
 * text fields are only assigned to fields. The two eye icons and the submit button get both a
 * field and a click listener. The row views ly_psw and ly_again_psw get only a listener. Every
 * listener forwards to the activity's single onClick, which switches on the view id. Each view
 * with a listener is kept in its own field so unbind can remove that listener later.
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

public class PersonalModifyPswActivity_ViewBinding implements Unbinder {
    private PersonalModifyPswActivity target;

    private View btSureView;
    private View ivPswShowView;
    private View ivAgainPswShowView;
    /**
     * These two row views have no field on the activity, so this binding holds the only references
     * used to detach their listeners.
     */
    private View lyAgainPswView;
    private View lyPswView;

    @UiThread
    public PersonalModifyPswActivity_ViewBinding(final PersonalModifyPswActivity target, View source) {
        this.target = target;

        View view;
        target.et_psw = Utils.findRequiredViewAsType(source, R.id.et_psw, "field 'et_psw'", EditText.class);
        target.et_again_psw = Utils.findRequiredViewAsType(source, R.id.et_again_psw, "field 'et_again_psw'", EditText.class);
        // The description names both the field and onClick, so the exception for a missing bt_sure
        // reports both uses.
        view = Utils.findRequiredView(source, R.id.bt_sure, "field 'bt_sure' and method 'onClick'");
        target.bt_sure = Utils.castView(view, R.id.bt_sure, "field 'bt_sure'", Button.class);
        btSureView = view;
        // Debounced like every other listener here, so rapid repeat taps reach onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_psw_show, "field 'iv_psw_show' and method 'onClick'");
        target.iv_psw_show = Utils.castView(view, R.id.iv_psw_show, "field 'iv_psw_show'", ImageView.class);
        ivPswShowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_again_psw_show, "field 'iv_again_psw_show' and method 'onClick'");
        target.iv_again_psw_show = Utils.castView(view, R.id.iv_again_psw_show, "field 'iv_again_psw_show'", ImageView.class);
        ivAgainPswShowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // No castView here: the activity declares no field for this row, only the handler.
        view = Utils.findRequiredView(source, R.id.ly_again_psw, "method 'onClick'");
        lyAgainPswView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ly_psw, "method 'onClick'");
        lyPswView = view;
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
        // Fails on a second call. Otherwise it nulls the activity's five view fields, then
        // detaches all five listeners.
        PersonalModifyPswActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_psw = null;
        target.et_again_psw = null;
        target.bt_sure = null;
        target.iv_psw_show = null;
        target.iv_again_psw_show = null;

        // Removing each listener means no view keeps a reference to the activity through its click
        // handler.
        btSureView.setOnClickListener(null);
        btSureView = null;
        ivPswShowView.setOnClickListener(null);
        ivPswShowView = null;
        ivAgainPswShowView.setOnClickListener(null);
        ivAgainPswShowView = null;
        lyAgainPswView.setOnClickListener(null);
        lyAgainPswView = null;
        lyPswView.setOnClickListener(null);
        lyPswView = null;
    }
}
