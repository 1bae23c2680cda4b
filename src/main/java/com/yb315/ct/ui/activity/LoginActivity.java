/*
 * Login screen where the user enters a shop name, account name and password. Text watchers keep
 * the login button enabled only while all three fields meet minimum lengths, and a password filter
 * blocks Chinese-only input and caps the password at 16 characters. Pressing login sends the
 * credentials to the login API. On success it replaces any saved account with the same member id,
 * makes the new one the default, re-reads it into user and opens MainActivity. Other clicks focus
 * a field, toggle password visibility or open the forgot-password, accounts or protocol screens; a
 * RESULT_OK return from the accounts screen re-checks whether the accounts link should show.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.yb315.ct.R;
import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.UserBean;
import com.yb315.ct.config.AppPrefs;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.CommonUtils;
import com.yb315.ct.util.RxSchedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * desc   : 登录页面
 */

public class LoginActivity extends BaseActivity {

	@BindView(R.id.et_shop_name)
	EditText et_shop_name;

	@BindView(R.id.et_account_name)
	EditText et_account_name;

	@BindView(R.id.et_psw)
	EditText et_psw;

	@BindView(R.id.iv_psw_show)
	ImageView iv_psw_show;

	@BindView(R.id.bt_login)
	Button bt_login;

	@BindView(R.id.tv_accounts)
	TextView tv_accounts;

	@BindView(R.id.tv_protocol)
	TextView tv_protocol;

	/**
	 * Flipped by the eye icon; it starts false, so the screen opens with the password masked.
	 */
	private boolean passwordVisible;
	private boolean inputTypeApplied;

	public static void start(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {
		// The first eight characters are plain text. The span runs from index 8, the opening
		// bracket, to the end, so only the bracketed title is tappable.
		SpannableStringBuilder sb = new SpannableStringBuilder("用户登录代表同意《用户协议与隐私政策》");
		sb.setSpan(new ProtocolSpan(0), 8, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// LinkMovementMethod is what delivers taps to a ClickableSpan; the transparent highlight
		// hides the default press colour.
		tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
		tv_protocol.setHighlightColor(Color.TRANSPARENT);
		tv_protocol.setText(sb);

		// Runs before the watchers are attached, so the button starts in the right state, e.g.
		// disabled when all three fields are empty.
		updateLoginButton();
		setPasswordVisible(passwordVisible);
		refreshAccountsVisibility();
		addTextWatchers();
	}

	@Override
	protected void initStatusBar() {
		immersionBar = ImmersionBar.with(this);
		immersionBar.fitsSystemWindows(true)
				.statusBarColor(R.color.white)
				.statusBarDarkFont(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// 6.0以下设置状态栏透明度
			immersionBar.statusBarAlpha(0.3f);
		}
		immersionBar.init();
	}

	private void refreshAccountsVisibility() {
		AccountManager accountManager = AccountManager.getInstance();
		// Hides the saved-accounts link when AccountManager holds no accounts, since there would
		// be nothing to pick from.
		tv_accounts.setVisibility(accountManager.getAccounts().size() > 0 ? View.VISIBLE : View.GONE);
	}

	@OnClick({R.id.bt_login, R.id.ly_shop_name, R.id.ly_account_name, R.id.ly_psw, R.id.tv_accounts, R.id.iv_psw_show, R.id.tv_forgot_psw})
	void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_login:
				doLogin();
				break;
			case R.id.iv_psw_show:
				passwordVisible = !passwordVisible;
				setPasswordVisible(passwordVisible);
				break;
			case R.id.tv_forgot_psw:
				ForgotPswActivity.start(this);
				break;
			case R.id.ly_shop_name:
				CommonUtils.focusAndSelectEnd(et_shop_name);
				break;
			case R.id.ly_account_name:
				CommonUtils.focusAndSelectEnd(et_account_name);
				break;
			case R.id.ly_psw:
				CommonUtils.focusAndSelectEnd(et_psw);
				break;
			case R.id.tv_accounts:
				// Request code 0 is matched in onActivityResult to refresh this link's visibility
				// on return.
				AccountsActivity.start(this, 0);
				break;
		}
	}

	private void addTextWatchers() {
		et_shop_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLoginButton();
			}
		});

		et_account_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLoginButton();
			}
		});

		et_psw.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLoginButton();
			}
		});
		et_psw.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Pattern p = Pattern.compile("^[\u4e00-\u9fa5]+$"); //过滤中文
				Matcher matcher = p.matcher(source.toString());
				// matches() needs the whole inserted chunk to be in range, so typing "中" is
				// dropped, while a chunk such as "a中" is kept whole. A deletion has an empty
				// source, which fails the one-or-more pattern, so it returns null and the edit
				// stands as typed.
				if (matcher.matches()) {
					return "";
				} else {
					return null;
				}
			}
		}, new InputFilter.LengthFilter(16)//最大16个字符
		});
	}

	private void updateLoginButton() {
		int shopNameLength = et_shop_name.getText().toString().trim().length();
		int accountLength = et_account_name.getText().toString().trim().length();
		int passwordLength = et_psw.getText().toString().trim().length();
		// Lengths are counted after trim, so surrounding spaces don't count. Shop "abcde", account
		// "12345" and password "123456" enable the button, while a shop name of " abcd " counts as
		// 4 and keeps it disabled.
		if (accountLength >= 5 && shopNameLength >= 5 && passwordLength >= 6) {
			bt_login.setEnabled(true);
			bt_login.setBackground(getResources().getDrawable(R.drawable.selector_23dp));
		} else {
			bt_login.setEnabled(false);
			bt_login.setBackground(getResources().getDrawable(R.drawable.shape_color_23dp_fcd297));
		}

	}

	private void setPasswordVisible(boolean visible) {
		inputTypeApplied = true;
		if (visible) {
			iv_psw_show.setImageResource(R.mipmap.icon_eye_open);
			et_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			iv_psw_show.setImageResource(R.mipmap.icon_eye_close);
			et_psw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}

		Editable text = et_psw.getText();
		// Changing the input type can move the caret, so after every toggle it is put back at the
		// end of the existing text.
		Selection.setSelection(text, text.length());
	}

	private void doLogin() {
		String accountName = et_account_name.getText().toString().trim();
		String shopName = et_shop_name.getText().toString().trim();
		final String password = et_psw.getText().toString().trim();

		showLoading();
		// The two empty strings are sent as they stand, between the shop name and the device
		// token. The request runs off the main thread and its result arrives on it, and the
		// subscription is handed to addDisposable so it is tracked with the activity's others.
		addDisposable(ApiClient.getInstance().getApiService().login(accountName, password, shopName, "", "", AppPrefs.getDeviceToken())
				.compose(RxSchedulers.ioToMainTransformer())
				.subscribeWith(new ApiCallback<UserBean>() {
					@Override
					public void onSuccess(UserBean userBean) {
						AccountManager accountManager = AccountManager.getInstance();
						// Removing first keeps only one saved Account per member_id when the same
						// user logs in again.
						if (accountManager.hasAccount(userBean.info.member_id)) {//如果存在，先移除
							Account account = accountManager.getAccount(userBean.info.member_id);
							accountManager.removeAccount(account);
						}

						Account account = new Account(userBean.info.member_id);
						account.setSaasId(userBean.info.saas_id);
						account.setSaasName(userBean.saas_name);
						account.setIsHeadQuarters(userBean.isheadquarters);
						account.setRestaurantId(userBean.info.restaurant_id);
						account.setRestaurantName(userBean.restaurant_name);
						account.setMemberName(userBean.info.member_name);
						account.setMemberRealname(userBean.info.member_realname);
						account.setMemberAvatar(userBean.info.member_avatar);

						account.setSaasSsis(password);

						account.setToken(userBean.token);
						account.setAuthKey(userBean.authkey);
						account.setMemberAllBonus(userBean.info.member_all_bonus);
						account.setMemberWalletMoney(userBean.info.member_wallet_money);
						// auth_rule is flattened into one comma-separated string, e.g. ["a","b"]
						// becomes "a,b".
						account.setAuthRule(org.apache.commons.lang3.StringUtils.join(userBean.auth_rule, ","));
						account.setClbTel(userBean.clb_tel);
						account.setRoleCate(userBean.role_cate);
						account.setIsOpenWxpay(userBean.is_open_wxpay);
						account.setIsBindAccount(userBean.is_bind_account);
						account.setUserId(userBean.info.user_id);

						// The account is stored before it is made the default. user is then
						// re-read from AccountManager, so this activity's field matches what the
						// manager returns.
						accountManager.addAccount(account);
						accountManager.setDefaultAccount(account);

						// 重新读取默认账号
						user = accountManager.getDefaultAccount();

						dismissLoading();
						MainActivity.start(LoginActivity.this);
						finish();
					}

					@Override
					public void onFail(int code, String msg) {
						dismissLoading();
						// 300-400段的错误码直接显示msg
						if (code >= 300 && code < 400) {
							// Codes 300 through 399 show the server's msg. Any other code, e.g.
							// exactly 400 or 500, shows the generic retry text.
							ToastUtils.show(msg);
						} else {
							ToastUtils.show("登录失败，请重试");
						}
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return for request code 0 triggers a refresh; a cancelled return leaves
		// the link as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				refreshAccountsVisibility();
			}
		}
	}

	/**
	 * Tappable span over the protocol title; type selects the page, and only type 0 opens
	 * anything.
	 */
	private class ProtocolSpan extends ClickableSpan {
		private int type;

		public ProtocolSpan(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View view) {
			if (type == 0) {
				ProtocolActivity.start(LoginActivity.this, "https://api.example/appapi/StaticPage/slas", "用户协议与隐私政策");
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Not calling the superclass here means the span gets no underline or default link
			// colour. It is painted with color_FFA11D on a white background instead.
			ds.bgColor = Color.WHITE;
			ds.setColor(getResources().getColor(R.color.color_FFA11D));
		}
	}
}
