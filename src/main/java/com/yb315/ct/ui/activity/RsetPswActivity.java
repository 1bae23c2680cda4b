/*
 * Lets the user set a new password after the SMS check. start packs the member id, authkey and
 * token into the Intent, and initView reads them back and wires two fields of up to 16 characters
 * to a submit button. resetPassword then posts both texts with the authkey and token. The button
 * is enabled only while both trimmed fields hold six or more characters. On success the member's
 * saved account, if there is one, takes the new password before the screen finishes; on failure
 * the screen stays open with a toast.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.yb315.ct.R;
import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.util.RxSchedulers;

/**
 * 重置密码, reached after the SMS check of the forgot-password screen. The request carries the
 * authkey and token that check returned; on success this screen closes back to the login screen.
 */
public class RsetPswActivity extends BaseActivity {

    private EditText et_psw;
    private EditText et_again_psw;
    private Button bt_sure;

    private String memberId;
    private String authkey;
    private String token;

    /**
     * Any of the three values may be null. initView reads them under these same keys, so a key
     * renamed here must be renamed there too.
     */
    public static void start(Context context, String memberId, String authkey, String token) {
        Intent intent = new Intent(context, RsetPswActivity.class);
        intent.putExtra("EXTRA_MEMBER_ID", memberId);
        intent.putExtra("EXTRA_AUTHKEY", authkey);
        intent.putExtra("EXTRA_TOKEN", token);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rset_psw;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Dark status bar icons on a light bar arrive with API 23, so below it the white bar gets
        // the 0.3 alpha setting instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        // The extras are read first, since resetPassword and its success callback use authkey,
        // token and memberId.
        Intent intent = getIntent();
        memberId = intent.getStringExtra("EXTRA_MEMBER_ID");
        authkey = intent.getStringExtra("EXTRA_AUTHKEY");
        token = intent.getStringExtra("EXTRA_TOKEN");

        showTitle("重置密码", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_psw = findViewById(R.id.et_psw);
        et_again_psw = findViewById(R.id.et_again_psw);
        bt_sure = findViewById(R.id.bt_sure);

        // One watcher serves both fields, so an edit in either one re-checks both lengths.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        };
        et_psw.addTextChangedListener(watcher);
        et_again_psw.addTextChangedListener(watcher);
        // setFilters replaces any filters given in the layout. Input stops at 16 characters, so
        // with the 6-character minimum a password is 6 to 16 characters long.
        et_psw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        et_again_psw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
        // The watcher fires only on edits, so this call sets the starting state: empty fields
        // leave the button disabled.
        updateSubmitButton();
    }

    /**
     * Both fields need at least 6 characters; whether they match is left to the server.
     */
    private void updateSubmitButton() {
        // Lengths are taken after trim, so "  12345 " counts as 5 and keeps the button off.
        int pswLen = et_psw.getText().toString().trim().length();
        int againPswLen = et_again_psw.getText().toString().trim().length();
        if (pswLen < 6 || againPswLen < 6) {
            bt_sure.setEnabled(false);
            bt_sure.setBackground(getResources().getDrawable(R.drawable.shape_color_23dp_fcd297));
        } else {
            bt_sure.setEnabled(true);
            bt_sure.setBackground(getResources().getDrawable(R.drawable.selector_23dp));
        }
    }

    private void resetPassword() {
        // Both texts are sent trimmed, matching the lengths checked in updateSubmitButton. This
        // final copy of password is what the success callback stores.
        final String password = et_psw.getText().toString().trim();
        String againPassword = et_again_psw.getText().toString().trim();
        showLoading();
        // The showLoading above is paired with a dismissLoading in both callbacks, so the loading
        // state ends on success and on failure alike.
        addDisposable(ApiClient.getInstance().getApiService().resetPasswordWithToken(authkey, token, password, againPassword)
                .compose(RxSchedulers.<BaseResponseBean>ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean response) {
                        dismissLoading();
                        ToastUtils.show("已修改");
                        // A saved account of this member keeps the new password.
                        Account account = AccountManager.getInstance().getAccount(memberId);
                        if (account != null) {
                            account.setSaasSsis(password);
                            account.save();
                        }
                        // Only success closes the screen; a failure leaves the typed passwords in
                        // place for another try.
                        finish();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        dismissLoading();
                        // A code from 300 to 399 shows the server's own message, so 320 shows
                        // message, while 299 or 400 gets the fixed retry text.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("修改失败，请重试");
                        }
                    }
                }));
    }
}
