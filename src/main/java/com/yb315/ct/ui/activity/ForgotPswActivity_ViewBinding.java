/*
 * Connects a ForgotPswActivity to its inflated layout. The constructor looks up each required view
 * by id inside source and stores the three EditText and two Button references in the activity's
 * fields. It also gives five views click listeners that all forward to the activity's single
 * onClick(View). The views that carry listeners are also kept here so unbind() can detach them
 * later; unbind() may run only once.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yb315.ct.R;

public class ForgotPswActivity_ViewBinding implements Unbinder {
	private ForgotPswActivity target;

	/**
	 * Kept so unbind() can remove the listener; the three ly_ views are never stored on the
	 * activity, only here.
	 */
	private View btNextView;
	private View btGetSmsVerifyView;
	private View lyVerifyView;
	private View lyShopNameView;
	private View lyAccountNameView;

	@UiThread
	public ForgotPswActivity_ViewBinding(final ForgotPswActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws an exception naming "field 'et_shop_name'" when the id is
		// absent or the view is not an EditText, so a layout change fails at bind time rather than
		// as a later null.
		target.et_shop_name = Utils.findRequiredViewAsType(source, R.id.et_shop_name, "field 'et_shop_name'", EditText.class);
		target.et_account_name = Utils.findRequiredViewAsType(source, R.id.et_account_name, "field 'et_account_name'", EditText.class);
		target.et_sms_verify = Utils.findRequiredViewAsType(source, R.id.et_sms_verify, "field 'et_sms_verify'", EditText.class);
		view = Utils.findRequiredView(source, R.id.bt_next, "field 'bt_next' and method 'onClick'");
		target.bt_next = Utils.castView(view, R.id.bt_next, "field 'bt_next'", Button.class);
		btNextView = view;
		// DebouncingOnClickListener collapses rapid repeated taps before calling doClick. Every
		// listener routes to the same target.onClick, which must tell the views apart by their id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.bt_get_sms_verify, "field 'bt_get_sms_verify' and method 'onClick'");
		target.bt_get_sms_verify = Utils.castView(view, R.id.bt_get_sms_verify, "field 'bt_get_sms_verify'", Button.class);
		btGetSmsVerifyView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.ly_verify, "method 'onClick'");
		lyVerifyView = view;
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
		ForgotPswActivity target = this.target;
		// Copying target to a local and then nulling the field makes a second unbind() throw
		// instead of clearing an already cleared activity.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.et_shop_name = null;
		target.et_account_name = null;
		target.et_sms_verify = null;
		target.bt_next = null;
		target.bt_get_sms_verify = null;

		// Removing each listener drops the anonymous class that captures target, so the views stop
		// referencing the activity.
		btNextView.setOnClickListener(null);
		btNextView = null;
		btGetSmsVerifyView.setOnClickListener(null);
		btGetSmsVerifyView = null;
		lyVerifyView.setOnClickListener(null);
		lyVerifyView = null;
		lyShopNameView.setOnClickListener(null);
		lyShopNameView = null;
		lyAccountNameView.setOnClickListener(null);
		lyAccountNameView = null;
	}
}
