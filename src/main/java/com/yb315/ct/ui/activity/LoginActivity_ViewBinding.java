/*
 * Connects a LoginActivity to its inflated layout. The constructor looks up each required view by
 * id in source and assigns tv_protocol, bt_login, the three EditText fields, iv_psw_show and
 * tv_accounts on the activity. Seven views get a click listener that forwards to the activity's
 * onClick(View), which switches on the view id. Views that only carry a listener, such as
 * tv_forgot_psw and the three ly_ rows, are kept in this object alone. unbind() clears the fields
 * and listeners and may run only once.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    /**
     * Kept so unbind() can detach each listener directly; for the listener-only views there is no
     * other stored reference.
     */
    private View btLoginView;
    private View ivPswShowView;
    private View lyPswView;
    private View lyAccountNameView;
    private View tvAccountsView;
    private View tvForgotPswView;
    private View lyShopNameView;

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field in the exception thrown when the id is missing or
        // the view has another type, so a broken layout fails here at bind time.
        target.tv_protocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol, "field 'tv_protocol'", TextView.class);
        // findRequiredView followed by castView lets one lookup serve both as the bt_login field
        // and as a click source.
        view = Utils.findRequiredView(source, R.id.bt_login, "field 'bt_login' and method 'onClick'");
        target.bt_login = Utils.castView(view, R.id.bt_login, "field 'bt_login'", Button.class);
        btLoginView = view;
        // DebouncingOnClickListener collapses taps that land together before calling doClick,
        // which passes the view to the activity's shared onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.et_shop_name = Utils.findRequiredViewAsType(source, R.id.et_shop_name, "field 'et_shop_name'", EditText.class);
        target.et_account_name = Utils.findRequiredViewAsType(source, R.id.et_account_name, "field 'et_account_name'", EditText.class);
        target.et_psw = Utils.findRequiredViewAsType(source, R.id.et_psw, "field 'et_psw'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_psw_show, "field 'iv_psw_show' and method 'onClick'");
        target.iv_psw_show = Utils.castView(view, R.id.iv_psw_show, "field 'iv_psw_show'", ImageView.class);
        ivPswShowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_accounts, "field 'tv_accounts' and method 'onClick'");
        target.tv_accounts = Utils.castView(view, R.id.tv_accounts, "field 'tv_accounts'", TextView.class);
        tvAccountsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // tv_forgot_psw, ly_psw, ly_shop_name and ly_account_name have no field on the activity.
        // Their description names only the method, and each view is stored here just for unbind().
        view = Utils.findRequiredView(source, R.id.tv_forgot_psw, "method 'onClick'");
        tvForgotPswView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ly_psw, "method 'onClick'");
        lyPswView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ly_shop_name, "method 'onClick'");
        lyShopNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ly_account_name, "method 'onClick'");
        lyAccountNameView = view;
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
        LoginActivity target = this.target;
        // Reading target into a local and nulling the field first makes a second unbind() throw
        // instead of touching an already cleared activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_protocol = null;
        target.bt_login = null;
        target.et_shop_name = null;
        target.et_account_name = null;
        target.et_psw = null;
        target.iv_psw_show = null;
        target.tv_accounts = null;

        // Detaching each listener releases the anonymous class that captures target, so the views
        // stop referencing the activity.
        btLoginView.setOnClickListener(null);
        btLoginView = null;
        ivPswShowView.setOnClickListener(null);
        ivPswShowView = null;
        tvAccountsView.setOnClickListener(null);
        tvAccountsView = null;
        tvForgotPswView.setOnClickListener(null);
        tvForgotPswView = null;
        lyPswView.setOnClickListener(null);
        lyPswView = null;
        lyShopNameView.setOnClickListener(null);
        lyShopNameView = null;
        lyAccountNameView.setOnClickListener(null);
        lyAccountNameView = null;
    }
}
